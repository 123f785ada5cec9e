package com.velnomex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects between screens, by key. A read takes the object out, so a
 * screen that passes it on puts it back.
 */
public class DataCache {
    private static DataCache instance;
    private final Map<String, Object> cache = new HashMap<>();

    private DataCache() {
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public Object get(String key) {
        return cache.remove(key);
    }
}
