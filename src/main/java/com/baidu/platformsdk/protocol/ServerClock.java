package com.baidu.platformsdk.protocol;

import android.os.SystemClock;

public class ServerClock {
    private static long wallBaseMs;
    private static long serverTimeMs = 0;
    private static long elapsedBaseMs = 0;

    private ServerClock() {
    }

    public static synchronized void setServerTime(long j) {
        synchronized (ServerClock.class) {
            serverTimeMs = j;
            elapsedBaseMs = SystemClock.elapsedRealtime();
            wallBaseMs = System.currentTimeMillis();
        }
    }

    public static synchronized long getCurrentTime() {
        long currentTimeMillis;
        synchronized (ServerClock.class) {
            if (serverTimeMs == 0) {
                currentTimeMillis = System.currentTimeMillis();
            } else {
                currentTimeMillis = (SystemClock.elapsedRealtime() - elapsedBaseMs) + serverTimeMs;
            }
        }
        return currentTimeMillis;
    }

    public static synchronized long elapsedToServerTime(long j) {
        long j2;
        synchronized (ServerClock.class) {
            if (serverTimeMs == 0) {
                j2 = (j - SystemClock.elapsedRealtime()) + System.currentTimeMillis();
            } else {
                j2 = (j - elapsedBaseMs) + serverTimeMs;
            }
        }
        return j2;
    }

    public static synchronized long wallToServerTime(long j) {
        long j2;
        synchronized (ServerClock.class) {
            if (serverTimeMs == 0) {
                j2 = j;
            } else {
                j2 = (j - wallBaseMs) + serverTimeMs;
            }
        }
        return j2;
    }
}
