// Stand-in for the WordPress news site that the app reads: serves the posts of stubs/posts.json
// (one post a line) at /wp-json/wp/v2/posts, sliced by per_page and page, as WordPress does.
// Run: java stubs/NewsSite.java [port]   (port 8080 unless given)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSite {

    static final String INVALID_PAGE = "{\"code\":\"rest_post_invalid_page_number\","
            + "\"message\":\"The page number requested is larger than the number of pages available.\","
            + "\"data\":{\"status\":400}}";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        List<String> posts = Files.readAllLines(Path.of(NewsSite.class.getProtectionDomain()
                .getCodeSource().getLocation().getPath()).resolveSibling("posts.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Only per_page and page are read, and any per_page is served. WordPress, unlike this
        // code, also filters by other parameters, answers 400 when per_page is over 100, and sends
        // X-WP-Total and X-WP-TotalPages headers.
        server.createContext("/wp-json/wp/v2/posts", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            int from = (page - 1) * perPage;
            if (page > 1 && from >= posts.size()) {
                send(exchange, 400, INVALID_PAGE);
            } else {
                send(exchange, 200, "[" + String.join(",", posts.subList(from, Math.min(posts.size(), from + perPage))) + "]");
            }
        });
        server.start();
        System.out.println("News site stand-in on http://localhost:" + port);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
