package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the sign-in and billing service of the SDK plugin framework (com.elravik; host
 * pay.elravik.com, not rebuilt). Login accepts any non-empty name and password and answers the name as
 * "ext"; logout succeeds; an order gets a new id; paying a known order answers "not paid" unless a
 * test's own call to setPaid(true) says otherwise.
 */
public class ElravikService implements HttpHandler {

    private static volatile boolean paid;
    private final Set<String> orders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextOrder = new AtomicInteger(1000);

    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = new HashMap<>();
        if (path.endsWith("/User/login/")) {
            boolean ok = !form.getOrDefault("username", "").isEmpty() && !form.getOrDefault("password", "").isEmpty();
            answer.put("status", ok ? "ok" : "fail");
            answer.put("ext", ok ? form.get("username") : "");
        } else if (path.endsWith("/User/logout/")) {
            answer.put("errMsg", "success");
        } else if (path.endsWith("/Order/getOrderId/")) {
            String id = String.valueOf(nextOrder.incrementAndGet());
            orders.add(id);
            answer.put("status", "ok");
            answer.put("data", Map.of("order_id", id));
        } else if (path.endsWith("/Order/pay/")) {
            answer.put("errMsg", !orders.contains(form.get("order_id")) ? "no such order" : paid ? "success" : "not paid");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
