// Stand-in for the Midtrans SDK (com.midtrans.sdk): the SDK's small local store of objects by key.
// This one keeps them in memory for the life of the process.
package com.midtrans.sdk.corekit.core;

import java.util.HashMap;
import java.util.Map;

public class LocalDataHandler {

    private static final Map<String, Object> STORE = new HashMap<>();

    private LocalDataHandler() {
    }

    public static synchronized void saveObject(String key, Object value) {
        if (value == null) {
            STORE.remove(key);
        } else {
            STORE.put(key, value);
        }
    }

    /** The object saved under the key, or null when none of that class is saved. */
    public static synchronized <T> T readObject(String key, Class<T> type) {
        Object value = STORE.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
