package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the ad service (not rebuilt), in the encodings the app decrypts:
 * /ad/pubkey its RSA public key; /ad/token takes the device id (AES) and the AES key (RSA, this
 * server's key), keeps the client's public key and answers a token; /ad/list checks the token (RSA
 * by this server's key over RSA by the client's key) and answers the cross-promotion list AES-encrypted
 * with the request's key ("1008" for a token it does not hold); /ad/switch the ad switches;
 * /ad/config each ad position's platforms ("type:format", ids made from the request); /adimg/NAME_WxH.png
 * an image of that size for the ad SDK stand-ins. Tests set the public fields and call expireTokens().
 */
public class AdServer implements HttpHandler {

    /** Banner (position "17") and open-screen (position "1") platforms, in order of preference. */
    public static String bannerAds = "13:5,2:5,15:5";
    public static String openScreenAds = "2:5";
    /** When set, /ad/config answers HTTP 500. */
    public static boolean configDown;
    /** When set, /ad/pubkey answers status "0". */
    public static boolean pubKeyRefused;
    public static final Map<String, String> switches = new LinkedHashMap<>();
    /** The cross-promotion list (JsonInfoBean entries) answered to a valid token. */
    public static final List<Map<String, String>> adList = new ArrayList<>();
    /** Requests seen, by path, e.g. "/ad/token". */
    public static final List<String> requests = new ArrayList<>();

    private static final Pattern IMAGE = Pattern.compile("/adimg/(.+)_(\\d+)x(\\d+)\\.png");
    private static final Map<String, String> tokens = new HashMap<>();

    private final KeyPair keys;
    private final Gson gson = new Gson();

    static {
        resetSwitches();
    }

    public AdServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void resetSwitches() {
        switches.clear();
        for (String name : new String[]{"thirdad_banner_state", "banner_close_state", "thirdad_startup_state", "ad_startup_state",
                "ad_banner_state", "ad_infix_state", "ad_mvpaster_state", "inspire_state", "media_startup_state",
                "media_infix_state", "media_mvre_state", "media_shutdown_state", "media_welcomre_state"}) {
            switches.put(name, "1");
        }
        switches.put("media_welcomre_onlyone", "0");
    }

    /** The server forgets the tokens it gave out: the next list request answers "1008". */
    public static synchronized void expireTokens() {
        tokens.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = StubServer.params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (AdServer.class) {
            requests.add(path);
        }
        Matcher image = IMAGE.matcher(path);
        try {
            if (image.matches()) {
                send(exchange, 200, "image/png", image(image.group(1), Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3))));
            } else if (path.equals("/ad/pubkey") && pubKeyRefused) {
                send(exchange, "{\"status\":\"0\"}");
            } else if (path.equals("/ad/pubkey")) {
                send(exchange, "{\"status\":\"1\",\"data\":{\"pubkey\":\"-----BEGIN PUBLIC KEY-----\\n"
                        + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\\n-----END PUBLIC KEY-----\"}}");
            } else if (path.equals("/ad/token")) {
                String aesKey = rsa(form.get("temp_key"), keys.getPrivate());
                if (aes(Cipher.DECRYPT_MODE, form.get("dsn"), aesKey).isEmpty()) {
                    send(exchange, "{\"status\":\"0\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                synchronized (AdServer.class) {
                    tokens.put(token, form.get("client_pubkey"));
                }
                send(exchange, "{\"status\":\"1\",\"data\":{\"token\":\"" + token + "\"}}");
            } else if (path.equals("/ad/list")) {
                String aesKey = rsa(form.get("key"), keys.getPrivate());
                String list = gson.fromJson(aes(Cipher.DECRYPT_MODE, form.get("data"), aesKey), JsonObject.class).get("list").getAsString();
                JsonObject answer = new JsonObject();
                synchronized (AdServer.class) {
                    boolean known = knownToken(form.get("token"));
                    answer.addProperty("status", known ? "1" : "1008");
                    if (known) {
                        answer.add("data", gson.toJsonTree(adList));
                    }
                }
                System.out.println("AdServer: list " + list + " -> " + answer.get("status"));
                send(exchange, aes(Cipher.ENCRYPT_MODE, answer.toString(), aesKey));
            } else if (path.equals("/ad/switch")) {
                synchronized (AdServer.class) {
                    send(exchange, "{\"status\":\"1\",\"data\":" + gson.toJson(switches) + "}");
                }
            } else if (path.equals("/ad/config") && !configDown) {
                Map<String, List<Map<String, String>>> positions = new HashMap<>();
                positions.put("17", platforms(bannerAds, form, "banner"));
                positions.put("1", platforms(openScreenAds, form, "splash"));
                send(exchange, "{\"status\":\"1\",\"data\":[" + gson.toJson(positions) + "]}");
            } else {
                send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The token is this server's RSA over the client's private-key RSA of a token it gave out. */
    private boolean knownToken(String encrypted) throws Exception {
        String inner = rsa(encrypted, keys.getPrivate());
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            Key client = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(token.getValue())));
            try {
                if (token.getKey().equals(rsa(inner, client))) {
                    return true;
                }
            } catch (Exception ignored) {
                // another client's key
            }
        }
        return false;
    }

    private static List<Map<String, String>> platforms(String ads, Map<String, String> form, String position) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String ad : ads.isEmpty() ? new String[0] : ads.split(",")) {
            String[] typeFormat = ad.split(":");
            Map<String, String> item = new LinkedHashMap<>();
            item.put("advertiserType", typeFormat[0]);
            item.put("adFormat", typeFormat[1]);
            item.put("adAppId", form.get("app_key"));
            item.put("adUnitId", position + "_" + typeFormat[0] + "_" + form.get("channel"));
            list.add(item);
        }
        return list;
    }

    private static String rsa(String data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] in = Base64.getDecoder().decode(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += 128) {
            out.write(cipher.doFinal(in, i, Math.min(128, in.length - i)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String aes(int mode, String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    /** A solid image in a colour of the name, with a lighter band so its shape shows. */
    private static byte[] image(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.min(width, 2000), Math.min(height, 2000), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(color.brighter());
        g.fillRect(0, image.getHeight() / 3, image.getWidth(), image.getHeight() / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
