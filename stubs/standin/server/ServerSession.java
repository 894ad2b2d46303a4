/*
 * Stand-in for the Baidu platform server (not reachable here): one client session of PlatformServer.
 */
package standin.server;

import java.util.HashMap;
import java.util.Map;

/**
 * A session opened by the session act: its id, its AES key, the app it belongs to.
 * Acts of other areas keep their per-session state (logged-in user, ...) in {@link #data}.
 */
public class ServerSession {
    public final String id;
    public final byte[] key;
    public final String appKey;
    public final int appId;
    public final Map<String, Object> data = new HashMap<String, Object>();
    public volatile long lastSeen = System.currentTimeMillis();
    public volatile int keepAlives;

    ServerSession(String id, byte[] key, String appKey, int appId) {
        this.id = id;
        this.key = key;
        this.appKey = appKey;
        this.appId = appId;
    }
}
