// Stand-in for the app's server (stubs/): the requests of route/Route.java, answered from the data
// of stubs/seed.json by Store, on loopback with the JDK's own HTTP server. It also serves the
// placeholder images of stubs/files and the two guide pages.
// Alone: javac -d target/stubs stubs/server/*.java && java -cp target/stubs server.StubServer 8080
// then start the app with -Ddimension.server=http://127.0.0.1:8080
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import static server.Json.obj;

public class StubServer {

    public final Store store;
    private final HttpServer http;
    private final Path files;
    private final Map<String, String> detours = new ConcurrentHashMap<>();

    public StubServer(Path dir, int port) throws IOException {
        store = new Store(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        files = dir.resolve("files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * For tests: the next request on the API path (as "/withdraw") is answered "late" (a second
     * on), meets a "portal" (a Wi-Fi login page comes back in place of the answer) or finds the
     * server "down".
     */
    public void detour(String apiPath, String how) {
        detours.put(apiPath, how);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Paths.get("stubs"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            String apiPath = path.startsWith("/public/api/") ? path.substring("/public/api".length()) : null;
            String detour = apiPath == null ? null : detours.remove(apiPath);
            if ("late".equals(detour)) Thread.sleep(1000);
            if ("portal".equals(detour)) {
                send(exchange, 200, "text/html", "<html><body>Sign in to the Wi-Fi</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if ("down".equals(detour)) {
                send(exchange, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            } else if (apiPath != null) {
                Object answer = api(exchange, apiPath);
                send(exchange, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(exchange, path);
            }
        } catch (Store.Refusal refusal) {
            send(exchange, refusal.status, "application/json", Json.write(obj("message", refusal.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | InterruptedException e) {
            send(exchange, 500, "application/json", Json.write(obj("message", e.toString())).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(HttpExchange exchange, String path) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = post ? form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : query;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String pageUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/public/api" + path;
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        Store s = store;
        if (post) {
            switch (path) {
                case "/login": return s.login(form);
                case "/vouchers/store": return s.storeVouchers(s.user(auth), form);
                case "/top-up": return s.topUp(s.user(auth), form);
                case "/withdraw": return s.withdraw(s.user(auth), form);
                case "/user/update": return s.updateProfile(s.user(auth), form);
                case "/user/update-password-recovery-hint": return s.updateRecoveryHint(s.user(auth), form);
                case "/password-reset": return s.resetPassword(s.user(auth), form);
                case "/delete-account": return s.deleteAccount(s.user(auth), form);
                default: throw new Store.Refusal(404, "Not found.");
            }
        }
        if (path.matches("/lottery-types/\\d+/clocks")) return s.clocks(Integer.parseInt(path.split("/")[2]));
        switch (path) {
            case "/user": return s.checkAuth(s.user(auth));
            case "/notices": return s.notice(s.user(auth));
            case "/remote/thai-2d": return s.live2D();
            case "/remote/thai-3d": return s.live3D();
            case "/lotteries/records": return s.records2D(number(query, "year"), number(query, "month"), "1".equals(query.get("include_draws")));
            case "/lotteries/calendar": return s.calendar2D(number(query, "year"), number(query, "month"));
            case "/lotteries/3d-records": return s.records3D(number(query, "year"));
            case "/numbers": return s.numbers(number(query, "lottery_type_id"), number(query, "clock_id"));
            case "/user/vouchers": return s.vouchers(s.user(auth), number(query, "lottery_type_id"), number(query, "status"), page, pageUrl);
            case "/user/wallet-histories": return s.walletHistories(s.user(auth), page, pageUrl);
            case "/bankings": s.user(auth); return s.bankings();
            case "/payment-method": s.user(auth); return s.paymentMethod(number(query, "banking_id"));
            case "/avatars": s.user(auth); return s.avatars();
            case "/contacts": return s.contacts();
            case "/latest-version": return s.latestVersion();
            default: throw new Store.Refusal(404, "Not found.");
        }
    }

    private static int number(Map<String, String> query, String key) {
        try {
            return Integer.parseInt(query.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            throw new Store.Refusal(422, "The " + key + " must be a number.");
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** /public/guide/x is files/guide/x.html; other /public/ and /storage/app/public/ paths are files. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = null;
        if (path.startsWith("/public/guide/")) file = files.resolve("guide").resolve(path.substring(14) + ".html");
        else if (path.startsWith("/storage/app/public/")) file = files.resolve("storage").resolve(path.substring(20));
        else if (path.startsWith("/public/")) file = files.resolve(path.substring(8));
        if (file == null || path.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.toString().endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
