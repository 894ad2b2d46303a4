/*
 * Holds the session id and the AES session key as byte arrays. Both are null until set, and the
 * getters return the stored arrays themselves.
 */
package com.baidu.platformsdk.protocol;

public class SessionData {
    private byte[] sessionId = null;
    private byte[] sessionKey = null;

    public byte[] getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    public byte[] getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }
}
