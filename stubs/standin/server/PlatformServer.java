/*
 * Stand-in for the Baidu platform server (account, payment and operations servers, not reachable
 * here): an HTTP server on 127.0.0.1 that reads the packets protocol/ProtocolRequest writes and
 * answers in the form it reads. State is kept in memory.
 */
package standin.server;

import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request packet (POST body): 64-byte header (session id 0..31, version 32, encrypt type 34, act 35 LE,
 * checksum offset 37, 4 md5-hex chars 38..41, app id 42 LE) then the payload (raw, gzip or AES with
 * the session key). Answer: Base64 of a 32-byte header (encrypt type 0, status 3..6 LE, checksum
 * offset 7, 4 md5-hex chars 8..11) then the payload. Status 2 = unknown session, 1 = bad packet.
 * Answers go AES-encrypted with the session key whenever the request has (or opened) a session.
 */
public class PlatformServer {
    public static final String PATH = "/sdk";
    public static final int STATUS_BAD_PACKET = 1;
    public static final int STATUS_SESSION_INVALID = 2;

    private final HttpServer http;
    private final ExecutorService executor;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Act> acts = new ConcurrentHashMap<Integer, Act>();
    private final Map<String, ServerSession> sessions = new ConcurrentHashMap<String, ServerSession>();
    /** Session, basic config, error table, keep-alive, pay-channel config, announcements, activity config. */
    public final ConfigActs config;
    /** Third-party channel orders, the WAP pay page, the bills. */
    public final ChannelPayActs channelPay;
    /** Login configuration asked for at init (act 0). */
    public final LoginConfigAct loginConfig;
    /** Accounts, logins, SMS codes, guest upgrades, binding (AccountActs' act table). */
    public final AccountActs accounts = new AccountActs(this);
    /** Balances, pay password, bean/Kubi payments, voucher orders, order status (PayActs' act table). */
    public final PayActs pay = new PayActs(this);
    /** Bind-phone codes and checks, change password, real name, files (UpgradeActs). */
    public final UpgradeActs upgrade;
    /** The operations layer's requests (com.bridetra.platform) and the game files it downloads. */
    public final OperationsHandler operations = new OperationsHandler();
    /** Game, mobile, credit and debit card channels and the card bank. */
    public final CardPayActs cards;

