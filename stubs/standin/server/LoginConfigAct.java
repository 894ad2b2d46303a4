/*
 * Stand-in for the Baidu platform server (not reachable here): the login configuration the SDK asks
 * for at init (act 0, GuestConfigCoder): default login page, login types, register type. A test or
 * the example may change the values before init.
 */
package standin.server;

import org.json.JSONObject;

public class LoginConfigAct {
    public static final int ACT_LOGIN_CONFIG = 0;

    /** The "sdk_guest_config" object answered. */
    public final JSONObject guestConfig = new JSONObject();

    LoginConfigAct(PlatformServer server) {
        try {
            guestConfig.put("show_login_default", "1");
            guestConfig.put("support_guest", "1");
            guestConfig.put("login_list", "0,1,4");
            guestConfig.put("regist_default", "0");
            guestConfig.put("upgrade_default", "0");
            guestConfig.put("defaultLoginPage", "1");
            guestConfig.put("bridetraLoginFlag", "1");
            guestConfig.put("isOpenRegister", "1");
            guestConfig.put("pluginVersion", "");
            guestConfig.put("pluginDownloadUrl", "");
            guestConfig.put("kKDownloadUrl", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.register(ACT_LOGIN_CONFIG, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return new JSONObject().put("ResultCode", 0)
                        .put("sdk_guest_config", new JSONObject(guestConfig.toString()));
            }
        });
    }
}
