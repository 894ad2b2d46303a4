package com.bridetra.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * 按编号保存调用方的消息，编号随 Intent 传给容器页面
 */
public final class CallbackRegistry {
    private static final Map<Integer, SdkMessage> messages = new HashMap<Integer, SdkMessage>();
    private static int nextId = 1;

    public static synchronized int register(SdkMessage message) {
        int id = nextId++;
        messages.put(id, message);
        return id;
    }

    public static synchronized SdkMessage remove(int id) {
        return messages.remove(id);
    }
}
