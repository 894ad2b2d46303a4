/*
 * Holds a login name, a token and an integer login type. The constructor sets all three, and any
 * of them can be replaced through the setters; no value is checked.
 */
package com.baidu.platformsdk.account.model2;

/**
 * 账户凭证类
 */
public class AccountCredential {

    private String name;
    private String token;
    private int loginType;

    public AccountCredential(String name, String token, int loginType) {
        this.name = name;
        this.token = token;
        this.loginType = loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
