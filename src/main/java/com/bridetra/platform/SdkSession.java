package com.bridetra.platform;

/**
 * 当前容器页面的消息
 */
public final class SdkSession {
    private static SdkMessage message;

    public static synchronized void setMessage(SdkMessage m) {
        message = m;
    }

    public static synchronized SdkMessage getMessage() {
        return message;
    }
}
