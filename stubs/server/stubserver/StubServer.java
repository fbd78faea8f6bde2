package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which can't be had here: a small working server on this
 * machine that answers every endpoint the app calls, at the same path, from an in-memory state
 * seeded from stubs/server/seed. Requests run one at a time, so handlers need no locking.
 */
public class StubServer {
    /** A handler: returns a String (sent as is), a JSONObject or a JSONArray. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    public final State state;
    private final Map<String, Route> routes = new TreeMap<>();
    private HttpServer http;

    public StubServer(String seedDir) throws Exception {
        state = new State(seedDir);
        AuthApi.register(this);
        AccountApi.register(this);
        RegisterApi.register(this);
        WalletApi.register(this);
        TopupApi.register(this);
        SavingsApi.register(this);
        OrderApi.register(this);
        NewOrderApi.register(this);
        HistoryApi.register(this);
        MainApi.register(this);
    }

    /** path is matched whole or as a prefix followed by path segments, e.g. "/api/user/find". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static StubServer start(int port, String seedDir) throws Exception {
        StubServer s = new StubServer(seedDir);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newSingleThreadExecutor());
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        Object answer;
        try {
            String match = null;
            for (String p : routes.keySet()) {
                if (path.equals(p) || path.startsWith(p + "/")) {
                    if (match == null || p.length() > match.length()) match = p;
                }
            }
            if (match == null) {
                code = 404;
                answer = "not found";
            } else {
                answer = routes.get(match).handle(new Req(ex, path.substring(match.length())));
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = String.valueOf(e);
        }
        String type = answer instanceof JSONObject || answer instanceof JSONArray ? "application/json"
                : String.valueOf(answer).startsWith("<!DOCTYPE html>") ? "text/html" : "text/plain";
        byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The envelope the REST API answers in: {"prilude":{"status","message","data"}}. */
    public static JSONObject prilude(String status, String message, Object data) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("status", status);
        p.put("message", message);
        if (data != null) p.put("data", data);
        return new JSONObject().put("prilude", p);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, args.length > 1 ? args[1] : "stubs/server/seed");
        System.out.println("Server stand-in listening on http://127.0.0.1:" + port);
    }
}
