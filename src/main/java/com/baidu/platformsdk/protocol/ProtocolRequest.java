/*
 * Builds one binary request packet for the platform's HTTP protocol and decodes the reply into a
 * result code, a description and typed data. Overridable hooks supply the request name, body and
 * response handling, while setAct and setEncryptType fill the header fields. encodePacket puts a
 * 64-byte header in front of the encoded JSON body, and applyHeaders adds HTTP request properties.
 * onReceive checks the base64 reply's 32-byte header, checksum and body, then passes the JSON to
 * handleResponse. The result is held in fields and later delivered by notifyCallback. The
 * keep-alive session in ProtocolContext supplies the header's session id and the AES key.
 */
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

/**
 * T is the data type that a successful response yields through handleResponse and getExtraData.
 */
public class ProtocolRequest<T> {
    /**
     * Encrypt type codes are written into request header byte 34 and read from reply byte 0. Codes
     * 2 and 3 are rejected by setEncryptType and decode to null.
     */
    public static final int ENCRYPT_AES = 4;
    public static final int ENCRYPT_GZIP = 1;
    public static final int ENCRYPT_RAW = 0;
    private static final String CHARSET = "utf-8";
    /**
     * REQUEST_HEADER_SIZE is the outgoing header length. HEADER_SIZE is both the incoming header
     * length and the number of session id bytes copied into the outgoing header.
     */
    private static final int REQUEST_HEADER_SIZE = 64;
    private static final int HASH_SIZE = 32;
    private static final int HEADER_SIZE = 32;
    private Context appContext = null;
    private ProtocolContext protocolContext = null;
    private String requestName = null;
    private ICallback<T> callback = null;
    /**
     * A value of -1 in act, appId or encryptType means unset, and buildHeader then leaves those
     * header bytes zero.
     */
    private short act = -1;
    private int appId = -1;
    private int encryptType = -1;
    private String resultDesc = null;
    private T extraData = null;
    protected boolean errorDialogShown = false;
    /**
     * Integer.MIN_VALUE marks a result that was never set. It remains after a header-only reply,
     * or after a -5000 reply whose dialog data is incomplete.
     */
    private int resultCode = Integer.MIN_VALUE;

    /**
     * Keeps the application context rather than the given one, and takes the app id from the
     * platform type so that it lands at header offset 42.
     */
    protected ProtocolRequest(Context context, String requestName, ProtocolContext protocolContext) {
        this.requestName = requestName;
        this.appContext = context.getApplicationContext();
        this.protocolContext = protocolContext;
        this.appId = protocolContext.getPlatformType();
    }

    /**
     * Returns null here, which refreshRequestName treats as keeping the current name.
     */
    protected String fetchRequestName() {
        return null;
    }

    /**
     * Lets a subclass rename the request through fetchRequestName. A null or empty name keeps the
     * current one.
     */
    final String refreshRequestName() {
        String fetchedName = fetchRequestName();
        if (!TextUtils.isEmpty(fetchedName)) {
            this.requestName = fetchedName;
        }
        return this.requestName;
    }

    protected final Context getAppContext() {
        return this.appContext;
    }

    /**
     * Returns null when there is no keep-alive session, and buildHeader then leaves the first 32
     * header bytes zero.
     */
    private final byte[] getSessionIdBytes() {
        SessionData keepAliveSession = this.protocolContext.getKeepAliveSession();
        if (keepAliveSession == null) {
            return null;
        }
        return keepAliveSession.getSessionId();
    }

    /**
     * A null key makes AES encoding and decoding throw an Invalid Session exception.
     */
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

    protected void onResult(int resultCode, String resultDesc, T data) {
        LogUtils.debug("BaiduPlatformSDK", "ACT:" + this.act + ",resultCode:" + resultCode + ",resultDesc:" + resultDesc);
    }

    protected void onComplete(int resultCode, String resultDesc, T data) {
    }

