/*
 * Stand-in for the token and tracking backend of com.mobile.sdk (AppConstants.apiHost): a small HTTP
 * server on 127.0.0.1 with an ephemeral port, reached through the "sdk.apiHost" system property.
 * getconf answers its clock offset, getToken checks the app signature (MD5 of package name, client
 * secret and the hour timestamp) against its own clock, performtrackingfromreferrer accepts only the
 * tokens it issued and records what it receives; errors are JSON {"message","code"} (418: bad token).
 */
package com.mobile.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkBackendStandIn {

    private static SdkBackendStandIn instance;

    /** client secret of each application the backend knows */
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** seconds the backend clock is ahead of this machine */
    private final long clockOffset;
    /** issued tokens and their package */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final AtomicInteger tokensIssued = new AtomicInteger();
    /** path parameters of each tracking request received */
    public final BlockingQueue<Map<String, String>> tracked = new LinkedBlockingQueue<>();

    /** Starts the backend once per class loader and points the SDK at it (before AppConstants loads). */
    public static synchronized SdkBackendStandIn get(String packageName, String clientSecret) throws IOException {
        if (instance == null) {
            instance = new SdkBackendStandIn(3 * 3600 + 1234);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/Services/Rest/server/service/", instance::handle);
            server.start();
            System.setProperty("sdk.apiHost", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        instance.secrets.put(packageName, clientSecret);
        return instance;
    }

    private SdkBackendStandIn(long clockOffset) {
        this.clockOffset = clockOffset;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /Services/Rest/server/service/{service}/method/{method}/{key}/{value}...
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Map<String, String> params = new HashMap<>();
        for (int i = 8; i + 1 < parts.length; i += 2) {
            params.put(parts[i], parts[i + 1]);
        }
        String method = parts.length > 7 ? parts[7] : "";
        long now = System.currentTimeMillis() / 1000 + clockOffset;
        try {
            if (method.equals("getconf")) {
                long diff = now - Long.parseLong(params.get("timestamp"));
                reply(exchange, 200, "application/json", "{\"diff\":" + diff + "}");
            } else if (method.equals("getToken")) {
                String pkg = params.get("packageName");
                long time = Long.parseLong(params.get("timestamp"));
                long hour = now - now % 3600;
                String secret = secrets.get(pkg);
                if (secret == null || (time != hour && time != hour - 3600)
                        || !md5(pkg + secret + time).equals(params.get("appSign"))) {
                    error(exchange, 401, "Invalid application signature");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, pkg);
                tokensIssued.incrementAndGet();
                reply(exchange, 200, "text/plain", token);
            } else if (method.equals("performtrackingfromreferrer")) {
                String token = params.get("token");
                if (token == null || !tokens.containsKey(token) || !tokens.get(token).equals(params.get("packageName"))) {
                    error(exchange, 418, "Invalid token");
                    return;
                }
                // the referrer comes form-encoded inside its path segment
                params.put("referrer", URLDecoder.decode(params.get("referrer"), "UTF-8"));
                tracked.add(params);
                reply(exchange, 200, "text/plain", "true");
            } else {
                error(exchange, 404, "Unknown method " + method);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "Bad request: " + e);
        }
    }

    private static String md5(String input) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        reply(exchange, code, "application/json", "{\"message\":\"" + message.replace("\"", "'") + "\",\"code\":" + code + "}");
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
