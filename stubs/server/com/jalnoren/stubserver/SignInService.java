package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sign-in service (account and parent centre), under /user: it answers from what
 * it holds. exchange {"cdkey"}: a held code succeeds once (the signed-in user becomes a member) and
 * goes into the log; any other fails. exchange_log: the exchanges so far. info {"phone"}: signs that
 * phone in and answers its user (an empty phone fails). contacts: the contacts it holds. Codes and
 * contacts are what a test puts in.
 */
public class SignInService implements HttpHandler {

    public static final Set<String> codes = Collections.synchronizedSet(new HashSet<>());
    public static final List<Map<String, String>> contacts = Collections.synchronizedList(new ArrayList<>());

    private final List<Map<String, String>> exchangeLog = new ArrayList<>();
    private final Set<String> members = new HashSet<>();
    private String signedIn;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            request = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        String answer;
        if (path.endsWith("/exchange")) {
            String code = request == null || !request.has("cdkey") ? "" : request.get("cdkey").getAsString();
            if (codes.remove(code)) {
                String info = "会员兑换成功（" + code + "）";
                exchangeLog.add(0, Map.of("info", info, "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                if (signedIn != null) {
                    members.add(signedIn);
                }
                answer = ok(List.of(Map.of("info", info)));
            } else {
                answer = fail("兑换码无效或已使用");
            }
        } else if (path.endsWith("/exchange_log")) {
            answer = ok(exchangeLog);
        } else if (path.endsWith("/info")) {
            String phone = request == null || !request.has("phone") ? "" : request.get("phone").getAsString();
            if (phone.isEmpty()) {
                answer = fail("未登录");
            } else {
                signedIn = phone;
                Map<String, Object> user = new HashMap<>();
                user.put("phone", phone);
                user.put("isVip", members.contains(phone));
                answer = ok(List.of(Map.of("user_info", user)));
            }
        } else if (path.endsWith("/contacts")) {
            answer = ok(new ArrayList<>(contacts));
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String ok(Object data) {
        return new Gson().toJson(Map.of("status", "1", "info", "", "data", data));
    }

    private static String fail(String info) {
        return new Gson().toJson(Map.of("status", "0", "info", info));
    }
}
