package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.crypto.AesCipher;
import com.baidu.platformsdk.protocol.crypto.Base64Codec;
import com.baidu.platformsdk.protocol.crypto.RsaCipher;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立会话：客户端生成 AES 会话密钥，用服务器 RSA 公钥加密后发送（明文包）；
 * 服务器用该密钥 AES 加密应答，带回 SessionID（32 字节）及各配置版本号。
 */
class SessionRequest extends ProtocolRequest<SessionData> {
    static final short ACT_SESSION = 1;
    private static final int SESSION_ID_SIZE = 32;
    private final byte[] pendingKey = AesCipher.generateAesKey();

    private SessionRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    static SessionRequest create(Context context) {
        SessionRequest r = new SessionRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        r.setEncryptType(ENCRYPT_RAW);
        r.setAct(ACT_SESSION);
        return r;
    }

    @Override
    protected String fetchRequestName() {
        return SdkConfig.baseUrl;
    }

    // 应答用新密钥解密
    @Override
    protected byte[] getSessionKeyBytes() {
        return pendingKey;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        byte[] encrypted = RsaCipher.encrypt(protocolContext.getRsaPublicKey(getAppContext()), pendingKey);
        if (encrypted == null) {
            throw new JSONException("rsa encrypt failed");
        }
        JSONObject body = new JSONObject();
        body.put("AppKey", protocolContext.getAppKey());
        body.put("SessionKey", Base64Codec.encode(encrypted));
        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode,
                                     Pair2<String, SessionData> result, JSONObject json) {
        if (resultCode != 0) {
            return true;
        }
        String sessionId = JsonUtils.getString(json, "SessionID");
        if (sessionId == null || sessionId.length() != SESSION_ID_SIZE) {
            result.first = formatIllegalError("SessionID");
            return false;
        }
        Context ctx = getAppContext();
        SessionData session = new SessionData();
        session.setSessionId(sessionId.getBytes());
        session.setSessionKey(pendingKey);

        Number serverTime = JsonUtils.getNumber(json, "ServerTime");
        if (serverTime != null) {
            ServerClock.setServerTime(serverTime.longValue());
        }
        CodecUtils.setRealNameAuthVer(ctx, json.optInt("RealNameAuthVer", 0));
        ConstantSetting.getInstance().setAuthSwitches("1".equals(json.optString("RealNameAuth")),
                "1".equals(json.optString("LoginRealNameAuth")), "1".equals(json.optString("BindPhone")));
        CodecUtils.setBridetraLoginEnabled(ctx, "1".equals(json.optString("BridetraLogin")));
        CodecUtils.set91LoginEnabled(ctx, "1".equals(json.optString("Login91")));
        String basicVer = JsonUtils.getString(json, "BasicConfigVer");
        protocolContext.setBasicConfigVersion(ctx, basicVer == null ? "" : basicVer);
        protocolContext.startKeepAlive(ctx, session);

        String errorVer = JsonUtils.getString(json, "ErrorConfigVer");
        if (!TextUtils.isEmpty(errorVer)) {
            protocolContext.updateErrorConfig(ctx, errorVer);
        }
        String payVer = JsonUtils.getString(json, "PayConfigVer");
        if (!TextUtils.isEmpty(payVer)) {
            protocolContext.updatePayChannelConfig(ctx, payVer);
        }
        protocolContext.loadActivityConfig(ctx);
        result.second = session;
        return true;
    }
}
