package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** One request: its path segments after the route, query, form fields and JSON body. */
public class Req {
    public final String[] segments;
    public final Map<String, String> params = new HashMap<>();

    Req(HttpExchange ex, String rest) throws Exception {
        String r = rest.startsWith("/") ? rest.substring(1) : rest;
        segments = r.isEmpty() ? new String[0] : r.split("/");
        for (int i = 0; i < segments.length; i++) segments[i] = decode(segments[i]);
        parse(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject j = null;
        if (body.trim().startsWith("{")) {
            j = new JSONObject(body);
            for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                params.putIfAbsent(k, String.valueOf(j.get(k)));
            }
        } else {
            parse(body);
        }
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(decode(pair), "");
            else params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A form, query or JSON field; null when absent. */
    public String get(String name) {
        return params.get(name);
    }

    public int getInt(String name) {
        return Integer.parseInt(params.get(name).trim());
    }

    /** Path segment i after the route, e.g. the {id} of /api/user/get_detail_user2/{id}. */
    public String seg(int i) {
        return i < segments.length ? segments[i] : null;
    }
}
