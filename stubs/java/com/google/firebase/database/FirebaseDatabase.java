// Stand-in for Firebase Realtime Database (com.google.firebase.database): one in-memory tree for the
// whole process. Writes apply at once; listeners hear of them on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One in-memory tree per process: nothing reaches a server or outlives the process, and no
 * listener is ever cancelled, so onCancelled never runs.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root node. A node is a TreeMap (its children by key) or a leaf value; empty nodes vanish. */
    private TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private long pushCounter;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // ---- used by DatabaseReference ----

    /** A key that sorts after every key pushed before it. */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = now;
        // Keys here are a dash, 11 hex digits of time and 8 of a counter; Firebase's push keys use
        // a 64-character alphabet and random bits.
        return String.format(Locale.US, "-%011x%08x", now, pushCounter++);
    }

    synchronized void write(List<String> path, Object value) {
        Object stored = normalize(value);
        List<Registration> touched = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            if (related(r.path, path)) {
                touched.add(r);
                before.add(copy(valueAt(r.path)));
            }
        }
        if (path.isEmpty()) {
            // A leaf written at the root is dropped, leaving an empty tree, whereas Firebase
            // stores it.
            root = stored instanceof TreeMap ? asNode(stored) : new TreeMap<String, Object>();
        } else {
            put(path, stored);
        }
        for (int i = 0; i < touched.size(); i++) {
            Registration r = touched.get(i);
            deliverChanges(r, before.get(i), copy(valueAt(r.path)));
        }
    }

    synchronized void register(final Registration registration) {
        registrations.add(registration);
        final Object current = copy(valueAt(registration.path));
        if (registration.childListener != null) {
            deliverChanges(registration, null, current); // each child there now arrives as added
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.valueListener.onDataChange(new DataSnapshot(registration.path, current));
                }
            }
        });
    }

    synchronized void unregister(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.valueListener == listener || r.childListener == listener) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    // ---- events ----

    private void deliverChanges(final Registration r, final Object before, final Object after) {
        if (r.valueListener != null) {
            if (!Objects.equals(before, after)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) {
                            r.valueListener.onDataChange(new DataSnapshot(r.path, after));
                        }
                    }
                });
            }
            return;
        }
        final TreeMap<String, Object> oldChildren = children(before);
        final TreeMap<String, Object> newChildren = children(after);
        // onChildMoved is never called here; Firebase calls it when a child changes place in a
        // query's order.
        post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Object> old : oldChildren.entrySet()) {
                    if (r.active && !newChildren.containsKey(old.getKey())) {
                        r.childListener.onChildRemoved(new DataSnapshot(childPath(r.path, old.getKey()), old.getValue()));
                    }
                }
                String previous = null;
                for (Map.Entry<String, Object> now : newChildren.entrySet()) {
                    DataSnapshot snapshot = new DataSnapshot(childPath(r.path, now.getKey()), now.getValue());
                    if (r.active && !oldChildren.containsKey(now.getKey())) {
                        r.childListener.onChildAdded(snapshot, previous);
                    } else if (r.active && !Objects.equals(oldChildren.get(now.getKey()), now.getValue())) {
                        r.childListener.onChildChanged(snapshot, previous);
                    }
                    previous = now.getKey();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- the tree ----

    private Object valueAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = asNode(node).get(key);
        }
        return node;
    }

    private void put(List<String> path, Object value) {
        // Walk down, making the missing nodes (a leaf on the way is replaced by a node).
        List<TreeMap<String, Object>> nodes = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            nodes.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = asNode(next);
        }
        nodes.add(node);
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // A node left without children is gone.
        for (int i = nodes.size() - 1; i > 0; i--) {
            if (nodes.get(i).isEmpty()) {
                nodes.get(i - 1).remove(path.get(i - 1));
            }
        }
    }

    /** Maps become nodes (their null values and empty maps dropped); other values are kept as they are. */
    private static Object normalize(Object value) {
        // Values other than maps are stored as given, so numbers keep their boxed type and objects
        // and lists come back unchanged; Firebase reads numbers back as Long or Double and
        // serializes objects into maps.
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static Object copy(Object value) {
        if (!(value instanceof TreeMap)) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : asNode(value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    static TreeMap<String, Object> children(Object value) {
        return value instanceof TreeMap ? asNode(value) : new TreeMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asNode(Object value) {
        return (TreeMap<String, Object>) value;
    }

    static List<String> childPath(List<String> parent, String key) {
        List<String> path = new ArrayList<>(parent);
        path.add(key);
        return path;
    }

    /** True when one path lies on the other (a write there may change what is seen here). */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** A listener attached at a path. */
    static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }
}
