/*
 * CSV row (columns A to H) for a character: id, Spine key, hit-box rectangle and two packed
 * key=value strings. getString and getInt parse the packed strings lazily into maps through
 * cache_strs_helper on a lookup that misses. The static getString reads a pre-split array
 * directly.
 */
package com.misalix.stickboy.newworld;

import com.prileren.util.lcsv.Column;

import java.util.HashMap;
import java.util.Map;

public class CharacterData {
    /**
     * Tag under which CharacterBehavior attaches this data to an actor as an ObjectPart.
     */
    public static final String TAG = "char-data";
    @Column(name = "A")
    String id;
    @Column(name = "B")
    String spine_key;
    @Column(name = "C")
    public int hit_x;
    @Column(name = "D")
    public int hit_y;
    @Column(name = "E")
    public int hit_width;
    @Column(name = "F")
    public int hit_height;
    @Column(name = "G")
    String stringValues;
    @Column(name = "H")
    String intValues;
    Map<String, Integer> int_map = new HashMap<>();
    Map<String, String> str_map = new HashMap<>();

    public String id() {
        return id;
    }

    public String spineKey() {
        return spine_key;
    }

    /**
     * 比较部分字符串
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

    /**
     * Splits on ':' and then on the first '=' of each trimmed entry. Unlike BundleData, a repeated
     * key is not rejected and the later value wins, so "a=1:a=2" gives a→2. An entry without '='
     * throws IllegalArgumentException.
     */
    static void cache_strs_helper(Map<String, String> map, String str) {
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
            map.put(key, value);
        }
    }

    public static String getString(String[] strs, String key, String defVal) {
        if (strs == null) {
            return defVal;
        }
        int key_len = key.length();
        for (String str : strs) {
            str = str.trim();
            // The entry must be longer than the key and have '=' right after it, so key hp matches
            // "hp=40" → "40" but not "hpmax=9".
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
        // The map is filled only while empty, so after a first parse a missing key returns the
        // default without re-reading stringValues.
        if (result == null && stringValues != null && str_map.size() == 0) {
            cache_strs_helper(str_map, stringValues);
            result = str_map.get(key);
        }
        return result == null ? defVal : result;
    }

    public int getInt(String key, int defVal) {
        Integer result = int_map.get(key);
        // Values are converted through a temporary string map. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException and leaves int_map partly filled.
        if (result == null && intValues != null && int_map.size() == 0) {
            Map<String, String> temp = new HashMap<>();
            cache_strs_helper(temp, intValues);
            for (String k : temp.keySet()) {
                String s = temp.get(k);
                int_map.put(k, Integer.valueOf(s));
            }
            result = int_map.get(key);
        }
        return result != null ? result : defVal;
    }

    public String getStringValues() {
        return stringValues;
    }

    public String getIntValues() {
        return intValues;
    }
}
