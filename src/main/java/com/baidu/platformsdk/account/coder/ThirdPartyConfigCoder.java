/*
 * Requests the login and callback URLs for a third-party platform under act code 7 with
 * ENCRYPT_RAW. The body names the platform and an OAuth version. A code 0 reply becomes a
 * ThirdPartyConfig that pairs both URLs with the platform type the caller passed in. A missing URL
 * turns into an absence error with a false return.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyConfigCoder extends ProtocolRequest<ThirdPartyConfig> {
    private static final short PROTOCOL_CODE = 7;

    private String thirdPlatformType;
    private String oauthVersion;

    private ThirdPartyConfigCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static ThirdPartyConfigCoder create(Context context,
                                               String thirdPlatformType, String oauthVersion) {
        ThirdPartyConfigCoder thirdPartyConfigCoder
                = new ThirdPartyConfigCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        thirdPartyConfigCoder.setEncryptType(ENCRYPT_RAW);
        thirdPartyConfigCoder.setAct(PROTOCOL_CODE);

        thirdPartyConfigCoder.thirdPlatformType = thirdPlatformType;
        thirdPartyConfigCoder.oauthVersion = oauthVersion;

        return thirdPartyConfigCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("ThirdPlatformType", thirdPlatformType);
        // TextUtils.isEmpty treats null and "" the same, so either one sends the default. Any
        // other value is passed through unchanged.
        if (!TextUtils.isEmpty(oauthVersion)) {
            body.put("OAuthVersion", oauthVersion);
        } else {
            // 未指定时默认使用 2
            body.put("OAuthVersion", "2");
        }

        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode, Pair2<String, ThirdPartyConfig> result, JSONObject json) {
        super.handleResponse(protocolContext, resultCode, result, json);

        if (resultCode == 0) {

            // LoginUrl is checked before CallbackUrl. The first empty one sets its absence message
            // and returns false, leaving result.second unset.
            String loginUrl = JsonUtils.getString(json, "LoginUrl");
            if (TextUtils.isEmpty(loginUrl)) {
                result.first = formatAbsentError("LoginUrl");
                return false;
            }

            String callbackUrl = JsonUtils.getString(json, "CallbackUrl");
            if (TextUtils.isEmpty(callbackUrl)) {
                result.first = formatAbsentError("CallbackUrl");
                return false;
            }

            ThirdPartyConfig thirdPartyConfig = new ThirdPartyConfig();
            // The platform type comes from this request's field, not from the reply.
            thirdPartyConfig.setPlatformType(thirdPlatformType);
            thirdPartyConfig.setCallbackUrl(callbackUrl);
            thirdPartyConfig.setLoginUrl(loginUrl);

            result.first = "ok";
            result.second = thirdPartyConfig;
        }
        // Non-zero codes skip parsing and return true with the base handler's result.
        return true;
    }

    @Override
    protected String fetchRequestName() {
        // A non-empty SdkConfig.baseUrl becomes the request name; otherwise the base class
        // supplies it.
        if (!TextUtils.isEmpty(SdkConfig.baseUrl)) {
            return SdkConfig.baseUrl;
        }
        return super.fetchRequestName();
    }
}
