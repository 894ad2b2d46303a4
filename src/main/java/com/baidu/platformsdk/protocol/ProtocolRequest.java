package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.CallbackInvoker;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.protocol.crypto.AesCipher;
import com.baidu.platformsdk.protocol.crypto.ByteUtils;
import com.baidu.platformsdk.protocol.crypto.Md5Hash;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.SdkTypeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolRequest<T> {
    public static final int ENCRYPT_AES = 4;
    public static final int ENCRYPT_GZIP = 1;
    public static final int ENCRYPT_RAW = 0;
    private static final String CHARSET = "utf-8";
    private static final int BUF_SIZE = 64;
    private static final int HASH_SIZE = 32;
    private static final int HEADER_SIZE = 32;
    private Context appContext = null;
    private ProtocolContext protocolContext = null;
    private String requestName = null;
    private ICallback<T> callback = null;
    private short act = -1;
    private int appId = -1;
    private int encryptType = -1;
    private String resultDesc = null;
    private T extraData = null;
    protected boolean errorDialogShown = false;
    private int resultCode = Integer.MIN_VALUE;

    protected ProtocolRequest(Context context, String str, ProtocolContext protocolContext) {
        this.requestName = str;
        this.appContext = context.getApplicationContext();
        this.protocolContext = protocolContext;
        this.appId = protocolContext.getPlatformType();
    }

    protected String fetchRequestName() {
        return null;
    }

    final String refreshRequestName() {
        String fetchRequestName = fetchRequestName();
        if (!TextUtils.isEmpty(fetchRequestName)) {
            this.requestName = fetchRequestName;
        }
        return this.requestName;
    }

    protected final Context getAppContext() {
        return this.appContext;
    }

    private final byte[] getSessionIdBytes() {
        SessionData keepAliveSession = this.protocolContext.getKeepAliveSession();
        if (keepAliveSession == null) {
            return null;
        }
        return keepAliveSession.getSessionId();
    }

    protected byte[] getSessionKeyBytes() {
        SessionData keepAliveSession = this.protocolContext.getKeepAliveSession();
        if (keepAliveSession == null) {
            return null;
        }
        return keepAliveSession.getSessionKey();
    }

    protected final ProtocolContext getProtocolContext() {
        return this.protocolContext;
    }

    protected void onResult(int i, String str, T t) {
        LogUtils.debug("BaiduPlatformSDK", "ACT:" + ((int) this.act) + ",resultCode:" + i + ",resultDesc:" + str);
    }

    protected void onComplete(int i, String str, T t) {
    }

    final void setCallback(ICallback<T> iCallback) {
        this.callback = iCallback;
    }

    final void notifyCallback(ICallback<T> iCallback) {
        try {
            onResult(this.resultCode, this.resultDesc, this.extraData);
            if (iCallback != null) {
                iCallback.onCallback(this.resultCode, this.resultDesc, this.extraData);
            }
            onComplete(this.resultCode, this.resultDesc, this.extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void cancelRequest(ICallback<T> iCallback) {
        LogUtils.debug("BaiduPlatformSDK", "request cancel");
    }

    final void setResult(int i, String str) {
        this.resultCode = i;
        this.resultDesc = str;
    }

    final void setResultWithData(int i, String str, T t) {
        this.resultCode = i;
        this.resultDesc = str;
        this.extraData = t;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final String getResultDesc() {
        return this.resultDesc;
    }

    public final T getExtraData() {
        return this.extraData;
    }

    protected final void setEncryptType(int i) {
        this.encryptType = i;
        switch (this.encryptType) {
            case 0:
            case 1:
            case 4:
                return;
            case 2:
            case 3:
            default:
                throw new RuntimeException("unknown et.");
        }
    }

    protected final void setAct(short s) {
        this.act = s;
    }

    short getAct() {
        return this.act;
    }

    protected boolean handleResponse(ProtocolContext protocolContext, int i, Pair2<String, T> pair2, JSONObject jSONObject) {
        return false;
    }

    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        return null;
    }

    private byte[] decryptPayload(byte[] bArr) {
        int readEncryptType = readEncryptType(bArr);
        byte[] bArr2 = null;
        try {
            int length = bArr.length - HEADER_SIZE;
            bArr2 = decodeByType(readEncryptType, bArr, HEADER_SIZE, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bArr2;
    }

    // Byte 7 holds an offset into the body's hash string; bytes 8..11 hold the four hash characters found there.
    private boolean verifyChecksum(byte[] bArr) {
        boolean z = false;
        try {
            byte[] bArr2 = new byte[bArr.length - HEADER_SIZE];
            System.arraycopy(bArr, HEADER_SIZE, bArr2, 0, bArr2.length);
            String md5Hex = Md5Hash.md5Hex(bArr2);
            if (md5Hex != null) {
                byte offset = bArr[7];
                if (offset + 4 <= md5Hex.length()) {
                    String substring = md5Hex.substring(offset, offset + 4);
                    if (new String(bArr, 8, 4, CHARSET).equalsIgnoreCase(substring)) {
                        z = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    private byte[] base64Decode(byte[] bArr) {
        byte[] bArr2 = null;
        try {
            bArr2 = Base64.decode(bArr, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bArr2;
    }

    private JSONObject parseJsonBody(byte[] bArr) {
        JSONObject jSONObject = null;
        try {
            jSONObject = (JSONObject) JsonUtils.parseBytes(bArr, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    final void onReceive(byte[] bArr) {
        if (bArr.length == 0) {
            setResult(-2, formatRawError("receive size error"));
            return;
        }
        byte[] base64Decode2 = base64Decode(bArr);
        if (base64Decode2 == null) {
            setResult(-2, formatRawError("decrypt error"));
            return;
        }
        if (base64Decode2.length < HEADER_SIZE) {
            setResult(-2, formatRawError("receive size error"));
            return;
        }
        int readHeaderAppId2 = readHeaderAppId(base64Decode2);
        if (handleErrorCode(readHeaderAppId2)) {
            Pair2 resolveResultCode = this.protocolContext.getError(getAppContext(), readHeaderAppId2);
            setResult(((Integer) resolveResultCode.first).intValue(), (String) resolveResultCode.second);
            return;
        }
        // a response made of the header alone carries no body
        if (base64Decode2.length == HEADER_SIZE) {
            return;
        }
        if (!verifyChecksum(base64Decode2)) {
            setResult(-2, formatRawError("checksum error"));
            return;
        }
        byte[] payload = decryptPayload(base64Decode2);
        if (payload == null) {
            setResult(-2, formatRawError("decrypt error"));
            return;
        }
        final JSONObject parseJsonBody2 = parseJsonBody(payload);
        LogUtils.infoForClass(ProtocolRequest.class, "Post: 下行 : ACT = " + ((int) this.act) + (parseJsonBody2 == null ? "" : parseJsonBody2));
        LogUtils.debug("ProtocolCoder", "Post: 下行 : ACT = " + ((int) this.act) + (parseJsonBody2 == null ? "" : parseJsonBody2));
        if (parseJsonBody2 == null) {
            setResult(-2, formatRawError("json error"));
            return;
        }
        String optString = parseJsonBody2.optString("ResultCode", null);
        if (TextUtils.isEmpty(optString)) {
            setResult(-2, formatAbsentError("ResultCode"));
            return;
        }
        int parsedCode;
        try {
            parsedCode = Integer.parseInt(optString);
        } catch (NumberFormatException e) {
            setResult(-2, formatFormatError("ResultCode"));
            return;
        }
        final int i = parsedCode;
        final String optString2 = parseJsonBody2.optString("Result", null);
        if (i != 0) {
            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("actid", String.valueOf((int) getAct()));
            hashtable.put("msg", parseJsonBody2.toString());
            BiRecorder.recordEvent("sdkErrV", hashtable);
            setResult(i, optString2);
        }
        String optString3 = parseJsonBody2.optString("ErrorCode", null);
        int i2 = -2;
        try {
            i2 = Integer.parseInt(optString3);
        } catch (NumberFormatException e2) {
            // missing or malformed ErrorCode keeps the default
        }
        if (i2 == -5000) {
            setResult(Integer.MIN_VALUE, "");
            JSONObject optJSONObject = parseJsonBody2.optJSONObject("ErrorMsg");
            if (optJSONObject == null) {
                return;
            }
            String optString4 = optJSONObject.optString("Content", null);
            if (TextUtils.isEmpty(optString4)) {
                return;
            }
            String optString5 = optJSONObject.optString("BtnOneMsg", null);
            if (TextUtils.isEmpty(optString5)) {
                return;
            }
            String optString6 = optJSONObject.optString("BtnOneType", null);
            if (TextUtils.isEmpty(optString6)) {
                return;
            }
            int parseInt;
            try {
                parseInt = Integer.parseInt(optString6);
            } catch (NumberFormatException e4) {
                return;
            }
            String optString7 = optJSONObject.optString("BtnOneUrl", null);
            DialogInfo dialogInfo = new DialogInfo();
            dialogInfo.setContent(optString4);
            dialogInfo.setBtnOneMsg(optString5);
            dialogInfo.setBtnOneType(parseInt);
            dialogInfo.setBtnOneUrl(optString7);
            String optString8 = optJSONObject.optString("BtnTwoMsg", null);
            if (!TextUtils.isEmpty(optString8)) {
                String optString9 = optJSONObject.optString("BtnTwoType", null);
                String optString10 = optJSONObject.optString("BtnTwoUrl", null);
                if (!TextUtils.isEmpty(optString9)) {
                    try {
                        int parseInt2 = Integer.parseInt(optString9);
                        dialogInfo.setBtnTwoMsg(optString8);
                        dialogInfo.setBtnTwoType(parseInt2);
                        dialogInfo.setBtnTwoUrl(optString10);
                    } catch (NumberFormatException e3) {
                        // the second button is optional
                    }
                }
            }
            this.errorDialogShown = true;
            LogUtils.infoForClass(ProtocolRequest.class, "start show error dialog");
            Intent intent = new Intent(this.appContext, (Class<?>) AssistActivity.class);
            intent.addFlags(268435456);
            intent.putExtra("bundle_key_error_msg", dialogInfo);
            final String str2 = optString2;
            AssistActivity.setInvoker(new CallbackInvoker(new ICallback() {
                @Override
                public void onCallback(int i3, String str3, Object obj) {
                    LogUtils.infoForClass(ProtocolRequest.class, "cannel dialog" + str3);
                    if (i3 == -5001) {
                        Pair2<String, T> pair2 = new Pair2<>(null, null);
                        if (!ProtocolRequest.this.handleResponse(ProtocolRequest.this.protocolContext, i, pair2, parseJsonBody2)) {
                            ProtocolRequest.this.setResult(-2, (String) pair2.first);
                        } else {
                            String string = TextUtils.isEmpty(str2) ? (String) pair2.first : str2;
                            ProtocolRequest.this.setResultWithData(i, string, pair2.second);
                        }
                    } else {
                        ProtocolRequest.this.setResult(-2, "");
                    }
                    ProtocolRequest.this.notifyCallback(ProtocolRequest.this.callback);
                }
            }, AssistActivity.class));
            this.appContext.startActivity(intent);
            return;
        }
        Pair2<String, T> pair2 = new Pair2<>(null, null);
        if (!handleResponse(this.protocolContext, i, pair2, parseJsonBody2)) {
            setResult(-2, (String) pair2.first);
        } else {
            String str;
            if (!TextUtils.isEmpty(optString2)) {
                str = optString2;
            } else {
                str = (String) pair2.first;
            }
            setResultWithData(i, str, pair2.second);
        }
    }

    private byte[] decodeByType(int i, byte[] bArr, int i2, int i3) {
        switch (i) {
            case 0:
                byte[] bArr2 = new byte[i3];
                System.arraycopy(bArr, i2, bArr2, 0, i3);
                return bArr2;
            case 1:
                return gunzip(bArr, i2, i3);
            case 2:
            case 3:
            default:
                return null;
            case 4:
                return aesDecrypt(getSessionKeyBytes(), bArr, i2, i3);
        }
    }

    private static byte[] gunzip(byte[] bArr, int i, int i2) {
        GZIPInputStream gZIPInputStream = null;
        byte[] bArr2;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(i2);
            gZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(bArr, i, i2));
            byte[] bArr3 = new byte[1024];
            while (true) {
                int read = gZIPInputStream.read(bArr3);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr3, 0, read);
            }
            bArr2 = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            bArr2 = null;
        } finally {
            if (gZIPInputStream != null) {
                try {
                    gZIPInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bArr2;
    }

    private static byte[] aesDecrypt(byte[] bArr, byte[] bArr2, int i, int i2) {
        if (bArr == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        byte[] bArr3 = new byte[i2];
        System.arraycopy(bArr2, i, bArr3, 0, i2);
        try {
            return AesCipher.decryptAes(bArr, bArr3);
        } catch (Exception e) {
            return null;
        }
    }

    private static int readEncryptType(byte[] bArr) {
        return bArr[0];
    }

    private static int readHeaderAppId(byte[] bArr) {
        byte[] bArr2 = new byte[4];
        System.arraycopy(bArr, 3, bArr2, 0, 4);
        return ByteUtils.bytesToIntLE(bArr2);
    }

    final void applyHeaders(HttpURLConnection httpURLConnection) {
        addDefaultHeaders(httpURLConnection);
    }

    protected static void addHeader(String str, String str2, HttpURLConnection httpURLConnection) {
        httpURLConnection.addRequestProperty(str, Uri.encode(str2));
    }

    private void addDefaultHeaders(HttpURLConnection httpURLConnection) {
        addHeader("Platform", "2", httpURLConnection);
        addHeader("SDKVersion", "4.3.1", httpURLConnection);
        addHeader("FWVersion", Build.VERSION.RELEASE, httpURLConnection);
        addHeader("PhoneType", Build.MODEL, httpURLConnection);
        DisplayMetrics displayMetrics = this.appContext.getResources().getDisplayMetrics();
        addHeader("Resolution", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels, httpURLConnection);
        addHeader("Network", String.valueOf(isWifi(this.appContext) ? 1 : 0), httpURLConnection);
        addHeader("Jailbreak", String.valueOf(isRoot() ? 1 : 0), httpURLConnection);
        addHeader("ChannelID", getChannelId(this.appContext), httpURLConnection);
        if (SdkConfig.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
            addHeader("Debug", String.valueOf(1), httpURLConnection);
        }
        int sdkType = SdkTypeUtils.getSdkType(this.appContext);
        if (sdkType != -1) {
            addHeader("SDKType", String.valueOf(sdkType), httpURLConnection);
        }
    }

    private String getChannelId(Context context) {
        return this.protocolContext.getPackageName(context);
    }

    public static boolean isRoot() {
        return false;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(1);
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    // Header layout: session id at 0, version at 32, encrypt type at 34, act at 35, app id at 42.
    private byte[] buildHeader() {
        byte[] bArr = new byte[BUF_SIZE];
        Arrays.fill(bArr, (byte) 0);
        byte[] sessionIdBytes = getSessionIdBytes();
        if (sessionIdBytes != null) {
            System.arraycopy(sessionIdBytes, 0, bArr, 0, HEADER_SIZE);
        }
        byte[] shortToBytesLE = ByteUtils.shortToBytesLE((short) 3);
        System.arraycopy(shortToBytesLE, 0, bArr, HEADER_SIZE, 2);
        if (this.encryptType != -1) {
            bArr[34] = (byte) this.encryptType;
        }
        if (this.act != -1) {
            byte[] shortToBytesLE2 = ByteUtils.shortToBytesLE(this.act);
            System.arraycopy(shortToBytesLE2, 0, bArr, 35, 2);
        }
        if (this.appId != -1) {
            byte[] intToBytesLE = ByteUtils.intToBytesLE(this.appId);
            System.arraycopy(intToBytesLE, 0, bArr, 42, 4);
        }
        return bArr;
    }

    private byte[] encryptPayload(byte[] bArr, String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!TextUtils.isEmpty(str)) {
            byte[] encodeBody = encodeBody(str);
            int nextInt = new Random().nextInt(29);
            bArr[37] = (byte) nextInt;
            String md5Hex = Md5Hash.md5Hex(encodeBody);
            if (md5Hex == null || md5Hex.length() < nextInt + 4) {
                bArr = null;
            } else {
                String substring = md5Hex.substring(nextInt, nextInt + 4);
                byte[] bytes = substring.getBytes(CHARSET);
                System.arraycopy(bytes, 0, bArr, 38, 4);
                byte[] bArr2 = new byte[bArr.length + encodeBody.length];
                System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
                System.arraycopy(encodeBody, 0, bArr2, bArr.length, encodeBody.length);
                bArr = bArr2;
            }
        }
        return bArr;
    }

    private byte[] encodeBody(String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] bytes = str.getBytes(CHARSET);
        return this.encryptType != 0 ? this.encryptType == 1 ? gzipCompress(str) : this.encryptType == 4 ? aesEncrypt(getSessionKeyBytes(), str.getBytes(CHARSET)) : null : bytes;
    }

    private static byte[] aesEncrypt(byte[] bArr, byte[] bArr2) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (bArr == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        return AesCipher.encryptAes(bArr, bArr2);
    }

    private static byte[] gzipCompress(String str) {
        byte[] bArr = null;
        try {
            byte[] bytes = str.getBytes(CHARSET);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(bytes);
            gZIPOutputStream.flush();
            gZIPOutputStream.close();
            bArr = byteArrayOutputStream.toByteArray();
            return bArr;
        } catch (IOException e) {
            e.printStackTrace();
            return bArr;
        }
    }

    final byte[] encodePacket() {
        byte[] bArr = null;
        try {
            byte[] buildHeader = buildHeader();
            JSONObject buildRequestBody = buildRequestBody(getProtocolContext());
            String jSONObject = buildRequestBody != null ? buildRequestBody.toString() : null;
            LogUtils.infoForClass(ProtocolRequest.class, "Post: 上行 : ACT = " + ((int) this.act) + (jSONObject == null ? "" : jSONObject));
            LogUtils.debug("ProtocolCoder", "Post: 上行 : ACT = " + ((int) this.act) + (jSONObject == null ? "" : jSONObject));
            return encryptPayload(buildHeader, jSONObject);
        } catch (Exception e) {
            e.printStackTrace();
            return bArr;
        }
    }

    final String formatRawError(String str) {
        return getDataErrorString("%s", str);
    }

    protected final String formatAbsentError(String str) {
        return getDataErrorString("%s %s", "absent", str);
    }

    protected final String formatFormatError(String str) {
        return getDataErrorString("%s %s", "format", str);
    }

    protected final String formatIllegalError(String str) {
        return getDataErrorString("%s %s", "illegal", str);
    }

    protected final String getDataErrorString(String str, Object... objArr) {
        Context appContext = getAppContext();
        return appContext.getString(ResourceUtils.getStringId(appContext, "bdp_request_data_error"));
    }

    protected final String getNetErrorString(String str, Object... objArr) {
        Context appContext = getAppContext();
        return appContext.getString(ResourceUtils.getStringId(appContext, "bdp_request_net_error"));
    }

    protected final boolean handleErrorCode(int i) {
        switch (i) {
            case 2:
                this.protocolContext.notifyLoginInvalid(this.appContext, "session invalid 2");
                this.protocolContext.logoutOnError(getAppContext(), i);
                break;
            case 18:
                this.protocolContext.notifyLoginInvalid(this.appContext, "accesstoken invalid 18");
                this.protocolContext.logoutSilently(getAppContext(), i);
                break;
        }
        Log.i("GameService", "ProtocolCoder :" + i);
        return i != 0;
    }
}
