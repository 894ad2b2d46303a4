/*
 * Stand-in for the Baidu platform server (not reachable here): the handler of one act.
 */
package standin.server;

import org.json.JSONObject;

/**
 * Answers one act. {@code session} is null when the request came without a session
 * (a plain packet with a zero session id); {@code body} is empty when the packet had no payload.
 * The answer is the JSON the SDK reads: "ResultCode" (required), "Result", request fields.
 */
public interface Act {
    JSONObject answer(Request request, JSONObject body) throws Exception;

    /** What the server knows about the request being answered. */
    class Request {
        public final int act;
        public final int appId;
        public final int encryptType;
        public final com.sun.net.httpserver.Headers headers;
        /** The request's session (null without one); the session act sets it to the new session. */
        public ServerSession session;

        Request(int act, int appId, int encryptType, com.sun.net.httpserver.Headers headers, ServerSession session) {
            this.act = act;
            this.appId = appId;
            this.encryptType = encryptType;
            this.headers = headers;
            this.session = session;
        }
    }
}
