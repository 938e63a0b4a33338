/*
 * Routes each HTTP request by its first path segment: the app-config host goes to appConfig, hosts
 * ending in .myshopify.com go to Storefront, then Storefront's commerce accounts and Services are
 * asked in that order, and any other host gets a 404 JSON error. start must run before port or
 * baseUrl, because it creates the server and builds the one ShopData that Storefront and Services
 * share. Any exception thrown while routing becomes a 500 reply carrying the exception text.
 * handle writes each Response with its content type and sends no body when the byte array is
 * empty.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: one HTTP server on 127.0.0.1 for every host the app reaches. A request
 * for https://host/path arrives as /host/path (plobalapps.android.baselib.network.Backend) and is
 * dispatched on that first segment: the app-config backend, the shop's Storefront GraphQL API,
 * the third-party search and recommendation services, and the image and page hosts.
 * Its data is stubs/data (or the folder given to start).
 */
public class StubServer {
    public static final String APP_CONFIG_HOST = "appconfig.example";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private HttpServer server;
    private ShopData data;
    private Storefront storefront;
    private Services services;
    private volatile long lastRequest;

    /** Starts on 127.0.0.1:port (0: any free port) with stubs/data under the working directory. */
    public int start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public int start(int port, File dataDir) throws IOException {
        data = new ShopData(dataDir);
        storefront = new Storefront(data);
        services = new Services(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address for the brivadex.backend setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public ShopData data() {
        return data;
    }

    static File defaultDataDir() {
        String dir = System.getProperty("brivadex.stubdata");
        return new File(dir != null ? dir : "stubs/data");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        StubServer stub = new StubServer();
        int bound = args.length > 1 ? stub.start(port, new File(args[1])) : stub.start(port);
        System.out.println("stub server on http://127.0.0.1:" + bound);
    }

    /** When the last request came (System.currentTimeMillis), 0 before the first. */
    public long lastRequest() {
        return lastRequest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        Request request = new Request(exchange);
        Response response;
        try {
            String host = request.segment(0);
            if (APP_CONFIG_HOST.equals(host)) {
                response = appConfig(request);
            } else if (host.endsWith(".myshopify.com")) {
                response = storefront.handle(request);
            } else if (storefront.commerce.accounts.serves(host)) {
                response = storefront.commerce.accounts.handle(request);
            } else if (services.serves(host)) {
                response = services.handle(request);
            } else {
                response = Response.json(404, error(404, "unknown host " + host));
            }
        } catch (Exception e) {
            response = Response.json(500, error(500, String.valueOf(e)));
        }
        byte[] body = response.body;
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The app-config backend: /appconfig.example/api/v1/... */
    private Response appConfig(Request request) {
        List<String> path = request.segments.subList(1, request.segments.size());
        String joined = String.join("/", path);
        if (joined.startsWith("api/v1/preview/")) {
            return Response.json(402, data.json("preview/trial_expired.json"));
        }
        if (path.size() < 5 || !joined.startsWith("api/v1/apps/")) {
            return Response.json(404, error(404, "no such endpoint"));
        }
        String appId = path.get(3);
        if (!data.hasApp(appId)) {
            return Response.json(404, error(404, "unknown app " + appId));
        }
        String what = path.get(4);
        switch (what) {
            case "details":
                return Response.json(200, data.json("apps/" + appId + "/details.json"));
            case "configs":
                if (path.size() < 6) break;
                Object config = data.config(appId, path.get(5));
                return config == null ? Response.json(404, error(404, "no configuration " + path.get(5)))
                        : Response.json(200, config);
            case "notifications":
                return Response.json(200, data.notifications(appId, request.query("last_id")));
            case "push-tokens":
            case "errors":
                data.record(what, request.bodyJson());
                return Response.json(200, ok());
            default:
                AppHandler extra = data.appHandlers.get(what);
                if (extra != null) return extra.handle(appId, request);
        }
        return Response.json(404, error(404, "no such endpoint " + joined));
    }

    /** An app-config endpoint added by another part (hooks, customers, social login). */
    public interface AppHandler {
        Response handle(String appId, Request request);
    }

    static Map<String, Object> ok() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", 200);
        map.put("error", 0);
        return map;
    }

    static Map<String, Object> error(int status, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("error", 1);
        map.put("message", message);
        map.put("error_msg", message);
        return map;
    }

    /** One request: its path segments (the host first), query, headers and body. */
    public static class Request {
        public final String method;
        public final List<String> segments = new ArrayList<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, List<String>> queryAll = new LinkedHashMap<>();
        public final String body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            for (String part : exchange.getRequestURI().getRawPath().split("/")) {
                if (!part.isEmpty()) segments.add(decode(part));
            }
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.put(key, value);
                    queryAll.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            body = read(exchange.getRequestBody());
        }

        public String segment(int i) {
            return i < segments.size() ? segments.get(i) : "";
        }

        public String query(String key) {
            String value = query.get(key);
            return value == null ? "" : value;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> bodyJson() {
            if (body == null || body.trim().isEmpty()) return new LinkedHashMap<>();
            return GSON.fromJson(body, Map.class);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** A reply: status code, content type and body. */
    public static class Response {
        final int code;
        final String contentType;
        final byte[] body;

        Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, Object value) {
            return new Response(code, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response of(int code, String contentType, byte[] body) {
            return new Response(code, contentType, body);
        }
    }
}
