package com.bridetra.platform;

import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.ICallback;
import com.bridetra.platform.model.BaseResponse;
import com.bridetra.platform.response.RequestFactory;
import com.bridetra.platform.util.UrlConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 RequestBuilder 生成的 JSON 发给运营服务，按请求的 tag 交给 RequestFactory 解析。
 * 结果回调 ICallback：0 成功，-1 网络失败，-2 数据错误，其它为服务器的 errorcode。
 */
public final class RequestSender {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void send(String request) {
        send(request, null);
    }

    public static void send(final String request, final ICallback<BaseResponse> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String desc;
                BaseResponse response = null;
                try {
                    String reply = post(UrlConstants.serverUrl, request);
                    response = RequestFactory.create(tagOf(request), reply);
                    code = response.getErrorCode();
                    desc = response.getErrorString();
                } catch (IOException e) {
                    code = -1;
                    desc = e.toString();
                } catch (Exception e) {
                    code = -2;
                    desc = e.toString();
                }
                if (callback != null) {
                    final int c = code;
                    final String d = desc;
                    final BaseResponse r = response;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCallback(c, d, r);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 请求里的 tag；没有 tag 的状态上报按 104 (只带错误码) 解析
     */
    static int tagOf(String request) {
        try {
            String tag = new JSONObject(request).optString("tag");
            return tag.length() == 0 ? 104 : Integer.parseInt(tag);
        } catch (Exception e) {
            return 104;
        }
    }

    static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
