/*
 * Stand-in for the game's servers (sign-in, constants, logs, channels, OTP, push, forum, profile,
 * custom shop, rewards, ads): one small HTTP server on a loopback port with in-memory state. Each
 * area of the SDK adds its routes in its own class; every answer is computed from the requests
 * the server got. The SDK reaches it only through URLs (Configuration.setGMC2Url).
 */
package stubs.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    /** One request as the server got it. */
    public static class Request {
        public final String method;
        public final String path;
        /** Query and form parameters, decoded. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;
        /** The caller's IP address. */
        public final String remoteAddress;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            path = exchange.getRequestURI().getPath();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(";", v)));
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) parse(body);
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** A parameter, or the field of the same name in a JSON body. */
        public String param(String key) {
            if (params.containsKey(key)) return params.get(key);
            try {
                org.json.JSONObject json = new org.json.JSONObject(body);
                return json.has(key) ? json.get(key).toString() : null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** Answers one path; the returned text is the body of a 200 answer, a thrown error gives 500. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    private final HttpServer http;
    /** The constants that the GMC2 URL answers with: each area adds the URLs of its routes. */
    public final Map<String, String> constants = new LinkedHashMap<>();
    /** The players that sign-in issued, by player ID; other areas add their own fields to each. */
    public final Map<String, org.json.JSONObject> players = new java.util.concurrent.ConcurrentHashMap<>();
    /** The game log records that the log URL took, oldest first. */
    public final List<org.json.JSONObject> logs = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Every request the server got, oldest first. */
    public final List<Request> requests = new ArrayList<>();

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    /** Starts a server on a free loopback port with every area's routes. */
    public static GameServer start() throws IOException {
        GameServer server = new GameServer();
        CoreRoutes.register(server);
        SessionRoutes.register(server);
        ChannelRoutes.register(server);
        ViewRoutes.register(server);
        PushRoutes.register(server);
        ForumRoutes.register(server);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route: path is a prefix, as HttpServer contexts are. */
    public void route(String path, Handler handler) {
        http.createContext(path, exchange -> {
            int status = 200;
            String answer;
            try {
                Request request = new Request(exchange);
                synchronized (requests) {
                    requests.add(request);
                }
                answer = handler.handle(request);
            } catch (Exception e) {
                status = 500;
                answer = String.valueOf(e.getMessage());
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
