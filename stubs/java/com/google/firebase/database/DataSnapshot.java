// Stand-in for Firebase Realtime Database (com.google.firebase.database): the value at a location
// at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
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

    /** The value as the given class: the stored object when it is one, a number converted, or null when absent. */
    public <T> T getValue(Class<T> valueType) {
        Object v = getValue();
        if (v == null) {
            return null;
        }
        if (valueType.isInstance(v)) {
            return valueType.cast(v);
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            Object converted = null;
            if (valueType == Integer.class) {
                converted = n.intValue();
            } else if (valueType == Long.class) {
                converted = n.longValue();
            } else if (valueType == Double.class) {
                converted = n.doubleValue();
            } else if (valueType == Float.class) {
                converted = n.floatValue();
            }
            if (converted != null) {
                return valueType.cast(converted);
            }
        }
        throw new IllegalStateException("Can't convert a value of type " + v.getClass().getName()
                + " to type " + valueType.getName());
    }

    /** The children, in key order (pushed children in the order they were pushed). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(value).entrySet()) {
            children.add(new DataSnapshot(FirebaseDatabase.childPath(path, child.getKey()), child.getValue()));
        }
        return children;
    }
}
