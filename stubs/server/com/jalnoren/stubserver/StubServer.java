package com.jalnoren.stubserver;

import com.jalnoren.utils.UrlUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the app's servers (the real ones can't be had here), for the start command and the
 * tests: one HTTP server on 127.0.0.1 and a free port; the app reaches it through its own setting,
 * UrlUtil.SERVER_PROPERTY, which start() points here. Each area's endpoints are registered below.
 */
public class StubServer {

    private static HttpServer server;

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/bralatec/upload", new UploadServer());
            server.createContext("/pay.elravik.com/", new ElravikService());
            server.createContext("/user", new SignInService());
            server.createContext("/aiolos", new AiolosServer());
            server.createContext("/switch.kidsapp.example", new AiolosServer());
            server.createContext("/pay/", new BillingService());
            server.createContext("/pay.example/", new BillingService());
            AdServer ads = new AdServer();
            server.createContext("/ad/", ads);
            server.createContext("/adimg/", ads);
            AdFileServer files = new AdFileServer();
            server.createContext("/adfiles/", files);
            server.createContext("/manager/api.php/v4/get_and_logo_list", files);
            server.createContext("/manager/api.php/v4/get_force_update", new UpdateServer());
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(UrlUtil.SERVER_PROPERTY, url);
        return url;
    }

    /** The fields of a query or form body ("a=1&b=x%20y"); a field without "=" has the value "". */
    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
