package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the weather service the clock widget's weather feed calls: a local HTTP server on
 * 127.0.0.1 (ephemeral port) answering GET /current?lat=..&lon=.. with the current conditions of
 * the nearest station in a data file (stubs/weather/stations.txt), as JSON.
 */
public class WeatherServer {
	private final List<String[]> stations = new ArrayList<String[]>();
	private HttpServer server;

	public WeatherServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				stations.add(line.split(";"));
			}
		}
	}

	/** Starts the server; returns the address of its current-conditions page. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/current", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/current";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		double lat = Double.NaN, lon = Double.NaN;
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			try {
				if (kv[0].equals("lat")) lat = Double.parseDouble(kv[1]);
				if (kv[0].equals("lon")) lon = Double.parseDouble(kv[1]);
			} catch (RuntimeException e) {
				// answered as a bad request below
			}
		}
		if (Double.isNaN(lat) || Double.isNaN(lon) || stations.isEmpty()) {
			send(exchange, 400, "{\"error\":\"lat and lon required\"}");
			return;
		}
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] station : stations) {
			double dLat = Double.parseDouble(station[0]) - lat;
			double dLon = Math.abs(Double.parseDouble(station[1]) - lon);
			dLon = Math.min(dLon, 360 - dLon) * Math.cos(Math.toRadians(lat));
			double distance = dLat * dLat + dLon * dLon;
			if (distance < best) {
				best = distance;
				nearest = station;
			}
		}
		int celsius = Integer.parseInt(nearest[3]);
		send(exchange, 200, String.format(Locale.US,
				"{\"conditionText\":\"%s\",\"temperatureCelsius\":%d,\"temperatureFahrenheit\":%d,\"isNight\":%s}",
				nearest[2], celsius, Math.round(celsius * 9 / 5.0 + 32), nearest[4].equals("1")));
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
