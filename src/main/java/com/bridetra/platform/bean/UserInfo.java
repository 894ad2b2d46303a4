package com.bridetra.platform.bean;

/**
 * 上一次登录的用户（dk_user 表的一行），登录类型按枚举写入，读出为表中的整数（枚举的序号）
 */
public class UserInfo extends UserEntity {

    public void setLoginType(LoginType loginType) {
        setLoginType(loginType.ordinal());
    }

    public enum LoginType {
        USER_LOGINTYPE_VISITOR, USER_LOGINTYPE_BRIDETRA, USER_LOGINTYPE_91, USER_LOGINTYPE_BAIDU
    }

}
