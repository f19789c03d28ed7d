/*
 * Stand-in for the school platform's server, which can't be had here: a small HTTP server (JDK HttpServer), data in
 * memory, seeded from seed.json beside this folder. Each area of the platform registers its paths from its own class
 * (AccountApi, ...). Every request is kept in log so a test can read back what the app sent.
 */
package schoolserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SchoolServer {

    /** One area's answer to a request: the reply body (JSON text, or bytes for a served file). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A request as the handlers read it: the query and form fields, a JSON body, or the raw bytes. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public JsonObject json;
        public byte[] body;

        /** A field from the query, the form or the JSON body, in that order; null when absent. */
        public String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                return json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : json.get(name).toString();
            }
            return null;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** The seed data (seed.json), which the areas copy into their own state. */
    public final JsonObject seed;
    public final AccountApi accounts;
    public final List<Request> log = Collections.synchronizedList(new ArrayList<>());

    public SchoolServer(int port) throws IOException {
        try (InputStream in = SchoolServer.class.getResourceAsStream("/schoolserver/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        accounts = new AccountApi(this);
        new AlbumApi(this);
        new SpaceApi(this);
        new UploadApi(this);
        new GroupApi(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public SchoolServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address the app's server setting takes, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The requests received on one path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (log) {
            for (Request request : log) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(request.body, StandardCharsets.UTF_8).trim();
        if (type.contains("x-www-form-urlencoded")) {
            parseQuery(text, request.params);
        } else if (text.startsWith("{")) {
            try {
                request.json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException notJson) {
                request.json = null;
            }
        }
        log.add(request);
        Handler handler = routes.get(request.path);
        int status = 200;
        Object reply;
        try {
            reply = handler == null ? null : handler.handle(request);
            if (reply == null) {
                status = 404;
                reply = "{\"result\":\"404\",\"desc\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"result\":\"500\",\"desc\":\"" + e + "\"}";
        }
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The accounts' and groups' reply: {"result": result, "desc": desc}. */
    static JsonObject reply(String result, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("desc", desc);
        return reply;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("school server stand-in at " + server.url());
    }
}
