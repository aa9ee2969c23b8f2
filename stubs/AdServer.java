// Stand-in for the SDK's ad server, for local runs and tests only.
// Run alone: java stubs/AdServer.java [port] [dir]   (defaults: 18321, "stubs")
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final int port;
    private final Path dir;
    private volatile String lastPull;
    private volatile String lastUpload;
    private final AtomicInteger pulls = new AtomicInteger();

    private AdServer(int port, String dir) throws IOException {
        this.port = port;
        this.dir = Path.of(dir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pull", this::pull);
        server.createContext("/upload", this::upload);
        server.createContext("/media/", this::media);
        server.setExecutor(pool);
    }

    public static AdServer start(int port, String dir) throws IOException {
        AdServer s = new AdServer(port, dir);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String lastPull() { return lastPull; }

    public String lastUpload() { return lastUpload; }

    public int pullCount() { return pulls.get(); }

    private void pull(HttpExchange ex) throws IOException {
        try (ex) {
            String json = decode(ex);
            if (json == null) { send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8)); return; }
            lastPull = json;
            pulls.incrementAndGet();
            String inv = Files.readString(dir.resolve("inventory.json"), StandardCharsets.UTF_8)
                    .replace("{base}", "http://127.0.0.1:" + port + "/");
            send(ex, 200, "application/json; charset=utf-8", inv.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        try (ex) {
            String json = decode(ex);
            if (json == null) { send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8)); return; }
            lastUpload = json;
            send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void media(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/media/".length());
            Path f = dir.resolve("media").resolve(name);
            if (!"GET".equals(ex.getRequestMethod()) || name.isEmpty() || name.contains("/")
                    || name.contains("..") || name.contains("\\") || !Files.isRegularFile(f)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
        }
    }

    /** Decodes a form body "param=<urlencoded base64 of JSON>"; null if malformed. */
    private static String decode(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) return null;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.startsWith("param=")) return null;
        try {
            String b64 = URLDecoder.decode(body.substring(6).trim(), StandardCharsets.UTF_8);
            String json = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).trim();
            return json.startsWith("{") ? json : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18321;
        String dir = args.length > 1 ? args[1] : "stubs";
        start(port, dir);
        System.out.println("AdServer serving " + Path.of(dir).toAbsolutePath() + " at http://127.0.0.1:" + port + "/");
    }
}
