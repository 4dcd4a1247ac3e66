// Stand-in for the parking backend (a server that can't be had): refuses every licence check
// and keeps the events and parking posts it receives. Run: java stubs/backend/ParkingBackend.java PORT
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ParkingBackend {

    /** One kept post. */
    public record Post(String path, String authorization, String body) {}

    private static final Set<String> KEPT = Set.of("/v3/events", "/v3/parkings/vacated",
            "/v3/parkings/parked", "/v3/parkings/searching");

    private final HttpServer server;
    private final List<Post> posts = new ArrayList<>();

    private ParkingBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port; 0 picks a free one. */
    public static ParkingBackend start(int port) throws IOException {
        return new ParkingBackend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(posts);
    }

    /** The first post at the path, waiting up to timeoutMs for it; null if none came. */
    public synchronized Post awaitPost(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Post p : posts) {
                if (p.path().equals(path)) return p;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // Raw request target: URI.getPath() would read "//v3/..." as a host named v3.
        String path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/{2,}", "/");
        boolean post = ex.getRequestMethod().equals("POST");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (post && path.equals("/v3/licenses/authenticate")) {
            // The answer here is fixed: every licence check gets 401 whatever key or body it
            // carries.
            reply(ex, 401, "{\"success\": false}");
        } else if (post && KEPT.contains(path)) {
            int count;
            synchronized (this) {
                posts.add(new Post(path, ex.getRequestHeaders().getFirst("Authorization"), body));
                count = posts.size();
                notifyAll();
            }
            reply(ex, 200, "{\"success\": true, \"count\": " + count + "}");
        } else {
            reply(ex, 404, "{\"success\": false}");
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ParkingBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ParkingBackend listening on http://localhost:" + b.port() + "/");
    }
}
