/*
 * Stand-in for the Baidu platform server (not reachable here): the session handshake and the
 * configuration requests (basic config, error table, keep-alive, pay-channel config, announcements,
 * activity config). Tables are in-memory state; a test or the example may change them.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;

public class ConfigActs {
    public static final int ACT_SESSION = 1;
    public static final int ACT_KEEP_ALIVE = 4;
    public static final int ACT_BASIC_CONFIG = 5;
    public static final int ACT_ERROR_DESC = 6;
    public static final int ACT_PAY_CHANNEL = 300;
    public static final int ACT_PAY_CHANNEL_CLOUD = 400;
    public static final int ACT_ANNOUNCEMENTS = 371;
    public static final int ACT_ACTIVITY_CONFIG = 375;

    private final PlatformServer server;
    /** Basic config items (ServerConfig keys); change basicConfigVersion with them. */
    public final JSONObject basicConfig = new JSONObject();
    public volatile int basicConfigVersion = 1;
    /** Error texts: {"code": "text", "Default": "text"}. */
    public final JSONObject errorTable = new JSONObject();
    public volatile int errorConfigVersion = 1;
    /** Pay-channel groups answered under "PaymentChannel" (filled by the pay area). */
    public final JSONArray payChannels = new JSONArray();
    public volatile int payConfigVersion = 1;
    /** {"AnnounceId","Content","LinkUrl","BeginTime","EndTime"} items. */
    public final JSONArray announcements = new JSONArray();
    /** {"ActivityId","IsExpire","BeginTime","EndTime","ActivityInfo"} items. */
    public final JSONArray activities = new JSONArray();
    public volatile int realNameAuthVer = 0;
    public volatile boolean bridetraLogin = true;
    public volatile boolean login91 = false;
    /** Real-name authentication, real-name check at login, bind-phone prompt ("RealNameAuth", "LoginRealNameAuth", "BindPhone"). */
    public volatile boolean realNameAuth = false;
    public volatile boolean loginRealNameAuth = false;
    public volatile boolean bindPhone = false;
    /** Server messages handed out one per keep-alive: {code, text}. */
    public final java.util.concurrent.ConcurrentLinkedQueue<String[]> messages = new java.util.concurrent.ConcurrentLinkedQueue<String[]>();

    ConfigActs(PlatformServer server) {
        this.server = server;
        try {
            String web = server.getBaseUrl() + "/web/";
            basicConfig.put("GetPassword_PayBaidu", web + "getpassword/pay/baidu");
            basicConfig.put("GetPassword_Pay91", web + "getpassword/pay/91");
            basicConfig.put("GetPassword_UserBaidu", web + "getpassword/user/baidu");
            basicConfig.put("GetPassword_UserBridetra", web + "getpassword/user/bridetra");
            basicConfig.put("GetPassword_User91", web + "getpassword/user/91");
            basicConfig.put("BaiduServicePhone", "400-921-3900");
            basicConfig.put("BaiduUserCssUrl", web + "user.css");
            basicConfig.put("BaiduPhoneAssistant_SiteUrl", web + "assistant");
            basicConfig.put("BaiduPassportReigster_Url", web + "passport/register");
            basicConfig.put("Task_IsOpen", "0");
            basicConfig.put("AnnounceTimeInterval", "30");
            errorTable.put("1", "请求格式错误");
            errorTable.put("2", "会话已失效，请重试");
            errorTable.put("18", "登录已失效，请重新登录");
            errorTable.put("Default", "服务器繁忙，请稍后重试");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.register(ACT_SESSION, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return openSession(request, body);
            }
        });
        server.register(ACT_KEEP_ALIVE, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                request.session.keepAlives++;
                String[] m = messages.poll();
                return m == null ? ok() : ok().put("MessageCode", Integer.parseInt(m[0])).put("Message", m[1]);
            }
        });
        server.register(ACT_BASIC_CONFIG, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return copyInto(ok(), basicConfig);
            }
        });
        server.register(ACT_ERROR_DESC, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return copyInto(ok(), errorTable);
            }
        });
        Act payChannel = new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return ok().put("PaymentChannel", new JSONArray(payChannels.toString()));
            }
        };
        server.register(ACT_PAY_CHANNEL, payChannel);
        server.register(ACT_PAY_CHANNEL_CLOUD, payChannel);
        server.register(ACT_ANNOUNCEMENTS, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return ok().put("AnnounceList", new JSONArray(announcements.toString()));
            }
        });
        server.register(ACT_ACTIVITY_CONFIG, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return ok().put("ActivityList", new JSONArray(activities.toString()));
            }
        });
    }

    private JSONObject openSession(Act.Request request, JSONObject body) throws Exception {
        String key = body.optString("SessionKey", "");
        if (key.length() == 0) {
            return new JSONObject().put("ResultCode", 1).put("Result", "SessionKey absent");
        }
        ServerSession s = server.openSession(Base64.getMimeDecoder().decode(key), body.optString("AppKey"), request.appId);
        request.session = s;
        return ok().put("SessionID", s.id)
                .put("ServerTime", System.currentTimeMillis())
                .put("BasicConfigVer", String.valueOf(basicConfigVersion))
                .put("ErrorConfigVer", String.valueOf(errorConfigVersion))
                .put("PayConfigVer", String.valueOf(payConfigVersion))
                .put("RealNameAuthVer", realNameAuthVer)
                .put("BridetraLogin", bridetraLogin ? "1" : "0")
                .put("Login91", login91 ? "1" : "0")
                .put("RealNameAuth", realNameAuth ? "1" : "0")
                .put("LoginRealNameAuth", loginRealNameAuth ? "1" : "0")
                .put("BindPhone", bindPhone ? "1" : "0");
    }

    static JSONObject ok() {
        try {
            return new JSONObject().put("ResultCode", 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copyInto(JSONObject target, JSONObject source) throws Exception {
        synchronized (source) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                target.put(k, source.get(k));
            }
        }
        return target;
    }
}
