package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the app's own ad file server: /adfiles/PATH serves folder/PATH (the position zips, the ad
 * images and material); /manager/api.php/v4/get_and_logo_list answers the icon library made from
 * folder/icons/*.png (appKey = the file name, updatetime = its modification time) with folder/icons.zip as
 * the zip of all icons. Tests and the start put their files into the folder.
 */
public class AdFileServer implements HttpHandler {

    public static File folder = new File("target/adfiles");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/manager/")) {
            send(exchange, 200, new Gson().toJson(iconLibrary()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path.substring("/adfiles/".length()));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> iconLibrary() {
        List<Map<String, String>> icons = new ArrayList<>();
        File[] files = new File(folder, "icons").listFiles((dir, name) -> name.endsWith(".png"));
        for (File file : files == null ? new File[0] : files) {
            Map<String, String> icon = new LinkedHashMap<>();
            icon.put("appKey", file.getName().substring(0, file.getName().length() - 4));
            icon.put("logo", "icons/" + file.getName());
            icon.put("updatetime", "" + file.lastModified() / 1000);
            icons.add(icon);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("iconBeen", icons);
        data.put("logozip", "icons.zip");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", icons.isEmpty() ? "0" : "1");
        answer.put("data", List.of(data));
        return answer;
    }

    private static void send(HttpExchange exchange, int code, byte[] out) throws IOException {
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
