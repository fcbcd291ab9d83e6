/*
 * Stand-in for the app's web API, which can't be had here; JDK alone. It answers POSTs of
 * {"key","page","limit","subcat_id"} to /api/posts with page `page` of `limit` of the posts of that subcat_id,
 * in the data file's order, as {"status":"1","data":[{"id","category","image_path","description"}]}.
 * A key other than its own, or a page with no posts, answers {"status":"0","message":...}.
 * The data file has a post a line, tab-separated: id, subcat_id, category, image_path, description; image
 * paths are relative to the stand-in, which serves each as a solid-colour PNG, one colour per image.
 *
 * Run: java -Dapi.port=8089 -Dapi.key=stub-key stubs/api/ApiStub.java stubs/posts.tsv
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ApiStub {
    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("api.port", 8089);
        start(port, System.getProperty("api.key", "stub-key"), Path.of(args[0]));
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/api/posts");
    }

    public static HttpServer start(int port, String key, Path data) throws IOException {
        List<String[]> posts = new ArrayList<>();
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank()) {
                posts.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/posts", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = key.equals(field(body, "key")) ? page(posts, body, exchange) : failure("wrong key");
            send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int colour = exchange.getRequestURI().getPath().hashCode() & 0xffffff;
            for (int i = 0; i < 32 * 32; i++) {
                image.setRGB(i % 32, i / 32, colour);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
        });
        server.start();
        return server;
    }

    private static String page(List<String[]> posts, String body, HttpExchange exchange) {
        int page = Integer.parseInt(field(body, "page"));
        int limit = Integer.parseInt(field(body, "limit"));
        String subcat = field(body, "subcat_id");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        StringJoiner items = new StringJoiner(",");
        int index = 0;
        for (String[] post : posts) {
            if (post[1].equals(subcat) && index++ / limit == page - 1) {
                items.add("{\"id\":" + post[0] + ",\"category\":" + quote(post[2])
                        + ",\"image_path\":" + quote(base + post[3]) + ",\"description\":" + quote(post[4]) + "}");
            }
        }
        return items.length() == 0 ? failure("no posts") : "{\"status\":\"1\",\"data\":[" + items + "]}";
    }

    /** The value of a top-level field of the request's flat JSON object, string or number, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String failure(String message) {
        return "{\"status\":\"0\",\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
