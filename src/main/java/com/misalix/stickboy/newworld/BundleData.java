/*
 * Parses two packed column strings of key=value pairs into string and int lookups, filled lazily
 * on a lookup miss. getString and getInt first check their cached map and parse the raw column
 * only while that map is still empty. They then fall back to the caller's default. The static
 * getString scans an already split array and caches nothing.
 */
package com.misalix.stickboy.newworld;

import com.prileren.util.lcsv.Column;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @see CharacterData
 */
public class BundleData {
    /**
     * Instance with null columns, so each lookup on it returns the caller's default.
     */
    public static final BundleData EMPTY = new BundleData();
    @Column(name = "B")
    String stringValues;
    @Column(name = "C")
    String intValues;
    Map<String, Integer> int_map = new HashMap<>();
    Map<String, String> str_map = new HashMap<>();

    /**
     * Splits on ':' into entries and each trimmed entry on its first '='. For example,
     * "hp=10:name=a=b" gives hp→10 and name→a=b. An entry without '=' (including an empty one from
     * "::") or a repeated key throws IllegalArgumentException, leaving the map partly filled.
     */
    private static void cache_strs_helper(Map<String, String> map, String str) {
        if (str == null || str.length() == 0) {
            return;
        }
        String[] kvs = str.split(":");
        for (String s : kvs) {
            s = s.trim();
            int i = s.indexOf('=');
            if (i < 0) {
                throw new IllegalArgumentException("illegal character data = " + s);
            }
            String key = s.substring(0, i);
            String value = s.substring(i + 1);
            // key duplicated
            if (map.containsKey(key)) {
                throw new IllegalArgumentException("duplicate key exists: key=" + key);
            }
            map.put(key, value);
        }
    }

    /**
     * True when str occurs in sequence starting at start_index; false if it would run past the end
     * of sequence.
     */
    private static boolean compare(String str, CharSequence sequence, int start_index) {
        int size = str.length();
        if (start_index + size > sequence.length()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (str.charAt(i) != sequence.charAt(start_index + i)) {
                return false;
            }
        }
        return true;
    }

    public static String getString(String[] strs, String key, String defVal) {
        if (strs == null) {
            return defVal;
        }
        int key_len = key.length();
        for (String str : strs) {
            str = str.trim();
            // Matches only entries longer than the key whose next character is '='. Key speed
            // takes "speed=5" → "5" but skips "speedy=5" and a bare "speed".
            if (compare(key, str, 0) && str.length() != key_len) {
                if (str.charAt(key_len) == '=') {
                    return str.substring(key_len + 1);
                }
            }
        }
        return defVal;
    }

    public String getString(String key, String defVal) {
        String result = str_map.get(key);
        // Parsing happens only while the map is empty, so once any entry is cached, a missing key
        // goes straight to the default. An empty column leaves the map empty and is re-checked on
        // each miss.
        if (result == null && stringValues != null && str_map.size() == 0) {
            cache_strs_helper(str_map, stringValues);
            result = str_map.get(key);
        }
        return result == null ? defVal : result;
    }

    public int getInt(String key, int defVal) {
        Integer result = int_map.get(key);
        if (result == null && intValues != null && int_map.size() == 0) {
            Map<String, String> temp = new HashMap<>();
            cache_strs_helper(temp, intValues);
            for (String k : temp.keySet()) {
                String s = temp.get(k);
                // Integer.valueOf throws NumberFormatException for a non-numeric value such as
                // "hp=x".
                int_map.put(k, Integer.valueOf(s));
            }
            result = int_map.get(key);
        }
        return result != null ? result : defVal;
    }

    /**
     * Returns only keys already cached, so it is empty until a getString miss has parsed
     * stringValues. The result is the map's live key view.
     */
    public Set<String> getStringKeys() {
        return str_map == null ? new HashSet<String>() : str_map.keySet();
    }

    public Set<String> getIntKeys() {
        return int_map == null ? new HashSet<String>() : int_map.keySet();
    }

    public String getStringValues() {
        return stringValues;
    }

    public String getIntValues() {
        return intValues;
    }
}
