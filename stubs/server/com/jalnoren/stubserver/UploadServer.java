package com.jalnoren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement of the chunked uploader's server (com.bralatec.upload, UploadConstants.UPLOAD_URL):
 * POST file_id/start/end with the bytes stores that range; POST range_finished=true/file_id joins the
 * stored ranges (they must cover the file from 0 without a gap) and answers the joined file's MD5;
 * GET file_id answers the MD5 of the file joined last.
 */
public class UploadServer implements HttpHandler {

    private final Map<String, TreeMap<Long, byte[]>> ranges = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(StubServer.params(new String(body, StandardCharsets.UTF_8)));
        }
        String id = params.get("file_id");
        String answer;
        if (id == null) {
            answer = error("E00001");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            answer = files.containsKey(id) ? ok(files.get(id)) : error("E00002");
        } else if ("true".equals(params.get("range_finished"))) {
            answer = join(id);
        } else {
            long start = Long.parseLong(params.get("start"));
            if (Long.parseLong(params.get("end")) - start + 1 != body.length) {
                answer = error("E00003");
            } else {
                ranges.computeIfAbsent(id, k -> new TreeMap<>()).put(start, body);
                answer = "{\"error_code\":\"A00000\"}";
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String join(String id) {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (Map.Entry<Long, byte[]> range : ranges.getOrDefault(id, new TreeMap<>()).entrySet()) {
            if (range.getKey() != file.size()) {
                return error("E00004");
            }
            file.writeBytes(range.getValue());
        }
        files.put(id, file.toByteArray());
        return ok(file.toByteArray());
    }

    private static String ok(byte[] file) {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
                md5.append(String.format("%02x", b));
            }
            return "{\"error_code\":\"A00000\",\"md5\":\"" + md5 + "\"}";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String code) {
        return "{\"error_code\":\"" + code + "\"}";
    }
}
