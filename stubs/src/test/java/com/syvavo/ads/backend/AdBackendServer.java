package com.syvavo.ads.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ads SDK's backend (not rebuilt): a JDK HttpServer on 127.0.0.1 with an
 * ephemeral port, reached through the system property "syvavo.ads.backend". It answers
 * request-token (checking the SDK's signature), the user tag, visibility and info inserts (checking
 * the token), the ad feed per zone from feed.json, get-config with the URL of the config.xml it
 * serves, and images, all from a data folder. Every request is kept in {@link #requests}.
 */
public class AdBackendServer {

	/** The SDK's static token, part of the signature of a token request. */
	private static final String STATIC_TOKEN = "YOUR_STATIC_TOKEN";

	/** Each request, oldest first: the path, then its form fields. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final HttpServer server;
	private final File dataDir;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	public AdBackendServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Scheme and host to give the SDK. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The values of one field over all requests to a path ending in the given name. */
	public List<String> fieldValues(String path, String field) {
		List<String> values = new ArrayList<String>();
		synchronized (requests) {
			for (Map<String, String> request : requests) {
				if (request.get("path").endsWith(path)) {
					values.add(request.get(field));
				}
			}
		}
		return values;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		form.put("path", path);
		requests.add(form);
		byte[] body;
		String type = "text/plain";
		if (path.endsWith("/marketing/request-token/")) {
			body = text(requestToken(form));
		} else if (path.matches(".*/marketing/insert-user-(tag|visibility|info)/")) {
			body = text(tokens.contains(form.get("token")) ? "OK" : "invalid_token");
		} else if (path.endsWith("/feed/ads/")) {
			body = text(feed(form.get("zoneid")));
		} else if (path.endsWith("/feed/get-config/")) {
			body = text(baseUrl() + "/feed/config.xml");
		} else if (new File(dataDir, new File(path).getName()).isFile()) {
			File file = new File(dataDir, new File(path).getName());
			body = Files.readAllBytes(file.toPath());
			type = file.getName().endsWith(".png") ? "image/png" : "text/xml";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String requestToken(Map<String, String> form) {
		String expected = sha1Hex(form.get("api_key") + STATIC_TOKEN + form.get("userKey"));
		if (!expected.equals(form.get("sign"))) {
			return "invalid_credentials";
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}

	/** The ads of a zone in feed.json, which holds one feed answer per zone id. */
	private String feed(String zoneId) throws IOException {
		try {
			JSONObject zone = new JSONObject(read("feed.json").replace("{base}", baseUrl())).optJSONObject(zoneId);
			return zone != null ? zone.toString() : "{\"ads\":[]}";
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String sha1Hex(String input) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
