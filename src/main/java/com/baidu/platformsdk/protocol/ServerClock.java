/*
 * Tracks server time by pairing a server timestamp with the device's elapsed-realtime and
 * wall-clock readings taken at the same moment, then projects later times from those anchors.
 * Until setServerTime stores a nonzero value, every conversion falls back to the device clock.
 */
package com.baidu.platformsdk.protocol;

import android.os.SystemClock;

public class ServerClock {
    private static long wallBaseMs;
    private static long serverTimeMs = 0;
    private static long elapsedBaseMs = 0;

    private ServerClock() {
    }

    public static synchronized void setServerTime(long serverTime) {
        synchronized (ServerClock.class) {
            serverTimeMs = serverTime;
            elapsedBaseMs = SystemClock.elapsedRealtime();
            wallBaseMs = System.currentTimeMillis();
        }
    }

    public static synchronized long getCurrentTime() {
        long currentTime;
        synchronized (ServerClock.class) {
            if (serverTimeMs == 0) {
                currentTime = System.currentTimeMillis();
            } else {
                // Example: set to 1000000 when elapsed time was 5000, then at elapsed 8000 this
                // returns 1003000. Elapsed time does not change when the device clock is changed.
                currentTime = (SystemClock.elapsedRealtime() - elapsedBaseMs) + serverTimeMs;
            }
        }
        return currentTime;
    }

    public static synchronized long elapsedToServerTime(long elapsedRealtime) {
        long serverTime;
        synchronized (ServerClock.class) {
            if (serverTimeMs == 0) {
                serverTime = (elapsedRealtime - SystemClock.elapsedRealtime()) + System.currentTimeMillis();
            } else {
                serverTime = (elapsedRealtime - elapsedBaseMs) + serverTimeMs;
            }
        }
        return serverTime;
    }

    public static synchronized long wallToServerTime(long wallTime) {
        long serverTime;
        synchronized (ServerClock.class) {
            if (serverTimeMs == 0) {
                serverTime = wallTime;
            } else {
                serverTime = (wallTime - wallBaseMs) + serverTimeMs;
            }
        }
        return serverTime;
    }
}
