// Stand-in for the shop's backend API server (the real one can't be had): JDK HttpServer on a free loopback port,
// routing by path only (the app names one backend under several hosts), state in Store, seeded from shop-data.json.
package com.symerix.shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    /** A non-JSON answer (HTML, PDF, PNG). */
    record Raw(String type, byte[] body) {
        Raw(String type, String text) {
            this(type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Ends a handler with an error envelope. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "shop-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Route> routes = new ArrayList<>();
    final Store store;

    private ShopServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store = new Store(origin());
        Catalog.register(this);
        Orders.register(this);
        Account.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static ShopServer start() throws IOException {
        return new ShopServer();
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The store's data, where a test sets a state the seed lacks (reset() brings the seed back). */
    public JsonObject data() {
        return store.db;
    }

    /** Back to the seeded data, with no sessions (each test starts from the seed). */
    public void reset() throws IOException {
        synchronized (store) {
            store.reset();
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Adds a route; method and path are regexes (e.g. "GET|PUT"), the path over the normalised path. */
    void on(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path), h));
    }

    static JsonObject ok(Object response) {
        return J.o("result", J.o("error", false, "description", "", "code", ""), "response", response);
    }

    static JsonObject ok() {
        return ok(new JsonObject());
    }

    static JsonObject err(String description, String code) {
        return J.o("result", J.o("error", true, "description", description, "code", code), "response", new JsonObject());
    }

    /** Drops the retry prefix /8443, the new API base /app/api/v1 and a trailing slash. */
    static String normalise(String path) {
        String p = path.replaceFirst("^/8443/", "/").replaceFirst("^/app/api/v1/", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private Object dispatch(Req r) throws Exception {
        String path = normalise(r.path);
        for (Route route : routes) {
            if (!r.method.matches(route.method)) continue;
            Matcher m = route.path.matcher(path);
            if (m.matches()) {
                r.m = m;
                return route.handler.handle(r);
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = null;
        Object out;
        int status = 200;
        try {
            r = new Req(ex);
            synchronized (store) {
                r.s = store.session(r.auth("SymeRix"), r.auth("SymeRixKML"));
                out = dispatch(r);
            }
            if (out == null) {
                status = 404;
                out = err("Not found", "-404");
            }
        } catch (Fail f) {
            out = err(f.getMessage(), f.code);
        } catch (Exception e) {
            status = 500;
            out = err(String.valueOf(e), "-500");
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw raw) {
            body = raw.body;
            type = raw.type;
        } else {
            body = ((JsonElement) out).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (r != null && r.s != null) ex.getResponseHeaders().set("Symerix", r.s.token);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
