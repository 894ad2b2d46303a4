package com.baidu.platformsdk.protocol;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 会话心跳定时器：会话存在时定期发送心跳
 */
public class KeepAliveAlarm {
    static final long INTERVAL_SECONDS = 180;
    private static ScheduledExecutorService timer;
    private static ScheduledFuture<?> task;

    public static synchronized void startKeepAlive(Context context) {
        final Context appContext = context.getApplicationContext();
        cancelKeepAlive(appContext);
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "bdp-keepalive");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        task = timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (ProtocolContext.getInstance().isKeepAliveSessionEmpty()) {
                    return;
                }
                RequestExecutor.create().performRequest(KeepAliveRequest.create(appContext), null);
            }
        }, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public static synchronized void cancelKeepAlive(Context context) {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }
}