    final void setCallback(ICallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Runs onResult, then the given callback, then onComplete, all with the stored result. An
     * exception from any step is printed and skips the steps after it.
     */
    final void notifyCallback(ICallback<T> callback) {
        try {
            onResult(this.resultCode, this.resultDesc, this.extraData);
            if (callback != null) {
                callback.onCallback(this.resultCode, this.resultDesc, this.extraData);
            }
            onComplete(this.resultCode, this.resultDesc, this.extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void cancelRequest(ICallback<T> callback) {
        LogUtils.debug("BaiduPlatformSDK", "request cancel");
    }

    /**
     * Leaves extraData as it was. setResultWithData below replaces the data as well.
     */
    final void setResult(int resultCode, String resultDesc) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    final void setResultWithData(int resultCode, String resultDesc, T data) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.extraData = data;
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

    /**
     * Only 0, 1 and 4 are accepted; any other value throws a RuntimeException.
     */
    protected final void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
        switch (this.encryptType) {
            case ENCRYPT_RAW:
            case ENCRYPT_GZIP:
            case ENCRYPT_AES:
                return;
            case 2:
            case 3:
            default:
                throw new RuntimeException("unknown et.");
        }
    }

    protected final void setAct(short act) {
        this.act = act;
    }

    short getAct() {
        return this.act;
    }

    /**
     * Hook for the response body. It fills result.first with a description and result.second with
     * data, and returns true on success. Returning false, as here, makes onReceive report -2 with
     * result.first.
     */
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode, Pair2<String, T> result, JSONObject json) {
        return false;
    }

    /**
     * Returning null, as here, sends the header alone with no body and no hash.
     */
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        return null;
    }

    /**
     * Decodes everything after the 32-byte header according to the type in byte 0. Any failure,
     * including a missing session key for AES, yields null.
     */
    private byte[] decryptPayload(byte[] packet) {
        int packetEncryptType = readEncryptType(packet);
        byte[] payload = null;
        try {
            payload = decodeByType(packetEncryptType, packet, HEADER_SIZE, packet.length - HEADER_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payload;
    }

    // Byte 7 holds an offset into the body's hash string; bytes 8..11 hold the four hash characters found there.
    private boolean verifyChecksum(byte[] packet) {
        boolean valid = false;
        try {
            byte[] body = new byte[packet.length - HEADER_SIZE];
            System.arraycopy(packet, HEADER_SIZE, body, 0, body.length);
            String md5Hex = Md5Hash.md5Hex(body);
            if (md5Hex != null) {
                // Example: with byte 7 equal to 5, bytes 8..11 must match hex characters 5..8 of
                // the body's MD5, ignoring case.
                byte offset = packet[7];
                // A negative offset passes this test, but substring then throws and the catch
                // turns that into false.
                if (offset + 4 <= md5Hex.length()) {
                    String expectedHashPart = md5Hex.substring(offset, offset + 4);
                    if (new String(packet, 8, 4, CHARSET).equalsIgnoreCase(expectedHashPart)) {
                        valid = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Returns null instead of throwing when the input is not valid Base64.
     */
    private byte[] base64Decode(byte[] encoded) {
        byte[] decoded = null;
        try {
            decoded = Base64.decode(encoded, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Returns null when the payload is not JSON text or is not a JSON object.
     */
    private JSONObject parseJsonBody(byte[] body) {
        JSONObject json = null;
        try {
            json = (JSONObject) JsonUtils.parseBytes(body, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Decodes a base64 reply in stages and stops at the first failure. Most failures set -2 with
     * the data error text, and each stage runs only if the earlier ones passed.
     */
    final void onReceive(byte[] response) {
        if (response.length == 0) {
            setResult(-2, formatRawError("receive size error"));
            return;
        }
        byte[] packet = base64Decode(response);
        if (packet == null) {
            setResult(-2, formatRawError("decrypt error"));
            return;
        }
        // A shorter packet cannot hold the 32-byte header read below.
        if (packet.length < HEADER_SIZE) {
            setResult(-2, formatRawError("receive size error"));
            return;
        }
        // The header status is read from bytes 3..6. A nonzero status takes its code and text from
        // ProtocolContext instead of the body, and handleErrorCode also logs out on 2 or 18.
        int headerStatus = readHeaderStatus(packet);
        if (handleErrorCode(headerStatus)) {
            Pair2<Integer, String> error = this.protocolContext.getError(getAppContext(), headerStatus);
            setResult(error.first.intValue(), error.second);
            return;
        }
        // a response made of the header alone carries no body
        if (packet.length == HEADER_SIZE) {
            return;
        }
        if (!verifyChecksum(packet)) {
            setResult(-2, formatRawError("checksum error"));
            return;
        }
        byte[] payload = decryptPayload(packet);
        if (payload == null) {
            setResult(-2, formatRawError("decrypt error"));
            return;
        }
        final JSONObject responseJson = parseJsonBody(payload);
        LogUtils.infoForClass(ProtocolRequest.class, "Post: 下行 : ACT = " + this.act + (responseJson == null ? "" : responseJson));
        LogUtils.debug("ProtocolCoder", "Post: 下行 : ACT = " + this.act + (responseJson == null ? "" : responseJson));
        if (responseJson == null) {
            setResult(-2, formatRawError("json error"));
            return;
        }
        // ResultCode must be present and must be an integer string such as "0".
        String resultCodeText = responseJson.optString("ResultCode", null);
        if (TextUtils.isEmpty(resultCodeText)) {
            setResult(-2, formatAbsentError("ResultCode"));
            return;
        }
        int parsedCode;
        try {
            parsedCode = Integer.parseInt(resultCodeText);
        } catch (NumberFormatException e) {
            setResult(-2, formatFormatError("ResultCode"));
            return;
        }
        // Result is optional. When present it becomes the description on success.
        final String resultMessage = responseJson.optString("Result", null);
        // A nonzero code is recorded for analytics and set now, but the handling below may still
        // overwrite it.
        if (parsedCode != 0) {
            Hashtable<String, String> eventParams = new Hashtable<>();
            eventParams.put("actid", String.valueOf(getAct()));
            eventParams.put("msg", responseJson.toString());
            BiRecorder.recordEvent("sdkErrV", eventParams);
            setResult(parsedCode, resultMessage);
        }
        // ErrorCode -5000 hands the outcome to a server-described dialog. Any other value, or a
        // missing one, goes straight to handleResponse.
        String errorCodeText = responseJson.optString("ErrorCode", null);
        int errorCode = -2;
        try {
            // Parsing null also throws NumberFormatException, so a missing ErrorCode stays -2.
            errorCode = Integer.parseInt(errorCodeText);
        } catch (NumberFormatException e2) {
            // missing or malformed ErrorCode keeps the default
        }
        if (errorCode == -5000) {
            // Resets the result so that an early return for incomplete dialog data leaves the
            // unset marker.
            setResult(Integer.MIN_VALUE, "");
            JSONObject errorMsg = responseJson.optJSONObject("ErrorMsg");
            // Content, BtnOneMsg and an integer BtnOneType are all required. If any is missing,
            // the method ends here without a dialog.
            if (errorMsg == null) {
                return;
            }
            String content = errorMsg.optString("Content", null);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            String btnOneMsg = errorMsg.optString("BtnOneMsg", null);
            if (TextUtils.isEmpty(btnOneMsg)) {
                return;
            }
            String btnOneTypeText = errorMsg.optString("BtnOneType", null);
            if (TextUtils.isEmpty(btnOneTypeText)) {
                return;
            }
            int btnOneType;
            try {
                btnOneType = Integer.parseInt(btnOneTypeText);
            } catch (NumberFormatException e4) {
                return;
            }
            String btnOneUrl = errorMsg.optString("BtnOneUrl", null);
            DialogInfo dialogInfo = new DialogInfo();
            dialogInfo.setContent(content);
            dialogInfo.setBtnOneMsg(btnOneMsg);
            dialogInfo.setBtnOneType(btnOneType);
            dialogInfo.setBtnOneUrl(btnOneUrl);
            // The second button is added only when its message and an integer type are both
            // present.
            String btnTwoMsg = errorMsg.optString("BtnTwoMsg", null);
            if (!TextUtils.isEmpty(btnTwoMsg)) {
                String btnTwoTypeText = errorMsg.optString("BtnTwoType", null);
                String btnTwoUrl = errorMsg.optString("BtnTwoUrl", null);
                if (!TextUtils.isEmpty(btnTwoTypeText)) {
                    try {
                        int btnTwoType = Integer.parseInt(btnTwoTypeText);
                        dialogInfo.setBtnTwoMsg(btnTwoMsg);
                        dialogInfo.setBtnTwoType(btnTwoType);
                        dialogInfo.setBtnTwoUrl(btnTwoUrl);
                    } catch (NumberFormatException e3) {
                        // the second button is optional
                    }
                }
            }
            // Marks that the result is deferred to the dialog callback below instead of being set
            // on return.
            this.errorDialogShown = true;
            LogUtils.infoForClass(ProtocolRequest.class, "start show error dialog");
            Intent intent = new Intent(this.appContext, AssistActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_key_error_msg", dialogInfo);
            // The invoker is handed to AssistActivity, and when the dialog finishes it notifies
            // the callback stored by setCallback, so setCallback must run before the reply
            // arrives.
            AssistActivity.setInvoker(new CallbackInvoker(new ICallback() {
                @Override
                public void onCallback(int resultCode, String resultDesc, Object data) {
                    LogUtils.infoForClass(ProtocolRequest.class, "cannel dialog" + resultDesc);
                    // Only CODE_CONTINUE goes on to the same handleResponse step as the normal
                    // path. Any other dialog outcome reports -2 with an empty description.
                    if (resultCode == AssistActivity.CODE_CONTINUE) {
                        Pair2<String, T> pair2 = new Pair2<>(null, null);
                        if (!ProtocolRequest.this.handleResponse(ProtocolRequest.this.protocolContext, parsedCode, pair2, responseJson)) {
                            ProtocolRequest.this.setResult(-2, pair2.first);
                        } else {
                            String desc = TextUtils.isEmpty(resultMessage) ? pair2.first : resultMessage;
                            ProtocolRequest.this.setResultWithData(parsedCode, desc, pair2.second);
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
        // Example: ResultCode "0", Result "ok" and handleResponse returning true with data d give
        // resultCode 0, description "ok" and data d. With an empty Result the description falls
        // back to pair2.first.
        Pair2<String, T> pair2 = new Pair2<>(null, null);
        if (!handleResponse(this.protocolContext, parsedCode, pair2, responseJson)) {
            setResult(-2, pair2.first);
        } else {
            String desc;
            if (!TextUtils.isEmpty(resultMessage)) {
                desc = resultMessage;
            } else {
                desc = pair2.first;
            }
            setResultWithData(parsedCode, desc, pair2.second);
        }
    }

    /**
     * Copies, gunzips or AES-decrypts the given range. Unknown types return null.
     */
    private byte[] decodeByType(int encryptType, byte[] packet, int offset, int length) {
        switch (encryptType) {
            case ENCRYPT_RAW:
                byte[] body = new byte[length];
                System.arraycopy(packet, offset, body, 0, length);
                return body;
            case ENCRYPT_GZIP:
                return gunzip(packet, offset, length);
            case 2:
            case 3:
            default:
                return null;
            case ENCRYPT_AES:
                // Uses the session key current at decode time.
                return aesDecrypt(getSessionKeyBytes(), packet, offset, length);
        }
    }

    /**
     * Any stream or format error returns null, and the input stream is closed in every case.
     */
    private static byte[] gunzip(byte[] data, int offset, int length) {
        GZIPInputStream gZIPInputStream = null;
        byte[] unzipped;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length);
            gZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(data, offset, length));
            byte[] buffer = new byte[1024];
            while (true) {
                int read = gZIPInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            unzipped = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            unzipped = null;
        } finally {
            if (gZIPInputStream != null) {
                try {
                    gZIPInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return unzipped;
    }

    /**
     * Throws Invalid Session on a null key. Any cipher error returns null.
     */
    private static byte[] aesDecrypt(byte[] key, byte[] data, int offset, int length) {
        if (key == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        byte[] encrypted = new byte[length];
        System.arraycopy(data, offset, encrypted, 0, length);
        try {
            return AesCipher.decryptAes(key, encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Byte 0 is sign-extended, so a value above 127 reads as negative and falls to the default
     * case.
     */
    private static int readEncryptType(byte[] packet) {
        return packet[0];
    }

    /**
     * Converts the four bytes at offsets 3..6 with ByteUtils; handleErrorCode treats zero as
     * success.
     */
    private static int readHeaderStatus(byte[] packet) {
        byte[] statusBytes = new byte[4];
        System.arraycopy(packet, 3, statusBytes, 0, 4);
        return ByteUtils.bytesToIntLE(statusBytes);
    }

    /**
     * Must run before the connection connects, since HttpURLConnection throws
     * IllegalStateException for request properties added afterwards.
     */
    final void applyHeaders(HttpURLConnection httpURLConnection) {
        addDefaultHeaders(httpURLConnection);
    }

    /**
     * Values are URI-encoded, so spaces or non-ASCII characters, for example in a model name,
     * arrive escaped.
     */
    protected static void addHeader(String name, String value, HttpURLConnection httpURLConnection) {
        httpURLConnection.addRequestProperty(name, Uri.encode(value));
    }

    /**
     * Sends the OS release, device model, screen size in pixels, Wi-Fi state as 1 or 0 and the
     * channel from ProtocolContext. Debug is added only in the debug domain, and SDKType only when
     * it is not -1.
     */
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
        return this.protocolContext.resolveChannelId(context);
    }

    public static boolean isRoot() {
        return false;
    }

    /**
     * True only when the Wi-Fi network exists, is available and is connected. Other network types
     * are not checked.
     */
    public static boolean isWifi(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    // Header layout: session id at 0, version at 32, encrypt type at 34, act at 35, app id at 42.
    private byte[] buildHeader() {
        // Bytes 37 to 41 are left for the hash offset and hash characters that encryptPayload
        // writes. Unset fields stay zero.
        byte[] header = new byte[REQUEST_HEADER_SIZE];
        Arrays.fill(header, (byte) 0);
        byte[] sessionIdBytes = getSessionIdBytes();
        if (sessionIdBytes != null) {
            // Copies exactly 32 bytes, so a shorter session id throws, and encodePacket turns that
            // into a null packet.
            System.arraycopy(sessionIdBytes, 0, header, 0, HEADER_SIZE);
        }
        byte[] versionBytes = ByteUtils.shortToBytesLE(ProtocolContext.protocolVersion);
        System.arraycopy(versionBytes, 0, header, HEADER_SIZE, 2);
        if (this.encryptType != -1) {
            header[34] = (byte) this.encryptType;
        }
        if (this.act != -1) {
            byte[] actBytes = ByteUtils.shortToBytesLE(this.act);
            System.arraycopy(actBytes, 0, header, 35, 2);
        }
        if (this.appId != -1) {
            byte[] appIdBytes = ByteUtils.intToBytesLE(this.appId);
            System.arraycopy(appIdBytes, 0, header, 42, 4);
        }
        return header;
    }

    /**
     * Appends the encoded body and stamps a random offset into byte 37, then the four MD5 hex
     * characters found there into bytes 38..41. This mirrors what verifyChecksum checks on
     * replies. A null or empty body returns the header alone, and a null MD5 returns null.
     */
    private byte[] encryptPayload(byte[] header, String body) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!TextUtils.isEmpty(body)) {
            byte[] encodedBody = encodeBody(body);
            // nextInt(29) gives 0..28, so offset + 4 is at most 32, the length of an MD5 hex
            // string. For example, offset 28 takes characters 28..31.
            int hashOffset = new Random().nextInt(29);
            header[37] = (byte) hashOffset;
            String md5Hex = Md5Hash.md5Hex(encodedBody);
            // With a 32-character hex string, this branch is reached only when Md5Hash returns
            // null.
            if (md5Hex == null || md5Hex.length() < hashOffset + 4) {
                header = null;
            } else {
                String hashPart = md5Hex.substring(hashOffset, hashOffset + 4);
                byte[] hashPartBytes = hashPart.getBytes(CHARSET);
                System.arraycopy(hashPartBytes, 0, header, 38, 4);
                byte[] packet = new byte[header.length + encodedBody.length];
                System.arraycopy(header, 0, packet, 0, header.length);
                System.arraycopy(encodedBody, 0, packet, header.length, encodedBody.length);
                header = packet;
            }
        }
        return header;
    }

    /**
     * Type 0 sends the UTF-8 bytes, 1 sends them gzipped and 4 sends them AES-encrypted with the
     * session key. Any other type gives null.
     */
    private byte[] encodeBody(String json) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plainBytes = json.getBytes(CHARSET);
        return this.encryptType != ENCRYPT_RAW ? this.encryptType == ENCRYPT_GZIP ? gzipCompress(json) : this.encryptType == ENCRYPT_AES ? aesEncrypt(getSessionKeyBytes(), json.getBytes(CHARSET)) : null : plainBytes;
    }

    private static byte[] aesEncrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (key == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        return AesCipher.encryptAes(key, data);
    }

    /**
     * Closing the stream writes the gzip trailer before the bytes are taken. An IOException
     * returns null.
     */
    private static byte[] gzipCompress(String text) {
        byte[] compressed = null;
        try {
            byte[] plainBytes = text.getBytes(CHARSET);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(plainBytes);
            gZIPOutputStream.flush();
            gZIPOutputStream.close();
            compressed = byteArrayOutputStream.toByteArray();
            return compressed;
        } catch (IOException e) {
            e.printStackTrace();
            return compressed;
        }
    }

    /**
     * The header is built at call time, so setAct and setEncryptType must be called before this.
     * Any exception is printed and yields null.
     */
    final byte[] encodePacket() {
        try {
            byte[] header = buildHeader();
            JSONObject requestBody = buildRequestBody(getProtocolContext());
            String requestJson = requestBody != null ? requestBody.toString() : null;
            LogUtils.infoForClass(ProtocolRequest.class, "Post: 上行 : ACT = " + this.act + (requestJson == null ? "" : requestJson));
            LogUtils.debug("ProtocolCoder", "Post: 上行 : ACT = " + this.act + (requestJson == null ? "" : requestJson));
            return encryptPayload(header, requestJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This and the other format helpers return the localized string looked up through
     * getDataErrorString.
     */
    final String formatRawError(String detail) {
        return getDataErrorString("%s", detail);
    }

    protected final String formatAbsentError(String detail) {
        return getDataErrorString("%s %s", "absent", detail);
    }

    protected final String formatFormatError(String detail) {
        return getDataErrorString("%s %s", "format", detail);
    }

    protected final String formatIllegalError(String detail) {
        return getDataErrorString("%s %s", "illegal", detail);
    }

    /**
     * Looks up the string resource named bdp_request_data_error through ResourceUtils.
     */
    protected final String getDataErrorString(String format, Object... args) {
        Context appContext = getAppContext();
        return appContext.getString(ResourceUtils.getStringId(appContext, "bdp_request_data_error"));
    }

    /**
     * Looks up the string resource named bdp_request_net_error through ResourceUtils.
     */
    protected final String getNetErrorString(String format, Object... args) {
        Context appContext = getAppContext();
        return appContext.getString(ResourceUtils.getStringId(appContext, "bdp_request_net_error"));
    }

    /**
     * Status 2 reports an invalid session and logs out through logoutOnError. Status 18 reports an
     * invalid access token and logs out silently. The method returns true for any nonzero status,
     * which makes onReceive stop there.
     */
    protected final boolean handleErrorCode(int headerStatus) {
        switch (headerStatus) {
            case 2:
                this.protocolContext.notifyLoginInvalid(this.appContext, "session invalid 2");
                this.protocolContext.logoutOnError(getAppContext(), headerStatus);
                break;
            case 18:
                this.protocolContext.notifyLoginInvalid(this.appContext, "accesstoken invalid 18");
                this.protocolContext.logoutSilently(getAppContext(), headerStatus);
                break;
        }
        Log.i("GameService", "ProtocolCoder :" + headerStatus);
        return headerStatus != 0;
    }
}
