// Stand-in for Firebase Realtime Database (com.google.firebase.database): the value at a location
// at one moment.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final List<String> path;
    private final Object value;

    DataSnapshot(List<String> path, Object value) {
        this.path = path;
        this.value = value;
    }

    /** The last segment of the location, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The value: a Map of the children for a node, the stored value for a leaf, null when absent. */
    public Object getValue() {
        if (value instanceof Map) {
            return new LinkedHashMap<>(FirebaseDatabase.children(value));
        }
        return value;
    }
}
