package com.miletor.directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the online directions service that GMapV2Direction asks (an XML directions API).
 * It runs on 127.0.0.1 (a free port) and answers GET ?origin=lat,lng&destination=lat,lng&mode=m
 * with a straight route from origin to destination in STEPS equal steps:
 * DirectionsResponse/status, route/leg/step/start_location|end_location/lat|lng.
 * A missing or malformed point, or an unknown mode, gets status INVALID_REQUEST and no route.
 * Point the app at it with the system property "sq.directions.url" = getUrl().
 */
public class DirectionsServer {

	public static final int STEPS = 8;
	private static final String PATH = "/directions/xml";
	private final HttpServer server;

	public DirectionsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, this::answer);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		double[] from = parsePoint(query.get("origin"));
		double[] to = parsePoint(query.get("destination"));
		String mode = query.get("mode");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
		if (from == null || to == null || !("driving".equals(mode) || "walking".equals(mode) || "bicycling".equals(mode))) {
			xml.append("<status>INVALID_REQUEST</status>\n");
		} else {
			xml.append("<status>OK</status>\n<route>\n<leg>\n");
			// Every route here is a straight line cut into STEPS equal steps, with no distance,
			// duration or polyline, unlike the real directions service, whose steps follow roads.
			for (int i = 0; i < STEPS; i++) {
				xml.append("<step>");
				location(xml, "start_location", from, to, (double) i / STEPS);
				location(xml, "end_location", from, to, (double) (i + 1) / STEPS);
				xml.append("<travel_mode>").append(mode.toUpperCase(Locale.ENGLISH)).append("</travel_mode></step>\n");
			}
			xml.append("</leg>\n</route>\n");
		}
		xml.append("</DirectionsResponse>\n");
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void location(StringBuilder xml, String tag, double[] from, double[] to, double f) {
		xml.append('<').append(tag).append("><lat>").append(from[0] + (to[0] - from[0]) * f)
				.append("</lat><lng>").append(from[1] + (to[1] - from[1]) * f)
				.append("</lng></").append(tag).append('>');
	}

	/** "lat,lng" with lat in -90..90 and lng in -180..180, else null. */
	private static double[] parsePoint(String s) {
		try {
			String[] parts = s.split(",");
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			if (parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
				return new double[] { lat, lng };
			}
		} catch (Exception e) {
			// falls through: not a point
		}
		return null;
	}
}
