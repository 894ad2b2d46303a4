package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.ExecutorFactory;
import com.baidu.platformsdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * 发送 ProtocolRequest：POST 二进制请求包，应答为 Base64 文本。
 * 没有会话时先建立会话（SessionRequest）。
 */
public class RequestExecutor {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final ExecutorService POOL = ExecutorFactory.createExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Object SESSION_LOCK = new Object();

    private RequestExecutor() {
    }

    public static RequestExecutor create() {
        return new RequestExecutor();
    }

    /**
     * 后台发送，结果在主线程回调
     */
    public <T> void startRequest(final ProtocolRequest<T> request, final ICallback<T> callback) {
        request.setCallback(callback);
        POOL.submit(new Runnable() {
            @Override
            public void run() {
                send(request);
                if (request.errorDialogShown) {
                    return;
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        request.notifyCallback(callback);
                    }
                });
            }
        });
    }

    /**
     * 在当前线程发送（阻塞），结果在当前线程回调
     */
    public <T> void performRequest(ProtocolRequest<T> request, ICallback<T> callback) {
        request.setCallback(callback);
        send(request);
        if (!request.errorDialogShown) {
            request.notifyCallback(callback);
        }
    }

    /**
     * 没有会话时建立会话（阻塞）；返回 (0, null) 或失败的 (code, desc)
     */
    public static Pair2<Integer, String> ensureSession(Context context) {
        ProtocolContext pc = ProtocolContext.getInstance();
        synchronized (SESSION_LOCK) {
            if (!pc.isKeepAliveSessionEmpty()) {
                return new Pair2<Integer, String>(0, null);
            }
            SessionRequest request = SessionRequest.create(context);
            transmit(request);
            request.notifyCallback(null);
            if (request.getResultCode() == 0 && !pc.isKeepAliveSessionEmpty()) {
                return new Pair2<Integer, String>(0, null);
            }
            int code = request.getResultCode();
            if (code == 0) {
                code = Integer.MIN_VALUE;
            }
            return new Pair2<Integer, String>(code, request.getResultDesc());
        }
    }

    private static <T> void send(ProtocolRequest<T> request) {
        Pair2<Integer, String> session = ensureSession(request.getAppContext());
        if (session.first != 0) {
            request.setResult(session.first, session.second);
            return;
        }
        transmit(request);
    }

    private static <T> void transmit(ProtocolRequest<T> request) {
        byte[] packet = request.encodePacket();
        if (packet == null) {
            request.setResult(-2, request.formatRawError("encode error"));
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.refreshRequestName()).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            request.applyHeaders(conn);
            OutputStream out = conn.getOutputStream();
            out.write(packet);
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                request.setResult(-1, request.getNetErrorString("http %d", status));
                return;
            }
            request.onReceive(readAll(conn.getInputStream()));
        } catch (Exception e) {
            LogUtils.warn("RequestExecutor", "ACT:" + request.getAct() + " " + e);
            request.setResult(-1, request.getNetErrorString("%s", String.valueOf(e.getMessage())));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
