/*
 * Stand-in for the app's remote feed host http://weather-data.example/devweather/ (not reachable here).
 * Serves radar.json, satellite.json, uvindex.json, local_earthquake.json, world_earthquake.json and
 * their PNG images from stubs/feed/data under /devweather/ on 127.0.0.1. In *.json, "$BASE" becomes
 * this server's base URL, so image URLs point back at it.
 * Run from /work/main:  java stubs/feed/FeedServer.java [port] [dataDir]   (default 8765, stubs/feed/data)
 * Point the app at it with -Ddevweather.api=http://127.0.0.1:PORT/devweather/
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/feed/data");
        String base = "http://127.0.0.1:" + port + "/devweather/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/devweather/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/devweather/".length());
            Path file = dir.resolve(name);
            byte[] body = null;
            String type = null;
            if (!name.contains("/") && Files.isRegularFile(file)) {
                if (name.endsWith(".json")) {
                    type = "application/json; charset=utf-8";
                    body = Files.readString(file).replace("$BASE", base).getBytes(StandardCharsets.UTF_8);
                } else if (name.endsWith(".png")) {
                    type = "image/png";
                    body = Files.readAllBytes(file);
                }
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        System.out.println("Feed server at " + base);
    }
}
