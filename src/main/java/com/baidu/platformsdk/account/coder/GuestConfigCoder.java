/*
 * Fetches guest and login configuration with an empty AES request under act code 0 and copies the
 * returned values into the ConstantSetting singleton. The caller gets nothing back through the
 * result payload; the only effect is the shared ConstantSetting state. That state is written only
 * when the reply has code 0 and contains an sdk_guest_config object.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class GuestConfigCoder extends ProtocolRequest<Void> {
    private static final short PROTOCOL_CODE = 0;

    private GuestConfigCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static GuestConfigCoder create(Context context) {
        GuestConfigCoder guestConfigCoder
                = new GuestConfigCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        guestConfigCoder.setEncryptType(ENCRYPT_AES);
        guestConfigCoder.setAct(PROTOCOL_CODE);

        return guestConfigCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) {
        // The request has no parameters, but an empty object is still returned as the body.
        return new JSONObject();
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode, Pair2<String, Void> result, JSONObject json) {
        super.handleResponse(protocolContext, resultCode, result, json);
        if (resultCode == 0) {
            // optJSONObject returns null when the key is absent or is not an object, so the null
            // check below then skips every update.
            JSONObject config = json.optJSONObject("sdk_guest_config");

            if (null!= config) {

                // Each config value is read as a string and passed on as read; nothing is checked
                // or parsed here.
                String show_login_default = JsonUtils.getString(config, "show_login_default");
                String support_guest = JsonUtils.getString(config, "support_guest");
                String login_list = JsonUtils.getString(config, "login_list");
                String regist_default = JsonUtils.getString(config, "regist_default");
                String upgrade_default = JsonUtils.getString(config, "upgrade_default");

                String defaultLoginPage = JsonUtils.getString(config, "defaultLoginPage");
                String bridetraLoginFlag = JsonUtils.getString(config, "bridetraLoginFlag");
                String isOpenRegister = JsonUtils.getString(config, "isOpenRegister");

                String pluginVersion = JsonUtils.getString(config, "pluginVersion");
                String pluginDownloadUrl = JsonUtils.getString(config, "pluginDownloadUrl");
                String kKDownloadUrl = JsonUtils.getString(config, "kKDownloadUrl");


                // Each setter receives exactly one config field. Because the pairing of server key
                // to setter is fixed here, renaming a key on the server means changing its
                // matching line.
                ConstantSetting.getInstance().setLoginMode(show_login_default);
                ConstantSetting.getInstance().setPayMode(support_guest);
                ConstantSetting.getInstance().setLoginTypes(login_list);
                ConstantSetting.getInstance().setBindTypes(regist_default);
                ConstantSetting.getInstance().setRegType(upgrade_default);

                // The pairing is: isOpenRegister to setUserType, pluginVersion to setSceneType,
                // pluginDownloadUrl to setHostUrl, kKDownloadUrl to setApiUrl, defaultLoginPage to
                // setSdkType and bridetraLoginFlag to setExtraParam.
                ConstantSetting.getInstance().setUserType(isOpenRegister);
                ConstantSetting.getInstance().setSceneType(pluginVersion);
                ConstantSetting.getInstance().setHostUrl(pluginDownloadUrl);
                ConstantSetting.getInstance().setApiUrl(kKDownloadUrl);
                ConstantSetting.getInstance().setSdkType(defaultLoginPage);
                ConstantSetting.getInstance().setExtraParam(bridetraLoginFlag);
            }
        }
        // Returns true for every code, and a missing config block is not treated as an error.
        return true;
    }
}
