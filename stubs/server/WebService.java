/*
 * Stand-in for the app's frames and stickers web service (webservice.php), which is not served:
 * a JDK-only HTTP server on 127.0.0.1:8089. Run it from the repository root:
 *     java stubs/server/WebService.java
 * POST or PUT /webservice.php with {"action":"getPhotoFramesUrls"} lists the PNG files in
 * stubs/server/frames, with {"action":"getStickersUrls","category":"<name>"} those in
 * stubs/server/stickers/<name>, as {"Return":[{"URL":"http://127.0.0.1:8089/..."}]}; anything else
 * is answered {"Error":...}. GET /frames/<file> and /stickers/<category>/<file> serve the files.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WebService {

    private static final String BASE_URL = "http://127.0.0.1:8089/";
    private static final Path ROOT = Path.of("stubs", "server").toAbsolutePath().normalize();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/webservice.php", WebService::answer);
        server.createContext("/frames/", WebService::serveFile);
        server.createContext("/stickers/", WebService::serveFile);
        server.start();
        System.out.println("Serving " + ROOT + " at " + BASE_URL + "webservice.php");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = stringValue(body, "action");
        String category = stringValue(body, "category");
        String json;
        if ("getPhotoFramesUrls".equals(action)) {
            json = listPngs("frames");
        } else if ("getStickersUrls".equals(action) && category != null) {
            json = listPngs("stickers", category);
        } else {
            json = "{\"Error\":\"unknown action\"}";
        }
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        Path file = inside(exchange.getRequestURI().getPath().substring(1));
        if (file == null || !file.toString().endsWith(".png") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        }
    }

    /** The value of a string member of a small JSON object, or null. */
    private static String stringValue(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The "Return" answer listing the PNG files of the folder made of these path parts. */
    private static String listPngs(String... parts) throws IOException {
        Path folder = inside(String.join("/", parts));
        if (folder == null || !Files.isDirectory(folder)) {
            return "{\"Error\":\"unknown category\"}";
        }
        StringBuilder prefix = new StringBuilder(BASE_URL);
        for (String part : parts) {
            prefix.append(encode(part)).append('/');
        }
        List<String> entries;
        try (Stream<Path> files = Files.list(folder)) {
            entries = files.map(file -> file.getFileName().toString())
                    .filter(name -> name.endsWith(".png"))
                    .sorted()
                    .map(name -> "{\"URL\":\"" + prefix + encode(name) + "\"}")
                    .collect(Collectors.toList());
        }
        return "{\"Return\":[" + String.join(",", entries) + "]}";
    }

    /** The path under ROOT, or null if it leads outside. */
    private static Path inside(String relativePath) {
        Path path = ROOT.resolve(relativePath).normalize();
        return path.startsWith(ROOT) ? path : null;
    }

    private static String encode(String pathPart) {
        return URLEncoder.encode(pathPart, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
