/*
 * Stand-in for the Baidu platform server (account server, not reachable here): logins, SMS codes,
 * guest upgrades, phone binding and the other account requests, answered by act from in-memory
 * state. Baidu accounts live in the passport stand-in (com.baidu.sapi2); this server trusts a bduss
 * the passport knows. A test or the example adds accounts, reads the SMS codes it "sent" and may
 * forbid an account.
 */
package standin.server;

import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountActs {
    // acts of the existing requests
    public static final int ACT_BDUSS_LOGIN = 2;
    public static final int ACT_THIRD_PARTY_CONFIG = 7;
    public static final int ACT_TOKEN_VALIDATE = 9;
    public static final int ACT_BIND_USERNAME_CODE = 21;
    public static final int ACT_JSON_LOGIN = 31;
    public static final int ACT_REBIND_USERNAME_CODE = 38;
    public static final int ACT_91_LOGIN = 44;
    public static final int ACT_TOKEN_EXCHANGE = 45;
    public static final int ACT_AUTO_LOGIN = 46;
    public static final int ACT_THIRD_PARTY_LOGIN = 47;
    public static final int ACT_91_TOKEN_LOGIN = 48;
    public static final int ACT_GUEST_AUTO_LOGIN = 62;
    public static final int ACT_MOBILE_CODE_LOGIN = 64;
    public static final int ACT_REGISTER_USERNAME = 65;
    public static final int ACT_MOBILE_LOGIN = 70;
    public static final int ACT_CLOUD_GAME_LOGIN = 79;
    public static final int ACT_CLOUD_GAME_CUID_LOGIN = 80;
    // acts chosen for the requests added with the account area
    public static final int ACT_LOGIN = 81;
    public static final int ACT_TOKEN_LOGIN = 82;
    public static final int ACT_CONTEXT_LOGIN = 83;
    public static final int ACT_QUICK_BIND = 84;
    public static final int ACT_SEND_SMS_CODE = 85;
    public static final int ACT_UPGRADE_NEW_PHONE = 86;
    public static final int ACT_UPGRADE_ACCOUNT = 87;
    public static final int ACT_UPGRADE_PHONE = 88;
    public static final int ACT_UPGRADE_USERNAME = 89;
    public static final int ACT_UPGRADE_BAIDU = 90;
    public static final int ACT_ACCOUNT_LINK = 91;
    public static final int ACT_ACCOUNT_LINK_TOKEN = 92;
    public static final int ACT_ACCOUNT_VALIDATE = 93;
    public static final int ACT_PASSPORT_INFO = 94;
    public static final int ACT_GAME_UPDATE = 95;

    public static final int TYPE_BAIDU = 0;
    public static final int TYPE_BRIDETRA = 1;
    public static final int TYPE_91 = 2;
    public static final int TYPE_AUTH = 4;

    public static final int CODE_FORBIDDEN = 95;
    public static final int CODE_BAD_PASSWORD = 20001;
    public static final int CODE_BAD_SMS_CODE = 20002;
    public static final int CODE_ACCOUNT_EXISTS = 20003;
    public static final int CODE_NO_ACCOUNT = 20004;
    public static final int CODE_TOKEN_INVALID = 20005;
    public static final int CODE_BAD_REQUEST = 20006;
    public static final int CODE_SIGN_INVALID = 36005;
    public static final int CODE_THIRD_PARTY_NOT_BOUND = 37103;
    /** Guest upgrade into a Bridetra / Baidu account that has already logged in to the game. */
    public static final int CODE_PLAYED_BRIDETRA = 80011;
    public static final int CODE_PLAYED_BAIDU = 80012;

    /** One account of the platform. */
    public static class Account {
        public final String uid;
        public int type;
        public String name;
        public String phone;
        public String password;
        public boolean guest;
        public String forbidMessage;
        public String sign;
        public String accessToken;
        /** Set on a Bridetra account: its login answers 34100 (may become Baidu) or 34101 (asked to upgrade). */
        public int upgradeTip;

        Account(String uid, int type) {
            this.uid = uid;
            this.type = type;
        }
    }

    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<Account>();
    /** phone → last SMS code sent to it */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** name → verify code sent for BindUsernameRequest */
    private final Map<String, String> bindCodes = new ConcurrentHashMap<String, String>();
    /** cloud-game access token → Baidu user name */
    private final Map<String, String> cloudTokens = new ConcurrentHashMap<String, String>();
    /** third-party "type:openId" → bound account name */
    private final Map<String, String> thirdPartyBindings = new ConcurrentHashMap<String, String>();
    /** OAuth code given by the third party's page → "type:openId" */
    private final Map<String, String> oauthCodes = new ConcurrentHashMap<String, String>();
    private int nextUid = 10001;
    /** The game's latest version published on this server (setLatestGameVersion); 0: none. */
    private volatile int latestVersionCode;
    private volatile String latestVersionName;
    private volatile String latestDownloadUrl;
    private final PlatformServer server;

    AccountActs(PlatformServer server) {
        this.server = server;
        Object[][] handlers = {
                {ACT_BDUSS_LOGIN, "bdussLogin"}, {ACT_JSON_LOGIN, "bdussLogin"},
                {ACT_91_LOGIN, "login91"}, {ACT_91_TOKEN_LOGIN, "tokenLogin91"},
                {ACT_TOKEN_EXCHANGE, "contextLogin"}, {ACT_CONTEXT_LOGIN, "contextLogin"},
                {ACT_AUTO_LOGIN, "autoLogin"}, {ACT_GUEST_AUTO_LOGIN, "guestAutoLogin"},
                {ACT_MOBILE_CODE_LOGIN, "mobileLogin"}, {ACT_MOBILE_LOGIN, "mobileLogin"},
                {ACT_REGISTER_USERNAME, "registerUsername"},
                {ACT_CLOUD_GAME_LOGIN, "cloudGameLogin"}, {ACT_CLOUD_GAME_CUID_LOGIN, "cloudGameLogin"},
                {ACT_LOGIN, "bridetraLogin"}, {ACT_TOKEN_LOGIN, "bridetraTokenLogin"},
                {ACT_QUICK_BIND, "quickBind"}, {ACT_SEND_SMS_CODE, "sendSmsCode"},
                {ACT_UPGRADE_NEW_PHONE, "upgrade"}, {ACT_UPGRADE_ACCOUNT, "upgrade"}, {ACT_UPGRADE_PHONE, "upgrade"},
                {ACT_UPGRADE_USERNAME, "upgrade"}, {ACT_UPGRADE_BAIDU, "upgrade"},
                {ACT_BIND_USERNAME_CODE, "bindUsernameCode"}, {ACT_REBIND_USERNAME_CODE, "bindUsernameCode"},
                {ACT_ACCOUNT_LINK, "accountLink"}, {ACT_ACCOUNT_LINK_TOKEN, "accountLink"},
                {ACT_ACCOUNT_VALIDATE, "validate"}, {ACT_PASSPORT_INFO, "passportInfo"},
                {ACT_TOKEN_VALIDATE, "tokenValidate"}, {ACT_GAME_UPDATE, "gameUpdate"},
                {ACT_THIRD_PARTY_CONFIG, "thirdPartyConfig"}, {ACT_THIRD_PARTY_LOGIN, "thirdPartyLogin"},
        };
        for (Object[] h : handlers) {
            final String method = (String) h[1];
            server.register((Integer) h[0], new Act() {
                @Override
                public JSONObject answer(Request request, JSONObject body) throws Exception {
                    try {
                        return (JSONObject) AccountActs.class.getDeclaredMethod(method, Request.class, JSONObject.class)
                                .invoke(AccountActs.this, request, body);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
            });
        }
    }

    // ---- for tests and the example: accounts made elsewhere, SMS read by the player ----

    /** A Bridetra (独代) account made on the website; phone or password may be null. */
    public synchronized Account addBridetraAccount(String name, String phone, String password) {
        Account a = newAccount(TYPE_BRIDETRA);
        a.name = name;
        a.phone = phone;
        a.password = password;
        return a;
    }

    /** An old 91 account. */
    public synchronized Account add91Account(String name, String password) {
        Account a = newAccount(TYPE_91);
        a.name = name;
        a.password = password;
        return a;
    }

    /** A guest account, as made by a guest quick login. */
    public synchronized Account addGuest() {
        Account a = newAccount(TYPE_BAIDU);
        a.guest = true;
        a.name = "guest" + a.uid;
        a.sign = newToken();
        return a;
    }

    /** Forbids an account by name: its logins answer 95 with "tel#title#desc". */
    public synchronized void forbid(String name, String message) {
        findByName(name).forbidMessage = message;
    }

    /** The last SMS code "sent" to the phone, or null. */
    public String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The last verify code sent for binding the name, or null. */
    public String getBindCode(String name) {
        return bindCodes.get(name);
    }

    /** Makes the cloud-game host's access token stand for the Baidu account {@code baiduName}. */
    public void addCloudGameToken(String accessToken, String baiduName) {
        cloudTokens.put(accessToken, baiduName);
    }

    /** Binds the third party's user (type "5" QQ, "4" Renren, "1" Sina, "3" Tencent weibo) to an account. */
    public void bindThirdParty(String type, String openId, String accountName) {
        thirdPartyBindings.put(type + ":" + openId, accountName);
    }

    /**
     * Plays the third party's login page: the user {@code openId} allows the login; returns the URL the page
     * then opens (the CallbackUrl with the OAuth code).
     */
    public String authorizeThirdParty(String type, String openId) {
        String code = newToken();
        oauthCodes.put(code, type + ":" + openId);
        return server.getBaseUrl() + "/oauth/callback?code=" + code;
    }

    /** Publishes the game's latest version: a game update request with an older VersionCode gets it. */
    public void setLatestGameVersion(int versionCode, String versionName, String downloadUrl) {
        latestVersionName = versionName;
        latestDownloadUrl = downloadUrl;
        latestVersionCode = versionCode;
    }

    public synchronized Account findByName(String name) {
        for (Account a : accounts) {
            if (name != null && (name.equals(a.name) || name.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account findByToken(String accessToken) {
        for (Account a : accounts) {
            if (accessToken != null && accessToken.equals(a.accessToken)) {
                return a;
            }
        }
        return null;
    }

    // ---- acts ----

    JSONObject bdussLogin(Act.Request r, JSONObject body) throws Exception {
        Account a = baiduAccount(body.optString("BDUSS"));
        return a == null ? fail(CODE_TOKEN_INVALID, "百度帐号登录已失效") : login(a, body.optString("BDUSS"));
    }

    JSONObject login91(Act.Request r, JSONObject body) throws Exception {
        return passwordLogin(TYPE_91, body.optString("UserName"), body.optString("Password"));
    }

    JSONObject bridetraLogin(Act.Request r, JSONObject body) throws Exception {
        return passwordLogin(TYPE_BRIDETRA, body.optString("UserName"), body.optString("Password"));
    }

    JSONObject tokenLogin91(Act.Request r, JSONObject body) throws Exception {
        return signLogin(TYPE_91, body.optString("UserName"), body.optString("UapAutoLoginSign"));
    }

    JSONObject bridetraTokenLogin(Act.Request r, JSONObject body) throws Exception {
        return signLogin(TYPE_BRIDETRA, body.optString("UserName"), body.optString("AutoLoginSign"));
    }

    JSONObject autoLogin(Act.Request r, JSONObject body) throws Exception {
        Account a = findByUid(body.optString("AccountIDValue"), body.optInt("AccountIDType", -1));
        if (a == null || a.sign == null || !a.sign.equals(body.optString("AutoLoginSign"))) {
            return fail(CODE_SIGN_INVALID, "登录已过期，请重新登录");
        }
        return login(a, null);
    }

    JSONObject guestAutoLogin(Act.Request r, JSONObject body) throws Exception {
        Account a = findByUid(body.optString("AccountIDValue"), body.optInt("AccountIDType", -1));
        if (a == null || !a.guest || !a.sign.equals(body.optString("guestAutoLoginSign"))) {
            return fail(CODE_SIGN_INVALID, "登录已过期，请重新登录");
        }
        return login(a, null);
    }

    /** Bridetra phone + SMS code: logs in the phone's account, making it when new. */
    JSONObject mobileLogin(Act.Request r, JSONObject body) throws Exception {
        String phone = body.optString("mobileNo");
        if (!checkSms(phone, body.optString("code"))) {
            return fail(CODE_BAD_SMS_CODE, "验证码错误");
        }
        Account a;
        synchronized (this) {
            a = findByName(phone);
            if (a == null) {
                a = addBridetraAccount(phone, phone, null);
            }
        }
        return login(a, null);
    }

    /** Bridetra register by user name + password (PasswordLoginRequest). */
    JSONObject registerUsername(Act.Request r, JSONObject body) throws Exception {
        String name = body.optString("userName");
        Account a;
        synchronized (this) {
            if (findByName(name) != null) {
                return fail(CODE_ACCOUNT_EXISTS, "该用户名已被注册");
            }
            a = addBridetraAccount(name, null, body.optString("password"));
        }
        return login(a, null);
    }

    JSONObject cloudGameLogin(Act.Request r, JSONObject body) throws Exception {
        String name = cloudTokens.get(body.optString("CloudGame_AccessToken", body.optString("CloudGame_Cuid")));
        Account a = name == null ? null : baiduAccountByName(name);
        return a == null ? fail(CODE_TOKEN_INVALID, "云游戏登录已失效") : login(a, null);
    }

    /** Old account (LoginContext's AccessToken) upgraded to the Baidu account of the bduss. */
    JSONObject contextLogin(Act.Request r, JSONObject body) throws Exception {
        Account old = findByToken(body.optString("AccessToken"));
        Account baidu = baiduAccount(body.optString("BDUSS"));
        if (old == null || baidu == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        old.upgradeTip = 0;
        return login(baidu, body.optString("BDUSS")).put("AccountIDType", TYPE_BAIDU)
                .put("AlertMessageTitle", "升级成功").put("AlertMessageBody", "请使用百度帐号 " + baidu.name + " 登录");
    }

    /** options 1 register, 2 login, 3 guest → new phone account, 4 guest → existing phone account. */
    JSONObject sendSmsCode(Act.Request r, JSONObject body) throws Exception {
        String phone = body.optString("mobileNo");
        String option = body.optString("option");
        if (!phone.matches("1\\d{10}")) {
            return fail(CODE_BAD_REQUEST, "手机号格式错误");
        }
        Account a = findByName(phone);
        if (a != null && ("1".equals(option) || "3".equals(option))) {
            return fail(CODE_ACCOUNT_EXISTS, "该手机号已注册");
        }
        if (a == null && "4".equals(option)) {
            return fail(CODE_NO_ACCOUNT, "该手机号未注册");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    /** The five guest upgrades: the guest (AccessToken) becomes a full account. */
    JSONObject upgrade(Act.Request r, JSONObject body) throws Exception {
        Account guest = findByToken(body.optString("AccessToken"));
        if (guest == null || !guest.guest) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        Account target;
        synchronized (this) {
            switch (r.act) {
                case ACT_UPGRADE_NEW_PHONE:
                case ACT_UPGRADE_PHONE:
                    String phone = body.optString("mobileNo");
                    if (!checkSms(phone, body.optString("code"))) {
                        return fail(CODE_BAD_SMS_CODE, "验证码错误");
                    }
                    target = findByName(phone);
                    if ((target == null) != (r.act == ACT_UPGRADE_NEW_PHONE)) {
                        return fail(target == null ? CODE_NO_ACCOUNT : CODE_ACCOUNT_EXISTS, "手机号不可用");
                    }
                    if (target == null) {
                        target = addBridetraAccount(phone, phone, null);
                    }
                    break;
                case ACT_UPGRADE_ACCOUNT:
                    target = findByName(body.optString("UserName"));
                    if (target == null || target.password == null || !target.password.equals(body.optString("Password"))) {
                        return fail(CODE_BAD_PASSWORD, "帐号或密码错误");
                    }
                    break;
                case ACT_UPGRADE_USERNAME:
                    if (findByName(body.optString("UserName")) != null) {
                        return fail(CODE_ACCOUNT_EXISTS, "该用户名已被注册");
                    }
                    target = addBridetraAccount(body.optString("UserName"), null, body.optString("Password"));
                    break;
                default:
                    target = baiduAccount(body.optString("BDUSS"));
                    if (target == null) {
                        return fail(CODE_TOKEN_INVALID, "百度帐号登录已失效");
                    }
            }
            if (target.accessToken != null) {
                // 目标帐号已在本游戏登录过：不能再并入游客，可改为登录该帐号
                return fail(target.type == TYPE_BAIDU ? CODE_PLAYED_BAIDU : CODE_PLAYED_BRIDETRA,
                        "该帐号已有游戏记录，可直接登录该帐号");
            }
            accounts.remove(guest);
        }
        return login(target, body.optString("BDUSS", null));
    }

    /** Sends a verify code for binding a login name (to the name as phone or mail). */
    JSONObject bindUsernameCode(Act.Request r, JSONObject body) throws Exception {
        if (findByToken(body.optString("AccessToken")) == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String name = body.optString("BindUserName");
        if (findByName(name) != null) {
            return fail(CODE_ACCOUNT_EXISTS, "该帐号已被使用");
        }
        bindCodes.put(name, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    /**
     * Gives the account (AccessToken) the login name + password; the code from bindUsernameCode. A bound guest is
     * no longer a guest, a converted account (92) becomes a Baidu account; answers the account's new login.
     */
    JSONObject accountLink(Act.Request r, JSONObject body) throws Exception {
        Account a = findByToken(body.optString("AccessToken"));
        if (a == null || (r.act == ACT_ACCOUNT_LINK) != a.guest) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String name = body.optString("UserName");
        String code = bindCodes.get(name);
        if (code == null || !code.equals(body.optString("VerifyCode"))) {
            return fail(CODE_BAD_SMS_CODE, "验证码错误");
        }
        bindCodes.remove(name);
        a.name = name;
        a.password = body.optString("Password");
        a.guest = false;
        if (r.act == ACT_ACCOUNT_LINK_TOKEN) {
            a.type = TYPE_BAIDU;
        }
        return login(a, null)
                .put("AlertMessageTitle", "绑定成功").put("AlertMessageBody", "以后可使用 " + name + " 登录");
    }

    JSONObject quickBind(Act.Request r, JSONObject body) throws Exception {
        Account a = findByToken(body.optString("AccessToken"));
        if (a == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        String phone = body.optString("PhoneNo");
        if (!server.upgrade.isSecurityCode(a, body.optString("BindType"), body.optString("SecurityCode"))
                || !checkSms(phone, body.optString("VerifyCode"))) {
            return fail(CODE_BAD_SMS_CODE, "验证码错误");
        }
        a.phone = phone;
        return ok();
    }

    JSONObject validate(Act.Request r, JSONObject body) throws Exception {
        Account a = baiduAccountByName(body.optString("UserName"));
        return a != null && a.uid.equals(body.optString("BaiduUserId")) ? ok() : fail(CODE_NO_ACCOUNT, "帐号不存在");
    }

    JSONObject passportInfo(Act.Request r, JSONObject body) throws Exception {
        Account a = findByToken(body.optString("AccessToken"));
        if (a == null) {
            return fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return ok().put("Uid", a.uid).put("UserName", a.name).put("AccountIDType", a.type)
                .put("HasPhoneNum", a.phone == null ? "0" : "1").put("IsGuest", a.guest ? "1" : "0");
    }

    JSONObject tokenValidate(Act.Request r, JSONObject body) throws Exception {
        return findByToken(body.optString("AccessToken")) == null ? fail(CODE_TOKEN_INVALID, "登录已失效") : ok();
    }

    /** Where the third party's login page is and where it returns to. */
    JSONObject thirdPartyConfig(Act.Request r, JSONObject body) throws Exception {
        return ok().put("LoginUrl", server.getBaseUrl() + "/oauth/authorize?type=" + body.optString("ThirdPlatformType"))
                .put("CallbackUrl", server.getBaseUrl() + "/oauth/callback");
    }

    /** OAuthParams: the callback's query (code=...); logs in the account bound to that third-party user. */
    JSONObject thirdPartyLogin(Act.Request r, JSONObject body) throws Exception {
        String params = body.optString("OAuthParams");
        String user = oauthCodes.remove(params.startsWith("code=") ? params.substring(5) : params);
        if (user == null || !user.startsWith(body.optString("ThirdPlatformType") + ":")) {
            return fail(CODE_TOKEN_INVALID, "授权已失效，请重新登录");
        }
        String name = thirdPartyBindings.get(user);
        Account a = name == null ? null : findByName(name);
        return a == null ? fail(CODE_THIRD_PARTY_NOT_BOUND, "该帐号未绑定") : login(a, null);
    }

    /** An update when the latest version set by setLatestGameVersion is newer than the request's VersionCode. */
    JSONObject gameUpdate(Act.Request r, JSONObject body) throws Exception {
        if (latestVersionCode <= body.optInt("VersionCode")) {
            return ok().put("HasUpdate", "0");
        }
        return ok().put("HasUpdate", "1").put("ForceUpdate", "0").put("VersionName", latestVersionName)
                .put("DownloadUrl", latestDownloadUrl);
    }

    // ---- helpers ----

    private JSONObject passwordLogin(int type, String name, String password) throws Exception {
        if (name.length() == 0 || password.length() == 0) {
            return fail(CODE_BAD_REQUEST, "帐号和密码不能为空");
        }
        Account a = findByName(name);
        if (a == null || a.type != type || a.password == null || !a.password.equals(password)) {
            return fail(CODE_BAD_PASSWORD, "帐号或密码错误");
        }
        return login(a, null);
    }

    private JSONObject signLogin(int type, String name, String sign) throws Exception {
        Account a = findByName(name);
        if (a == null || a.type != type || a.sign == null || !a.sign.equals(sign)) {
            return fail(CODE_SIGN_INVALID, "登录已过期，请重新输入密码");
        }
        return login(a, null);
    }

    /** A login answer (BaseLoginRequest's fields), or 95 / 34100 / 34101 for the account. */
    private JSONObject login(Account a, String bduss) throws Exception {
        if (a.forbidMessage != null) {
            return fail(CODE_FORBIDDEN, a.forbidMessage);
        }
        synchronized (this) {
            a.accessToken = newToken();
            if (a.sign == null || !a.guest) {
                a.sign = newToken();
            }
        }
        if (a.upgradeTip != 0) {
            return fail(a.upgradeTip, "帐号可升级为百度帐号").put("AccessToken", a.accessToken)
                    .put("AlertMessageTitle", "帐号升级").put("AlertMessageBody", "升级为百度帐号后可继续使用");
        }
        JSONObject o = ok().put("Uid", a.uid).put("UserName", a.name).put("DisplayName", a.name)
                .put("HasPhoneNum", a.phone == null ? "0" : "1").put("AccessToken", a.accessToken)
                .put("IsGuest", a.guest ? "1" : "0").put("AccountID", a.uid).put("AutoLoginSign", a.sign)
                .put("AccountIDType", a.type);
        if (a.type == TYPE_91) {
            o.put("HasEmail_91", server.upgrade.hasMail(a) ? "1" : "0");
        }
        if (a.type == TYPE_BAIDU && !a.guest) {
            o.put("BaiduOauthID", a.uid).put("Baidu_AccessToken", newToken());
        }
        return o;
    }

    /** The platform account of the passport account that owns the bduss (made on first use). */
    private Account baiduAccount(String bduss) {
        String name = SapiAccountManager.getInstance().getUsernameByBduss(bduss);
        return name == null ? null : baiduAccountByName(name);
    }

    private synchronized Account baiduAccountByName(String name) {
        for (Account a : accounts) {
            if (a.type == TYPE_BAIDU && !a.guest && name.equals(a.name)) {
                return a;
            }
        }
        Account a = newAccount(TYPE_BAIDU);
        a.name = name;
        return a;
    }

    private synchronized Account findByUid(String uid, int type) {
        for (Account a : accounts) {
            if (a.uid.equals(uid) && a.type == type) {
                return a;
            }
        }
        return null;
    }

    private boolean checkSms(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private synchronized Account newAccount(int type) {
        Account a = new Account(String.valueOf(nextUid++), type);
        accounts.add(a);
        return a;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ResultCode", 0);
    }

    private static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("ResultCode", code).put("Result", message);
    }
}
