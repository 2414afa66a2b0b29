package com.jalnoren.stubserver;

import com.jalnoren.aiolos.system.EncryptedConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the analytics (Aiolos) servers: /aiolos/time answers the time; /aiolos/upload
 * (batched events) and /aiolos/report (one-time activation) decode the "data" form field
 * (Base64 of gzip of the AES text, keyed with the app's upload key), keep the JSON and answer
 * status "1" when it carries a device id; the switch host answers the switches it holds for the
 * app key asked for ("0" for all when it holds none).
 */
public class AiolosServer implements HttpHandler {

    public static final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> switches = new ConcurrentHashMap<>();

    /** Switches answered for an app key: status (page tracking), crash_switch, anrSwitch, app_collect; "1" is on. */
    public static void setSwitches(String appKey, JSONObject values) {
        switches.put(appKey, values);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            String data = StubServer.params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("data");
            if (path.endsWith("/time")) {
                answer = new JSONObject().put("status", "1").put("time", System.currentTimeMillis()).toString();
            } else if (path.startsWith("/switch.")) {
                JSONObject held = switches.get(new JSONObject(gunzip(data)).optString("app_key"));
                answer = held != null ? held.toString() : new JSONObject().put("status", "0").toString();
            } else {
                JSONObject sent = new JSONObject(decrypt(gunzip(data)));
                boolean accepted = !sent.optString("did").isEmpty();
                if (accepted) {
                    (path.endsWith("/report") ? reports : uploads).add(sent);
                }
                answer = new JSONObject().put("status", accepted ? "1" : "0").toString();
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String gunzip(String base64) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String decrypt(String base64) throws Exception {
        byte[] key = Arrays.copyOf(EncryptedConfig.decrypt().getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
