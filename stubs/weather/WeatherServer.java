/*
 * Stand-in for the weather service the app asks: a small JDK-only HTTP server, run by itself
 * (not built into the app):
 *     java stubs/weather/WeatherServer.java DATA_FILE [PORT]      (port 8765 by default)
 * It serves, on this machine, GET /weather (the forecast of the city in DATA_FILE) and
 * GET /humidity, as JSON. DATA_FILE (UTF-8): the city on line 1, the humidity in percent on
 * line 2, then a line a day: "date weather dayTemp nightTemp windPower windDirection", e.g.
 * "2026-12-15 晴 12 3 3 北". Each day's week day (1 Monday .. 7 Sunday) comes from its date and
 * the report time from the clock.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/weather", exchange -> reply(exchange, weather(read(data))));
		server.createContext("/humidity", exchange -> reply(exchange, "{\"humidity\":" + Integer.parseInt(read(data).get(1)) + "}"));
		server.start();
		System.out.println("weather service on port " + port + " for " + data);
	}

	private static List<String> read(Path data) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.isBlank()) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	private static String weather(List<String> lines) {
		StringBuilder days = new StringBuilder();
		for (String line : lines.subList(2, lines.size())) {
			String[] f = line.split("\\s+");
			days.append(days.length() == 0 ? "" : ",").append("{\"date\":").append(quote(f[0]))
					.append(",\"week\":").append(quote(String.valueOf(LocalDate.parse(f[0]).getDayOfWeek().getValue())))
					.append(",\"dayWeather\":").append(quote(f[1])).append(",\"dayTemp\":").append(quote(f[2]))
					.append(",\"nightTemp\":").append(quote(f[3])).append(",\"dayWindPower\":").append(quote(f[4]))
					.append(",\"dayWindDirection\":").append(quote(f[5])).append('}');
		}
		String reportTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		return "{\"forecastResult\":{\"reportTime\":" + quote(reportTime) + ",\"weatherForecast\":[" + days
				+ "]},\"weatherForecastQuery\":{\"city\":" + quote(lines.get(0)) + "}}";
	}

	private static String quote(String value) {
		return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
