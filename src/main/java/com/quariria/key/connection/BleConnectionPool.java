/*
 * Lazily creates and caches one object per VIN through the subclass's generate, with all access
 * synchronized. A null VIN shares the empty-string slot, peek never creates, and remove lets the
 * next get create afresh.
 */
package com.quariria.key.connection;

import java.util.HashMap;
import java.util.Map;

/** One object per VIN, made on first use by generate(). */
public abstract class BleConnectionPool {
    private final Map<String, Object> items = new HashMap<>();

    public synchronized Object get(String vin) {
        String key = vin == null ? "" : vin;
        Object item = items.get(key);
        if (item == null) {
            item = generate();
            items.put(key, item);
        }
        return item;
    }

    public synchronized Object peek(String vin) {
        return items.get(vin == null ? "" : vin);
    }

    public synchronized void remove(String vin) {
        items.remove(vin == null ? "" : vin);
    }

    protected abstract Object generate();
}
