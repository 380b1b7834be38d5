// Stand-in for the tracker server that the sample program com.ZenvaNia.Test commits its events to,
// which can't be had here. It does the tracker's work on what it receives: it checks the ApiKey,
// the required fields, the events and the UniqueConfigToken, prints each event and answers "ok";
// a refusal gets status 400 and its reason. JDK only; listens on 127.0.0.1.
//
// Start: java stubs/tracker/TrackerServer.java PORT
// The program reaches it through the JVM's proxy settings (-Dhttp.proxyHost=localhost
// -Dhttp.proxyPort=PORT), which send the full URL in the request line.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackerServer {
	private static final Pattern EVENT_FIELD = Pattern.compile("Events\\[(\\d+)\\]\\[(Name|Timestamp|Data)\\](?:\\[(.*)\\])?");
	private static final String[] REQUIRED = {"Space", "Language", "Timestamp", "UniqueCustomerIdentifier", "ClientIP"};

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TrackerServer::handle);
		server.start();
		System.out.println("tracker listening on 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				answer(exchange, 405, "POST only");
				return;
			}
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String refusal = check(query.get("ApiKey"), form);
			answer(exchange, refusal == null ? 200 : 400, refusal == null ? "ok" : refusal);
		} catch (RuntimeException e) {
			answer(exchange, 400, "malformed request: " + e.getMessage());
		}
	}

	/**
	 * Null when the commit is accepted and its events printed, else the reason it is refused.
	 */
	private static String check(String apiKey, Map<String, String> form) {
		if (apiKey == null || !apiKey.matches("[a-f0-9]{32,40}"))
			return "ApiKey is invalid";
		for (String field : REQUIRED) {
			if (form.get(field) == null || form.get(field).isEmpty())
				return field + " is missing";
		}
		Map<Integer, Map<String, String>> events = new TreeMap<>();
		Map<Integer, Map<String, String>> data = new TreeMap<>();
		for (Map.Entry<String, String> field : form.entrySet()) {
			Matcher m = EVENT_FIELD.matcher(field.getKey());
			if (!m.matches())
				continue;
			int index = Integer.parseInt(m.group(1));
			if (m.group(3) != null)
				data.computeIfAbsent(index, i -> new LinkedHashMap<>()).put(m.group(3), field.getValue());
			else
				events.computeIfAbsent(index, i -> new LinkedHashMap<>()).put(m.group(2), field.getValue());
		}
		if (events.isEmpty())
			return "no event given";
		String expected = md5(apiKey + form.get("Space") + form.get("Language") + form.get("ClientIP")
				+ form.getOrDefault("Version", "") + form.get("UniqueCustomerIdentifier"));
		if (!expected.equals(form.get("UniqueConfigToken")))
			return "the configuration checksum does not match";

		for (Map.Entry<Integer, Map<String, String>> event : events.entrySet()) {
			System.out.println(event.getValue().get("Timestamp") + " " + event.getValue().get("Name") + " "
					+ data.getOrDefault(event.getKey(), Map.of()));
		}
		return null;
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty())
			return fields;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
