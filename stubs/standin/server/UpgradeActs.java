/*
 * Stand-in for the Baidu platform server (not reachable here): the account requests of the bind-phone,
 * change-password and real-name screens that AccountActs does not answer (codes for binding a phone and
 * the checks by bound mail or phone, acts 10 and 16-19; change password, 13; real-name status and
 * verify, 55/53), the real-name web page's address, and plain file downloads under /files/ (the Wanke
 * app). Accounts are AccountActs'; SMS codes go through its code table.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class UpgradeActs {
    public static final int ACT_BIND_PHONE_CODE = 10;
    public static final int ACT_CHANGE_PASSWORD = 13;
    public static final int ACT_MAIL_CODE = 16;
    public static final int ACT_MAIL_CODE_VERIFY = 17;
    public static final int ACT_PHONE_CODE = 18;
    public static final int ACT_PHONE_CODE_VERIFY = 19;
    public static final int ACT_REAL_NAME_VERIFY = 53;
    public static final int ACT_REAL_NAME_STATUS = 55;
    public static final String FILES = "/files/";
    public static final String REAL_NAME_PAGE = "/web/realname";

    private final PlatformServer server;
    private final Random random = new Random();
    /** uid → bound mail */
    private final Map<String, String> mails = new ConcurrentHashMap<String, String>();
    /** bound mail or phone → last security code sent to it */
    private final Map<String, String> securityCodes = new ConcurrentHashMap<String, String>();
    /** uid → {real name, ID number} */
    private final Map<String, String[]> realNames = new ConcurrentHashMap<String, String[]>();
    /** name under /files/ → content */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    UpgradeActs(PlatformServer server) {
        this.server = server;
        server.register(ACT_BIND_PHONE_CODE, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return bindPhoneCode(request, body);
            }
        });
        server.register(ACT_MAIL_CODE, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                AccountActs.Account a = account(body);
                return a == null ? tokenInvalid() : sendSecurityCode(mails.get(a.uid), "未绑定邮箱");
            }
        });
        server.register(ACT_PHONE_CODE, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                AccountActs.Account a = account(body);
                return a == null ? tokenInvalid() : sendSecurityCode(a.phone, "未绑定手机");
            }
        });
        server.register(ACT_MAIL_CODE_VERIFY, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                AccountActs.Account a = account(body);
                return a == null ? tokenInvalid() : checked(isCode(mails.get(a.uid), body.optString("SecurityCode")));
            }
        });
        server.register(ACT_PHONE_CODE_VERIFY, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                AccountActs.Account a = account(body);
                return a == null ? tokenInvalid() : checked(isCode(a.phone, body.optString("SecurityCode")));
            }
        });
        server.register(ACT_CHANGE_PASSWORD, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                AccountActs.Account a = account(body);
                if (a == null) {
                    return tokenInvalid();
                }
                if (a.password == null || !a.password.equals(body.optString("OldPassword"))) {
                    return fail(AccountActs.CODE_BAD_PASSWORD, "原密码错误");
                }
                a.password = body.optString("NewPassword");
                return ConfigActs.ok();
            }
        });
        server.register(ACT_REAL_NAME_STATUS, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                AccountActs.Account a = account(body);
                if (a == null) {
                    return tokenInvalid();
                }
                String[] rn = realNames.get(a.uid);
                return ConfigActs.ok().put("IsRealNameAuth", rn == null ? "0" : "1").put("BaiduOauthID", a.uid)
                        .put("AuthInfo", rn == null ? "根据国家规定，游戏用户需进行实名认证" : "已实名认证")
                        .put("RealNameAuthUrl", UpgradeActs.this.server.getBaseUrl() + REAL_NAME_PAGE)
                        .put("IsEnterCashier", rn != null && !isAdult(rn[1]) ? "1" : "0")
                        .put("isBindPhoneFlag", a.phone == null ? "1" : "0");
            }
        });
        server.register(ACT_REAL_NAME_VERIFY, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                AccountActs.Account a = account(body);
                if (a == null) {
                    return tokenInvalid();
                }
                String name = body.optString("RealName");
                String id = body.optString("IdCard");
                if (!name.matches("[\u4e00-\u9fa5]{2,}") || !isIdNumber(id)) {
                    return fail(AccountActs.CODE_BAD_REQUEST, "姓名或身份证号有误");
                }
                realNames.put(a.uid, new String[]{name, id});
                return ConfigActs.ok().put("IsRealNameAuth", "1").put("BaiduOauthID", a.uid)
                        .put("RealName", name).put("IdCard", id);
            }
        });
        server.addContext(FILES, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] data = files.get(exchange.getRequestURI().getPath().substring(FILES.length()));
                exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
                if (data != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(data);
                    out.close();
                }
                exchange.close();
            }
        });
    }

    // ---- for tests and the example ----

    /** Binds a mail to the account (as done on the website). */
    public void setMail(AccountActs.Account account, String mail) {
        mails.put(account.uid, mail);
    }

    /** The last security code sent to the bound mail or phone, or null. */
    public String getSecurityCode(String mailOrPhone) {
        return securityCodes.get(mailOrPhone);
    }

    /** {real name, ID number} recorded for the account, or null. */
    public String[] getRealName(AccountActs.Account account) {
        return realNames.get(account.uid);
    }

    // ---- acts ----

    /** A code for binding PhoneNo; SecurityType 1/2 first needs the code of the bound mail / phone. */
    private JSONObject bindPhoneCode(Act.Request r, JSONObject body) throws Exception {
        AccountActs.Account a = account(body);
        if (a == null) {
            return tokenInvalid();
        }
        String type = body.optString("SecurityType");
        String code = body.optString("SecurityCode");
        if (!isSecurityCode(a, type, code)) {
            return fail(AccountActs.CODE_BAD_SMS_CODE, "验证码错误");
        }
        String phone = body.optString("PhoneNo");
        AccountActs.Account owner = server.accounts.findByName(phone);
        if (owner != null && owner != a) {
            return fail(AccountActs.CODE_ACCOUNT_EXISTS, "该手机号已被绑定");
        }
        return server.accounts.sendSmsCode(r, new JSONObject().put("mobileNo", phone).put("option", "2"));
    }

    /** SecurityType/BindType 1 and 2 need the code sent to the bound mail / phone; others need none. */
    boolean isSecurityCode(AccountActs.Account a, String type, String code) {
        return "1".equals(type) ? isCode(mails.get(a.uid), code) : !"2".equals(type) || isCode(a.phone, code);
    }

    /** Whether the account has a bound mail. */
    boolean hasMail(AccountActs.Account a) {
        return mails.containsKey(a.uid);
    }

    private JSONObject sendSecurityCode(String to, String absent) throws Exception {
        if (to == null) {
            return fail(AccountActs.CODE_NO_ACCOUNT, absent);
        }
        securityCodes.put(to, String.format("%06d", random.nextInt(1000000)));
        return ConfigActs.ok().put("SecurityInfo", to);
    }

    private boolean isCode(String to, String code) {
        return to != null && code.equals(securityCodes.get(to));
    }

    private AccountActs.Account account(JSONObject body) {
        return server.accounts.findByToken(body.optString("AccessToken"));
    }

    /** 15 digits, or 17 digits and a check digit/X (birth date yyyyMMdd at 6..14). */
    static boolean isIdNumber(String id) {
        return id.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    static boolean isAdult(String id) {
        if (id.length() != 18) {
            return true;
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        int birth = Integer.parseInt(id.substring(6, 14));
        int limit = adult.get(Calendar.YEAR) * 10000 + (adult.get(Calendar.MONTH) + 1) * 100 + adult.get(Calendar.DAY_OF_MONTH);
        return birth <= limit;
    }

    private static JSONObject checked(boolean ok) throws Exception {
        return ok ? ConfigActs.ok() : fail(AccountActs.CODE_BAD_SMS_CODE, "验证码错误");
    }

    private static JSONObject tokenInvalid() throws Exception {
        return fail(AccountActs.CODE_TOKEN_INVALID, "登录已失效，请重新登录");
    }

    private static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("ResultCode", code).put("Result", message);
    }
}
