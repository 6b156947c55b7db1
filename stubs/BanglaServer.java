// Stand-in for the app's server, which can't be had here: keeps the places sent to
// /submit/new_bangla.php in memory and lists them back at /app/get_locations.php.
// Start: java stubs/BanglaServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BanglaServer {

    private static final List<String> locations = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/app/get_locations.php", exchange -> {
            synchronized (locations) {
                answer(exchange, "{\"status\":1,\"data\":{\"locations\":[" + String.join(",", locations) + "]}}");
            }
        });
        server.createContext("/submit/new_bangla.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            if (form.getOrDefault("address", "").isEmpty()) {
                answer(exchange, "{\"status\":0}");
                return;
            }
            synchronized (locations) {
                locations.add("{\"id\":" + (locations.size() + 1)
                        + ",\"address\":" + quote(form.get("address"))
                        + ",\"cap\":" + quote(form.get("cap"))
                        + ",\"city\":" + quote(form.get("city"))
                        + ",\"lat\":" + Double.parseDouble(form.getOrDefault("lat", "0"))
                        + ",\"lon\":" + Double.parseDouble(form.getOrDefault("lon", "0"))
                        + ",\"closing_time\":" + quote(form.get("closing_time"))
                        + ",\"price\":" + quote(form.get("price"))
                        + ",\"notes\":" + quote(form.get("notes"))
                        + ",\"date_added\":" + quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        + ",\"likes\":0}");
            }
            answer(exchange, "{\"status\":1}");
        });
        server.start();
        System.out.println("BanglaServer on 127.0.0.1:" + args[0]);
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
