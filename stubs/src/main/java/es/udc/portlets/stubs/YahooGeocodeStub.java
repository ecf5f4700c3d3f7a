package es.udc.portlets.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for Yahoo's geocoding web service (GET /MapsService/V1/geocode?appid=...&location=...,
 * answered with an XML ResultSet), which cannot be reached here. It answers that request when asked
 * directly and when it is the HTTP proxy that the request goes through, looking the location up,
 * case-insensitively, in a small table of places of its own; a request with no appid is refused.
 * Run: java -jar stubs/target/stubs.jar PORT (it listens on the loopback address only).
 */
public class YahooGeocodeStub {

	/** City, state, country, latitude, longitude. */
	private static final String[][] PLACES = {
		{"A Coruña", "Galicia", "Spain", "43.362344", "-8.411540"},
		{"Coruña del Conde", "Castilla y León", "Spain", "41.765463", "-3.389710"},
		{"Santiago de Compostela", "A Coruña", "Spain", "42.878213", "-8.544844"},
		{"Ferrol", "A Coruña", "Spain", "43.483333", "-8.233333"},
		{"Lugo", "Galicia", "Spain", "43.009738", "-7.556758"},
		{"Santiago", "Región Metropolitana", "Chile", "-33.448890", "-70.669265"},
		{"Santiago de Cuba", "Santiago de Cuba", "Cuba", "20.017000", "-75.830000"},
	};

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", YahooGeocodeStub::geocode);
		server.start();
		return server;
	}

	private static void geocode(HttpExchange exchange) throws IOException {
		// As a proxy the request URI is absolute: only its path and query are read
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		String location = query.getOrDefault("location", "").toLowerCase(Locale.ROOT);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		int status = 200;
		if (!exchange.getRequestURI().getPath().equals("/MapsService/V1/geocode")) {
			status = 404;
			xml.append("<Error><Message>not found</Message></Error>");
		} else if (query.getOrDefault("appid", "").isEmpty()) {
			status = 400;
			xml.append("<Error><Message>The following errors were detected: missing appid</Message></Error>");
		} else {
			xml.append("<ResultSet xmlns=\"urn:yahoo:maps\">\n");
			for (String[] place : PLACES) {
				if (!location.isEmpty() && String.join(", ", place[0], place[1], place[2]).toLowerCase(Locale.ROOT).contains(location)) {
					xml.append("<Result precision=\"city\"><Latitude>").append(place[3]).append("</Latitude><Longitude>")
						.append(place[4]).append("</Longitude><City>").append(place[0]).append("</City><State>")
						.append(place[1]).append("</State><Country>").append(place[2]).append("</Country></Result>\n");
				}
			}
			xml.append("</ResultSet>");
		}
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
