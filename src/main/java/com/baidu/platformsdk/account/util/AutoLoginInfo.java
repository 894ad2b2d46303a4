/*
 * Holds an account name and its auto-login signature without checks; AutoLoginHelper fills it only
 * when both are non-empty.
 */
package com.baidu.platformsdk.account.util;

/**自动登录的帐号和签名
 */
public class AutoLoginInfo
{
    /**帐号
     */
    private String userName;

    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName(String username)
    {
        this.userName = username;
    }

    /**自动登录签名
     */
    private String autoLoginSign;

    public String getAutoLoginSign()
    {
        return autoLoginSign;
    }

    public void setAutoLoginSign(String autoLoginSign)
    {
        this.autoLoginSign = autoLoginSign;
    }
}
