/*
 * Stand-in for the Baidu platform server (not reachable here): the account requests of the bind-phone,
 * change-password and real-name screens that AccountActs does not answer (codes for binding a phone and
 * the checks by bound mail or phone, acts 10 and 16-19; change password, 13; real-name status and
 * verify, 55/53), the real-name web page (its form checked as act 53, its answer handed to the page's
 * BDPlatformAuth bridge), and plain file downloads under /files/ (the Wanke app). Accounts are
 * AccountActs'; SMS codes go through its code table.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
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
                if (!recordRealName(a, name, id)) {
                    return fail(AccountActs.CODE_BAD_REQUEST, "姓名或身份证号有误");
                }
                return ConfigActs.ok().put("IsRealNameAuth", "1").put("BaiduOauthID", a.uid)
                        .put("RealName", name).put("IdCard", id);
            }
        });
        server.addContext(REAL_NAME_PAGE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    byte[] page = realNamePage(exchange).getBytes("utf-8");
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, page.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(page);
                    out.close();
                } catch (Exception e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.addContext(FILES, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] data = files.get(exchange.getRequestURI().getPath().substring(FILES.length()));
                exchange.sendResponseHeaders(data == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, data == null ? -1 : data.length);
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

    /**
     * The real-name page (act 55's RealNameAuthUrl, opened with AccessToken and From): a form for the name and
     * the ID number, posted back here and checked as act 53. Refused: the form again with the reason. Verified:
     * a page whose script hands RealNameAuthInfo's JSON to the bridge, BDPlatformAuth.onSuccess(json).
     */
    private String realNamePage(HttpExchange exchange) throws Exception {
        Map<String, String> form = decodeForm(exchange.getRequestURI().getRawQuery());
        String error = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            form.putAll(decodeForm(new String(PlatformServer.readAll(exchange.getRequestBody()), "utf-8")));
            AccountActs.Account a = server.accounts.findByToken(form.get("AccessToken"));
            if (a == null) {
                error = "登录已失效，请重新登录";
            } else if (!recordRealName(a, field(form, "RealName"), field(form, "IdCard"))) {
                error = "姓名或身份证号有误";
            } else {
                String result = new JSONObject().put("IsRealNameAuth", "1").put("AuthInfo", "已实名认证")
                        .put("IsEnterCashier", isAdult(field(form, "IdCard")) ? "0" : "1")
                        .put("RealNameAuthUrl", server.getBaseUrl() + REAL_NAME_PAGE).toString();
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>实名认证</title></head><body>\n"
                        + "<p>实名认证成功</p>\n<script type=\"application/json\" id=\"result\">" + result + "</script>\n"
                        + "<script>BDPlatformAuth.onSuccess(document.getElementById('result').textContent);</script>\n"
                        + "</body></html>\n";
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>实名认证</title></head><body>\n"
                + (error == null ? "" : "<p class=\"error\">" + error + "</p>\n")
                + "<form method=\"post\" action=\"" + REAL_NAME_PAGE + "\">\n"
                + "<input type=\"hidden\" name=\"AccessToken\" value=\"" + html(field(form, "AccessToken")) + "\">\n"
                + "<input type=\"hidden\" name=\"From\" value=\"" + html(field(form, "From")) + "\">\n"
                + "<label>姓名 <input name=\"RealName\" value=\"" + html(field(form, "RealName")) + "\"></label>\n"
                + "<label>身份证号 <input name=\"IdCard\" value=\"" + html(field(form, "IdCard")) + "\"></label>\n"
                + "<button type=\"submit\">提交</button>\n</form>\n"
                + "<button type=\"button\" onclick=\"BDPlatformAuth.close()\">关闭</button>\n"
                + "</body></html>\n";
    }

    /** Records the real name when the name (2+ Chinese characters) and the ID number are well-formed. */
    private boolean recordRealName(AccountActs.Account a, String name, String id) {
        if (!name.matches("[\u4e00-\u9fa5]{2,}") || !isIdNumber(id)) {
            return false;
        }
        realNames.put(a.uid, new String[]{name, id});
        return true;
    }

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

    private static Map<String, String> decodeForm(String encoded) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return form;
    }

    private static String field(Map<String, String> form, String name) {
        return form.containsKey(name) ? form.get(name) : "";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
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
