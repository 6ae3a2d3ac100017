// Stand-in for the analytics SDK (com.quariria.ares, not served): the event value map the key SDK fills.
package com.quariria.ares;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsValue {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public AnalyticsValue put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Map<String, Object> toMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
