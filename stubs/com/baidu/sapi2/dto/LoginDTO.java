/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): what an account + password login sends.
 */
package com.baidu.sapi2.dto;

public class LoginDTO {
    /** 账号：用户名或手机号，由 loginType 决定 */
    public String account;
    public String password;
    public String captcha;
    public LoginType loginType;

    public enum LoginType {
        MERGE, PHONE, USERNAME
    }
}
