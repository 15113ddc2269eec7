package com.misalix.stickboy.newworld.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a screen hands to its UI panels by key: ints, strings and objects. A missing key gives
 * the default (null for objects).
 */
public class Bundle {
    /**
     * One map for every kind of value, so putting a value under a key replaces any earlier value
     * of another type.
     */
    final Map<String, Object> map = new HashMap<String, Object>();

    public void put(String key, int value) {
        map.put(key, value);
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    public void putObject(String key, Object value) {
        map.put(key, value);
    }

    public int get(String key, int defVal) {
        Object v = map.get(key);
        // Reading a key that holds a String throws ClassCastException.
        return v == null ? defVal : (Integer) v;
    }

    public String get(String key, String defVal) {
        Object v = map.get(key);
        return v == null ? defVal : (String) v;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        // A missing key gives null; a value that is not a clazz throws ClassCastException.
        return clazz.cast(map.get(key));
    }
}
