/*
 * Builds JSON request bodies as strings for the SDK's server calls. Most builders start from
 * buildBaseParams, which gathers device, app, session, push and logged-in user fields. They then
 * add a string "tag" and their own fields. Tags 43, 104, 110, 112, 600, 601, 604 and 605 match
 * cases RequestFactory switches on to choose a reply parser. buildLoginState, buildStateCode and
 * buildInitState build small standalone objects without base fields. Every builder returns null
 * when it catches an exception, so callers must handle a null body.
 */
package com.bridetra.platform.response;

import android.os.Build;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.BridetraSdk;
import com.bridetra.platform.network.ConnectionInfo;
import com.bridetra.platform.util.DeviceUtils;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.util.SharedPrefs;
import com.bridetra.platform.util.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder {
    private Logger logger = Logger.getLogger(RequestBuilder.class.getName());
    /**
     * Holds the object most recently made by buildBaseParams. Builders add their fields to that
     * same object, and the next base build replaces it instead of reusing it.
     */
    private JSONObject params = null;

    /**
     * Every call starts a new object, so no fields from an earlier request carry over. org.json
     * drops a key when put is given null, so values that come back null are simply absent from the
     * body.
     */
    private JSONObject buildBaseParams() throws JSONException {
        ConnectionInfo connectionInfo = ConnectionInfo.getInstance();
        this.params = new JSONObject();
        String connectType = connectionInfo.getConnectType();
        String appId = BridetraSdk.getInstance().getAppId();
        String appKey = BridetraSdk.getInstance().getAppKey();
        String imei = DeviceUtils.getImei();
        // The protocol version is a fixed string, and os joins a prefix with the release: release
        // 9 gives "android9".
        this.params.put("version", "4.3.1");
        this.params.put("ua", Build.MODEL);
        this.params.put("os", "android" + Build.VERSION.RELEASE);
        this.params.put("osid", Build.ID);
        this.params.put("gameversion", StorageUtils.getAppVersionName());
        this.params.put("channel", StorageUtils.getChannelId());
        this.params.put("connecttype", connectType);
        this.params.put("imei", imei);
        this.params.put("appid", appId);
        this.params.put("appkey", appKey);
        this.params.put("app_secret", null);
        // Read from shared preferences under a fixed key. The tag 104 builders may overwrite or
        // remove this sessionid later.
        this.params.put("sessionid", SharedPrefs.getInstance(BridetraSdk.getInstance().getContext()).getString("91sessionId"));
        this.params.put("udid", DeviceUtils.getUdid());
        this.params.put("androidid", DeviceUtils.getAndroidId());
        this.params.put("ipaddress", StorageUtils.getLocalIpAddress());
        // DeviceId here, and the account fields below, are added only when the SDK instance and
        // its context exist.
        if (BridetraSdk.getInstance() != null && BridetraSdk.getInstance().getContext() != null) {
            this.params.put("DeviceId", BDGameSDK.getDeviceID());
        }
        this.params.put("bdcuid", DeviceUtils.getCuid(BridetraSdk.getInstance().getContext()));
        this.params.put("push_channelid", SharedPrefs.getInstance(BridetraSdk.getInstance().getContext()).getString("push_channelid"));
        this.params.put("push_userid", SharedPrefs.getInstance(BridetraSdk.getInstance().getContext()).getString("push_userid"));
        if (BridetraSdk.getInstance() != null && BridetraSdk.getInstance().getContext() != null) {
            BDPlatformUser loginUser = BDGameSDK.getLoginUser(BridetraSdk.getInstance().getContext());
            // With no logged-in user the bduss, oauth and displayname keys are left out entirely.
            if (loginUser != null) {
                this.params.put("bduss", loginUser.getBaiduBDUSS());
                this.params.put("oauthid", loginUser.getBaiduOAuthUid());
                this.params.put("oauthtoken", loginUser.getBaiduOAuthAccessToken());
                this.params.put("displayname", loginUser.getDisplayName());
            }
        }
        return this.params;
    }

    /**
     * Standalone body without base fields: (0, "u1", "n", "s1") gives
     * {"state_code":0,"user_id":"u1","user_name":"n","user_sessionid":"s1"}, and a null string
     * argument drops its key.
     */
    public String buildLoginState(int stateCode, String userId, String userName, String sessionId) {
        String result = null;
        try {
            JSONObject request = new JSONObject();
            request.put("state_code", stateCode);
            request.put("user_id", userId);
            request.put("user_name", userName);
            request.put("user_sessionid", sessionId);
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String buildPushMessage(String statisticsId, String pushTitle, String pushContent) {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            // The tag 104 fields are added only when the SDK has a context. Without one the body
            // holds just the base fields and no tag.
            if (BridetraSdk.getInstance().getContext() != null) {
                BDPlatformUser loginUser = BDGameSDK.getLoginUser(BridetraSdk.getInstance().getContext());
                if (loginUser != null) {
                    String uid = loginUser.getUid();
                    request.put("tag", String.valueOf(104));
                    // When uid is null, this put removes the sessionid taken from preferences. The
                    // null check after it covers only userid, which is then sent as an empty
                    // string.
                    request.put("sessionid", uid);
                    request.put("statisticsid", statisticsId);
                    if (uid == null) {
                        uid = "";
                    }
                    request.put("userid", uid);
                    request.put("product_key", "opengame");
                    request.put("push_title", pushTitle);
                    request.put("push_content", pushContent);
                } else {
                    request.put("tag", String.valueOf(104));
                    request.put("statisticsid", statisticsId);
                    request.put("product_key", "opengame");
                    request.put("push_title", pushTitle);
                    request.put("push_content", pushContent);
                }
            }
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    /**
     * Returns a one-key body: state 3 gives {"state_code":3}.
     */
    public String buildStateCode(int stateCode) {
        String result = null;
        try {
            JSONObject request = new JSONObject();
            request.put("state_code", stateCode);
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as buildStateCode but keyed init_state, so 1 gives {"init_state":1}.
     */
    public String buildInitState(int initState) {
        String result = null;
        try {
            JSONObject request = new JSONObject();
            request.put("init_state", initState);
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String buildNoticeRequest() {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            // The tag is sent as a string, "110" here, not as a JSON number.
            request.put("tag", String.valueOf(110));
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    public String buildSplashRequest(int screenOrientation) {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            request.put("tag", String.valueOf(43));
            // Orientation is also stringified, so 1 is sent as "1".
            request.put("screen_orient", String.valueOf(screenOrientation));
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    public String buildStatusRequest() {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            request.put("tag", String.valueOf(601));
            result = request.toString();
        } catch (Exception e) {
            this.logger.e(e.toString());
        }
        return result;
    }

    public String buildLoginRequest(String userId, String loginType, String accessToken, int screenOrientation) {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            // Login body with tag 600: the caller's user id, login type, access token and
            // orientation are added on top of the base fields.
            request.put("tag", String.valueOf(600));
            request.put("userid", userId);
            request.put("logintype", loginType);
            request.put("accesstoken", accessToken);
            request.put("screen_orient", String.valueOf(screenOrientation));
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    public String buildUserInfoRequest() {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            // dkuserid comes from preferences. username is added only when the SDK has a context
            // and a logged-in user.
            request.put("dkuserid", SharedPrefs.getInstance(BridetraSdk.getInstance().getContext()).getString("dkuserid"));
            if (BridetraSdk.getInstance().getContext() != null) {
                BDPlatformUser loginUser = BDGameSDK.getLoginUser(BridetraSdk.getInstance().getContext());
                if (loginUser != null) {
                    request.put("username", loginUser.getDisplayName());
                }
            }
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    /**
     * Same tag 104 layout and session handling as buildPushMessage, carrying tag_id and
     * content_json in place of the push title and content.
     */
    public String buildTagContentRequest(String statisticsId, String tagId, String contentJson) {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            if (BridetraSdk.getInstance().getContext() != null) {
                BDPlatformUser loginUser = BDGameSDK.getLoginUser(BridetraSdk.getInstance().getContext());
                if (loginUser != null) {
                    String uid = loginUser.getUid();
                    request.put("tag", String.valueOf(104));
                    request.put("sessionid", uid);
                    request.put("statisticsid", statisticsId);
                    if (uid == null) {
                        uid = "";
                    }
                    request.put("userid", uid);
                    request.put("product_key", "opengame");
                    request.put("tag_id", tagId);
                    request.put("content_json", contentJson);
                } else {
                    request.put("tag", String.valueOf(104));
                    request.put("statisticsid", statisticsId);
                    request.put("product_key", "opengame");
                    request.put("tag_id", tagId);
                    request.put("content_json", contentJson);
                }
            }
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    /**
     * Same tag 104 layout again, carrying tag_id, error_id and error_desc. A null uid still
     * removes sessionid and sends userid as "".
     */
    public String buildErrorReportRequest(String statisticsId, String tagId, String errorId, String errorDesc) {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            if (BridetraSdk.getInstance().getContext() != null) {
                BDPlatformUser loginUser = BDGameSDK.getLoginUser(BridetraSdk.getInstance().getContext());
                if (loginUser != null) {
                    String uid = loginUser.getUid();
                    request.put("tag", String.valueOf(104));
                    request.put("sessionid", uid);
                    request.put("statisticsid", statisticsId);
                    if (uid == null) {
                        uid = "";
                    }
                    request.put("userid", uid);
                    request.put("product_key", "opengame");
                    request.put("tag_id", tagId);
                    request.put("error_id", errorId);
                    request.put("error_desc", errorDesc);
                } else {
                    request.put("tag", String.valueOf(104));
                    request.put("statisticsid", statisticsId);
                    request.put("product_key", "opengame");
                    request.put("tag_id", tagId);
                    request.put("error_id", errorId);
                    request.put("error_desc", errorDesc);
                }
            }
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    public String buildPluginVersionRequest(String pluginVersion) {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            request.put("tag", String.valueOf(112));
            request.put("plu_version", pluginVersion);
            // sdk_type is sent as the fixed string "1" alongside the plugin version.
            request.put("sdk_type", "1");
            result = request.toString();
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    public String buildConfigRequest() {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            request.put("tag", String.valueOf(604));
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }

    public String buildUploadStateRequest(String taskId, String logUrl, int state) {
        String result = null;
        try {
            JSONObject request = buildBaseParams();
            // Upload state report with tag 605. state is stringified, so 2 is sent as "2".
            request.put("tag", String.valueOf(605));
            request.put("taskId", taskId);
            request.put("logurl", logUrl);
            request.put("state", String.valueOf(state));
            result = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            this.logger.e(e.toString());
        }
        return result;
    }
}
