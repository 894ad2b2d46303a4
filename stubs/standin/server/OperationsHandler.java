/*
 * Stand-in for the Bridetra operations server (the com.bridetra.platform requests: login state, status / hot
 * games, notices, update check, statistics, upload config) and for the game file host the downloads use.
 * State in memory; a test or the example sets what the server offers (notices, hot games, update, files).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POST {PATH}: a JSON request as RequestBuilder writes it, answered by its "tag" with
 * {"errorcode":int,"errormsg":String,...}; requests without a tag (state reports) are recorded.
 * GET {PATH}/files/NAME: a file added with addFile, with Range support (206).
 */
public class OperationsHandler implements HttpHandler {
    public static final String PATH = "/operations";

    private final Map<String, String> apps = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** every request body, in order */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Range headers of the file requests ("" when none) */
    public final List<String> fileRanges = Collections.synchronizedList(new ArrayList<String>());

    public String operateUrl = "";
    public int downloadFlag = 1;
    public JSONArray errorNotices = new JSONArray();
    public JSONArray actionNotices = new JSONArray();
    public String advType = "0";
    public String hotGameUrl = "";
    public JSONArray banners = new JSONArray();
    public JSONArray recommends = new JSONArray();
    public JSONObject update = new JSONObject();
    public JSONObject uploadConfig = new JSONObject();
    public JSONArray logos = new JSONArray();

    public synchronized void registerApp(String appId, String appKey) {
        apps.put(appId, appKey);
    }

    public synchronized void addFile(String name, byte[] data) {
        files.put(name, data);
    }

    public synchronized String sessionUser(String sessionId) {
        return sessions.get(sessionId);
    }

    /** the recorded requests with this tag (state reports: tag "") */
    public List<JSONObject> requestsWithTag(String tag) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (requests) {
            for (JSONObject r : requests) {
                if (tag.equals(r.optString("tag"))) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith(PATH + "/files/")) {
                serveFile(ex, path.substring((PATH + "/files/").length()));
                return;
            }
            JSONObject request = new JSONObject(new String(readAll(ex.getRequestBody()), "UTF-8"));
            requests.add(request);
            byte[] out = answer(request).toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
            ex.getResponseBody().write(out);
        } catch (JSONException e) {
            ex.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
        } finally {
            ex.close();
        }
    }

    private static JSONObject reply(int code, String msg) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("errorcode", code);
        r.put("errormsg", msg);
        return r;
    }

    synchronized JSONObject answer(JSONObject q) throws JSONException {
        String tag = q.optString("tag");
        if (tag.length() == 0) {
            // 状态上报（退出 1004 等）
            return q.has("state_code") ? reply(0, "") : reply(1002, "unknown request");
        }
        String appKey = apps.get(q.optString("appid"));
        if (appKey == null || !appKey.equals(q.optString("appkey"))) {
            return reply(1001, "app not registered");
        }
        JSONObject r = reply(0, "");
        if ("600".equals(tag)) {
            if (q.optString("userid").length() == 0) {
                return reply(1003, "user not logged in");
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, q.optString("userid"));
            r.put("sessionid", session);
            r.put("dkuserid", "dk" + q.optString("userid"));
            r.put("operateUrl", operateUrl);
            r.put("download_flag", downloadFlag);
            r.put("screen_landscape_flag", "0".equals(q.optString("screen_orient")) ? 1 : 0);
        } else if ("601".equals(tag)) {
            r.put("adv_type", advType);
            r.put("hotgame_url", hotGameUrl);
            r.put("banner", banners);
            r.put("recommend", recommends);
        } else if ("110".equals(tag)) {
            r.put("errornotice", errorNotices);
            r.put("actionnotice", actionNotices);
        } else if ("112".equals(tag)) {
            JSONArray names = update.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                r.put(names.getString(i), update.get(names.getString(i)));
            }
            if (!update.has("update")) {
                r.put("update", 0);
            }
        } else if ("604".equals(tag)) {
            JSONArray names = uploadConfig.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                r.put(names.getString(i), uploadConfig.get(names.getString(i)));
            }
        } else if ("43".equals(tag)) {
            r.put("logolist", logos);
        } else if (!"104".equals(tag) && !"605".equals(tag)) {
            return reply(1002, "unknown tag " + tag);
        }
        return r;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        fileRanges.add(range == null ? "" : range);
        if (data == null) {
            ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            return;
        }
        int start = 0;
        if (range != null && range.startsWith("bytes=")) {
            start = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (start > data.length) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(start > 0 ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK, data.length - start);
        OutputStream out = ex.getResponseBody();
        out.write(data, start, data.length - start);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
