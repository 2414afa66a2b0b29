package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement of the app update service (/manager/api.php/v4/get_force_update): answers from the update
 * information it is given per app key (tests and the start put it in `updates`: "versionCode", the
 * latest version, and "isForce", "appUrl", "image", "imageUpdateTime"). A request (form fields platform,
 * app_key, version, channel) from an app whose version is older gets that update; any other known or
 * unknown app gets no data; a request without platform "2" or app_key gets status "0".
 */
public class UpdateServer implements HttpHandler {

    public static final Map<String, Map<String, Object>> updates = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> update = updates.get(form.getOrDefault("app_key", ""));
        if (!"2".equals(form.get("platform")) || !form.containsKey("app_key")) {
            answer.put("status", "0");
        } else if (update != null && parse(form.get("version")) < ((Number) update.get("versionCode")).intValue()) {
            Map<String, Object> data = new LinkedHashMap<>(update);
            data.remove("versionCode");
            data.put("isUpdate", true);
            answer.put("status", "1");
            answer.put("data", List.of(data));
        } else {
            answer.put("status", "1");
            answer.put("data", List.of());
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static int parse(String version) {
        try {
            return Integer.parseInt(version);
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }
}
