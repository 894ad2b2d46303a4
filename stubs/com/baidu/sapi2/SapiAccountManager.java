/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2, a sign-in service not served here): an
 * in-memory passport. It holds the accounts, the SMS codes it "sent" (a test or the example reads
 * them with getSmsCode, as a person reads an SMS), the captcha and the logged-in session.
 */
package com.baidu.sapi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SapiAccountManager {
    private static SapiAccountManager instance;

    final List<SapiAccount> accounts = new ArrayList<SapiAccount>();
    /** 手机号 → 注册验证码 / 登录验证码 / 最近收到的短信验证码 */
    final Map<String, String> regCodes = new HashMap<String, String>();
    final Map<String, String> loginCodes = new HashMap<String, String>();
    final Map<String, String> inbox = new HashMap<String, String>();
    /** 手机号 → 未使用的已发送验证码条数 */
    final Map<String, Integer> sendCounts = new HashMap<String, Integer>();
    int loginFailures;
    String captchaKey;
    String captchaCode;
    SapiAccount session;
    private final SapiAccountService accountService = new SapiAccountService(this);

    public static synchronized SapiAccountManager getInstance() {
        if (instance == null) {
            instance = new SapiAccountManager();
        }
        return instance;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    /** 当前登录的账号，未登录时为 null */
    public synchronized SapiAccount getSession() {
        return session;
    }

    public synchronized String getSession(String key) {
        if (session == null) {
            return null;
        }
        if ("bduss".equals(key)) {
            return session.bduss;
        }
        return "username".equals(key) ? session.username : null;
    }

    // ---- for tests and the example: what a person does outside the app ----

    /** 在网站上注册的账号（phone、password 可为 null） */
    public synchronized void addAccount(String username, String phone, String password) {
        SapiAccount account = new SapiAccount();
        account.username = username;
        account.phone = phone;
        account.password = password;
        accounts.add(account);
    }

    /** 最近发到该手机的短信验证码，没有则为 null */
    public synchronized String getSmsCode(String phone) {
        return inbox.get(phone);
    }

    /** 当前验证码图片上的文字，不需要验证码时为 null */
    public synchronized String getCaptchaCode() {
        return captchaCode;
    }

    /** bduss 所属账号的用户名，bduss 无效时为 null */
    public synchronized String getUsernameByBduss(String bduss) {
        for (SapiAccount account : accounts) {
            if (account.bduss != null && account.bduss.equals(bduss)) {
                return account.username;
            }
        }
        return null;
    }

    /** 清空账号、验证码和登录状态 */
    public static synchronized void reset() {
        instance = null;
    }
}
