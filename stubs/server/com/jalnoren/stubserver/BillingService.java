package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing side of VIP pay and the rest timer (not rebuilt): /pay/vip_info answers the
 * VIP services it holds, and a POST to the pay host (pay.example, the rest list) answers the rest items
 * it holds. Both lists are empty unless a test puts something in.
 */
public class BillingService implements HttpHandler {

    public static final List<Map<String, String>> vipServices = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> rests = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        List<Map<String, String>> data;
        if (path.equals("/pay/vip_info")) {
            data = vipServices;
        } else if (path.startsWith("/pay.example/") && "POST".equals(exchange.getRequestMethod())) {
            data = rests;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes;
        synchronized (data) {
            bytes = new Gson().toJson(Map.of("status", "1", "info", "", "data", data)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
