// The backend stand-in: a small in-memory server that answers the app's endpoints on 127.0.0.1.
// It keeps its state in Store (seeded from seed.json) and computes every answer from that state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in's HTTP side: routing (host ignored, path prefixes folded to one canonical key),
 * the {code, message, data} envelope, the session check, and the media files.
 */
public class BackendServer {

    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_BAD_PARAM = 400;
    public static final int CODE_SESSION_INVALID = 401;
    public static final int CODE_NEED_LOGIN = 403;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_SERVER_ERROR = 500;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Who may call an endpoint. */
    enum Auth { ANYONE, USER }

    interface Handler {
        JsonElement handle(Req r) throws ApiError;
    }

    static final class Route {
        final Auth auth;
        final Handler handler;

        Route(Auth auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A refusal: answered as {code, message}. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Media media;

    private BackendServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = Store.fromSeed(baseUrl);
        this.media = new Media(store);
        Endpoints.register(this, store);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);
            BackendServer server = new BackendServer(http, executor);
            http.createContext("/", server::serve);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The in-memory state, for tests that check what reached the stand-in. */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    void on(String key, Auth auth, Handler handler) {
        routes.put(key, new Route(auth, handler));
    }

    /** The canonical form of a path, with what its prefixes said. */
    static final class Canonical {
        final String key;
        final boolean api;
        final boolean anon;

        Canonical(String key, boolean api, boolean anon) {
            this.key = key;
            this.api = api;
            this.anon = anon;
        }
    }

    /**
     * Folds the many spellings of one endpoint to one key: leading huotui/app/api/anon segments are
     * stripped (in any order), a pk segment is dropped. "/huotui/anon/feed/article/pk/detail" and
     * "/app/api/feed/article/detail" are both "feed/article/detail".
     */
    static Canonical canonical(String path) {
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segs.add(s);
        }
        boolean api = false;
        boolean anon = false;
        while (!segs.isEmpty()) {
            String head = segs.get(0);
            if (head.equals("huotui") || head.equals("app")) {
                segs.remove(0);
            } else if (head.equals("api")) {
                api = true;
                segs.remove(0);
            } else if (head.equals("anon")) {
                anon = true;
                segs.remove(0);
            } else {
                break;
            }
        }
        segs.removeIf(s -> s.equals("pk"));
        return new Canonical(String.join("/", segs), api, anon);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/") || path.startsWith("/h5/")) {
                media.serve(ex);
                return;
            }
            Req r = Req.parse(ex);
            if ("POST".equals(r.method) && (path.equals("/") || path.equals("/qiniu/upload"))) {
                // the qiniu SDK takes an answer only with a request id
                ex.getResponseHeaders().set("X-Reqid", store.newReqId());
                sendJson(ex, media.upload(r));
                return;
            }
            // Qiniu's own zone query answers with the upload hosts of the bucket's region. Here
            // the answer always names this server, so the SDK sends its uploads back to it.
            if (path.equals("/v2/query")) {
                sendJson(ex, media.zone("127.0.0.1:" + port()));
                return;
            }
            sendJson(ex, answer(path, r));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, envelope(CODE_SERVER_ERROR, "Server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    /** Routes one API request and builds its envelope. */
    JsonObject answer(String path, Req r) {
        Canonical c = canonical(path);
        Route route = routes.get(c.key);
        if (route == null) {
            return envelope(CODE_NOT_FOUND, "No such endpoint: " + c.key, null);
        }
        synchronized (store) {
            String uid = r.param("uid");
            String token = r.param("token");
            boolean sentToken = !token.isEmpty();
            r.user = store.sessionUser(uid, token);
            store.requestLog.add(new Store.LoggedRequest(c.key, path, r.params, r.user == null ? null : r.user.id));
            // a token that is not a live session: session invalid (anon/ calls are served anonymously)
            if (r.user == null && sentToken && !c.anon) {
                return envelope(CODE_SESSION_INVALID, "Session expired, please log in again", null);
            }
            if (r.user == null && route.auth == Auth.USER) {
                return envelope(CODE_NEED_LOGIN, "Please log in first", null);
            }
            try {
                JsonElement data = route.handler.handle(r);
                JsonObject out = envelope(CODE_OK, "ok", data);
                if (r.reqId != null) out.addProperty("reqId", r.reqId);
                return out;
            } catch (ApiError e) {
                return envelope(e.code, e.getMessage(), null);
            }
        }
    }

    static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs the stand-in by hand: java backend.BackendServer [port] (default 8089). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port);
        System.out.println("backend stand-in at " + server.baseUrl() + " (seeded users: "
                + server.store().users.size() + ", posts: " + server.store().posts.size() + ")");
        Thread.currentThread().join();
    }
}