    public PlatformServer() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(512, random);
            keyPair = kpg.generateKeyPair();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handlePacket(exchange);
            }
        });
        config = new ConfigActs(this);
        channelPay = new ChannelPayActs(this);
        loginConfig = new LoginConfigAct(this);
        upgrade = new UpgradeActs(this);
        http.createContext(OperationsHandler.PATH, operations);
        cards = new CardPayActs(this);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** URL of the packet endpoint (what SdkConfig's URLs are set to). */
    public String getUrl() {
        return getBaseUrl() + PATH;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Hex modulus of the server's RSA public key (exponent 0x10001), for ModulusStorage. */
    public String getModulusHex() {
        return ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16).toUpperCase();
    }

    /** Adds or replaces the handler of an act. */
    public void register(int act, Act handler) {
        acts.put(act, handler);
    }

    /** Adds a plain HTTP handler at another path (for transports other than the packet protocol). */
    public void addContext(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public ServerSession getSession(String id) {
        return sessions.get(id);
    }

    public int getSessionCount() {
        return sessions.size();
    }

    /** Forgets every session: the next request with a session id is answered with status 2. */
    public void expireSessions() {
        sessions.clear();
    }

    /** Opens a session with the AES key the client sent RSA-encrypted with the server's public key. */
    ServerSession openSession(byte[] encryptedKey, String appKey, int appId) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        int block = (((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        for (int i = 0; i + block <= encryptedKey.length; i += block) {
            key.write(rsa.doFinal(encryptedKey, i, block));
        }
        byte[] aesKey = key.toByteArray();
        if (aesKey.length != 16 && aesKey.length != 24 && aesKey.length != 32) {
            throw new IllegalArgumentException("bad session key");
        }
        byte[] idBytes = new byte[16];
        random.nextBytes(idBytes);
        String id = String.format("%032x", new BigInteger(1, idBytes));
        ServerSession s = new ServerSession(id, aesKey, appKey, appId);
        sessions.put(id, s);
        return s;
    }

    private void handlePacket(HttpExchange exchange) throws IOException {
        byte[] packet = readAll(exchange.getRequestBody());
        byte[] reply;
        try {
            reply = answerPacket(exchange, packet);
        } catch (Exception e) {
            e.printStackTrace();
            reply = statusPacket(STATUS_BAD_PACKET);
        }
        byte[] body = Base64.getEncoder().encode(reply);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] answerPacket(HttpExchange exchange, byte[] packet) throws Exception {
        if (packet.length < 64) {
            return statusPacket(STATUS_BAD_PACKET);
        }
        String sessionId = null;
        for (int i = 0; i < 32; i++) {
            if (packet[i] != 0) {
                sessionId = new String(packet, 0, 32, "utf-8");
                break;
            }
        }
        int encryptType = packet[34];
        int act = (packet[35] & 0xff) | ((packet[36] & 0xff) << 8);
        int offset = packet[37];
        String check = new String(packet, 38, 4, "utf-8");
        int appId = (packet[42] & 0xff) | ((packet[43] & 0xff) << 8) | ((packet[44] & 0xff) << 16) | ((packet[45] & 0xff) << 24);
        ServerSession session = null;
        if (sessionId != null) {
            session = sessions.get(sessionId);
            if (session == null) {
                return statusPacket(STATUS_SESSION_INVALID);
            }
            session.lastSeen = System.currentTimeMillis();
        } else if (encryptType == ProtocolRequest.ENCRYPT_AES) {
            return statusPacket(STATUS_SESSION_INVALID);
        }
        byte[] payload = Arrays.copyOfRange(packet, 64, packet.length);
        JSONObject body = new JSONObject();
        if (payload.length > 0) {
            String md5 = md5Hex(payload);
            if (offset < 0 || offset + 4 > md5.length() || !md5.substring(offset, offset + 4).equalsIgnoreCase(check)) {
                return statusPacket(STATUS_BAD_PACKET);
            }
            byte[] plain;
            if (encryptType == ProtocolRequest.ENCRYPT_RAW) {
                plain = payload;
            } else if (encryptType == ProtocolRequest.ENCRYPT_GZIP) {
                plain = gunzip(payload);
            } else if (encryptType == ProtocolRequest.ENCRYPT_AES) {
                plain = aes(Cipher.DECRYPT_MODE, session.key, payload);
            } else {
                return statusPacket(STATUS_BAD_PACKET);
            }
            body = new JSONObject(new String(plain, "utf-8"));
        }
        Act.Request request = new Act.Request(act, appId, encryptType, exchange.getRequestHeaders(), session);
        Act handler = acts.get(act);
        JSONObject answer;
        if (handler == null) {
            answer = new JSONObject().put("ResultCode", 1).put("Result", "unknown act " + act);
        } else {
            answer = handler.answer(request, body);
        }
        return answerPacket(answer, request.session, encryptType);
    }

    private byte[] answerPacket(JSONObject answer, ServerSession session, int requestType) throws Exception {
        byte[] plain = answer.toString().getBytes("utf-8");
        int type;
        byte[] payload;
        if (session != null) {
            type = ProtocolRequest.ENCRYPT_AES;
            payload = aes(Cipher.ENCRYPT_MODE, session.key, plain);
        } else if (requestType == ProtocolRequest.ENCRYPT_GZIP) {
            type = ProtocolRequest.ENCRYPT_GZIP;
            payload = gzip(plain);
        } else {
            type = ProtocolRequest.ENCRYPT_RAW;
            payload = plain;
        }
        int offset = random.nextInt(29);
        byte[] out = new byte[32 + payload.length];
        out[0] = (byte) type;
        out[7] = (byte) offset;
        System.arraycopy(md5Hex(payload).substring(offset, offset + 4).getBytes("utf-8"), 0, out, 8, 4);
        System.arraycopy(payload, 0, out, 32, payload.length);
        return out;
    }

    private static byte[] statusPacket(int status) {
        byte[] out = new byte[32];
        out[3] = (byte) status;
        out[4] = (byte) (status >> 8);
        out[5] = (byte) (status >> 16);
        out[6] = (byte) (status >> 24);
        return out;
    }

    static String md5Hex(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        return cipher.doFinal(data);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    static byte[] readAll(InputStream in) throws IOException {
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
