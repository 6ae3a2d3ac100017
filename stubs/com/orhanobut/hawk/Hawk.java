// Stand-in for Hawk (com.orhanobut:hawk; the served 2.0.1 encrypts with Conceal's native library,
// which cannot load here): the members the app calls, kept in memory.
package com.orhanobut.hawk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Hawk {

    private static final Map<String, Object> STORE = new ConcurrentHashMap<>();

    private Hawk() {
    }

    /** Stores [value] under [key]; null removes the key. */
    public static <T> boolean put(String key, T value) {
        if (key == null) throw new NullPointerException("Key cannot be null");
        if (value == null) {
            STORE.remove(key);
        } else {
            STORE.put(key, value);
        }
        return true;
    }
}
