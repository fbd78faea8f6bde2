/*
 * Keeps every table as an in-memory list of JSON rows, filled by reset() from each .json file in
 * the seed folder. Handlers read rows with where and find, and add them with insert, which numbers
 * each new row one past the highest id.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's data: tables of JSON rows, each seeded from seed/&lt;table&gt;.json (a JSON array).
 * reset() reloads the seed.
 */
public class State {
    private final String seedDir;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();

    State(String seedDir) throws Exception {
        this.seedDir = seedDir;
        reset();
    }

    public synchronized void reset() throws Exception {
        tables.clear();
        File[] files = new File(seedDir).listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no seed folder: " + new File(seedDir).getAbsolutePath());
        for (File f : files) {
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            List<JSONObject> list = table(f.getName().replace(".json", ""));
            for (int i = 0; i < rows.length(); i++) list.add(rows.getJSONObject(i));
        }
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) if (p.test(row)) out.add(row);
        return out;
    }

    /** The first row whose field equals value (compared as text), or null. */
    public JSONObject find(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (row.has(field) && String.valueOf(row.opt(field)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    /** Adds a row, giving it the next number in its id field. */
    public JSONObject insert(String table, String idField, JSONObject row) throws Exception {
        int next = 1;
        for (JSONObject r : table(table)) next = Math.max(next, r.optInt(idField) + 1);
        row.put(idField, next);
        table(table).add(row);
        return row;
    }

    public static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return a;
    }
}
