package com.bridetra.platform.bean;

/**
 * 上一次登录的用户
 */
public class UserInfo {
    private String bdUserId;
    private String dkUserId;
    private String sessionId;
    private String baidu91UserId;
    private String baidu91Token;
    private String sessionId91;
    private String ramSecKey91;
    private String username;
    private LoginType loginType;

    public String getBdUserId() {
        return bdUserId;
    }

    public void setBdUserId(String bdUserId) {
        this.bdUserId = bdUserId;
    }

    public String getDkUserId() {
        return dkUserId;
    }

    public void setDkUserId(String dkUserId) {
        this.dkUserId = dkUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getBaidu91UserId() {
        return baidu91UserId;
    }

    public void setBaidu91UserId(String baidu91UserId) {
        this.baidu91UserId = baidu91UserId;
    }

    public String getBaidu91Token() {
        return baidu91Token;
    }

    public void setBaidu91Token(String baidu91Token) {
        this.baidu91Token = baidu91Token;
    }

    public String getSessionId91() {
        return sessionId91;
    }

    public void setSessionId91(String sessionId91) {
        this.sessionId91 = sessionId91;
    }

    public String getRamSecKey91() {
        return ramSecKey91;
    }

    public void setRamSecKey91(String ramSecKey91) {
        this.ramSecKey91 = ramSecKey91;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public enum LoginType {
        USER_LOGINTYPE_VISITOR, USER_LOGINTYPE_BRIDETRA, USER_LOGINTYPE_91, USER_LOGINTYPE_BAIDU
    }

}
