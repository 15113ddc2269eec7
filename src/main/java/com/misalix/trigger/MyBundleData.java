/*
 * Holds a string text and an int text, each parsed on first use into a cached map. Entries default
 * to "key=value" pairs separated by ':'. Reads and key listings share that lazy parse. The static
 * getString(String[], ...) is separate: it scans an array of "key=value" lines and uses no
 * instance state.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 把一个 String 的文本作为 DataSource 键值对的映射, 文本在首次读取时解析
 * <p/>
 * 数据类型为 <key(string) --> value(string|Integer)>
 */
public class MyBundleData extends AbstractDataSource {

    /**
     * Null until the first read or key listing; each map is parsed independently of the other.
     */
    Map<String, Integer> int_map;
    Map<String, String> str_map;
    String stringValues;
    String intValues;
    char pair_separator;
    char key_val_separator;

    /**
     * Nothing is parsed here, so malformed text throws an IllegalArgumentException or a
     * NumberFormatException on the first read, not at construction.
     */
    public MyBundleData(String stringValues, String intValues, char pair_separator, char key_val_separator) {
        this.stringValues = stringValues;
        this.intValues = intValues;
        this.pair_separator = pair_separator;
        this.key_val_separator = key_val_separator;
    }

    public MyBundleData(String stringValues, String intValues) {
        this(stringValues, intValues, ':', '=');
    }

    /**
     * 键值对组成的文本, 如 key1=value1:key2=value2
     *
     * @param pair_separator    键值对之间的分隔符
     * @param key_val_separator key 与 val 间分割符
     */
    private static void parse_to_str_map_helper(Map<String, String> map, String text, char pair_separator, char key_val_separator) {
        if (text == null || text.length() == 0) {
            return;
        }
        // The separator is used as a regular expression, and only the whole pair is trimmed, so "a
        // = 1" gives key "a " and value " 1".
        String[] pairs = text.split(pair_separator + "");
        for (String pair : pairs) {
            pair = pair.trim();
            // pair = key=value
            int i = pair.indexOf(key_val_separator);
            if (i < 0) {
                throw new IllegalArgumentException("KV separator not found, illegal character data = " + pair);
            }
            String key = pair.substring(0, i);
            String value = pair.substring(i + 1);
            map.put(key, value);
        }
    }

    /**
     * 判断源指定的字符串 prefix 在源文本 text 的索引 index 之后是否存在
     *
     * @param prefix compared string or prefix
     * @param text   the long compared destination string
     * @param index  the start position of the compared string destination
     * @return 匹配返回 true
     */
    private static boolean compare(String prefix, CharSequence text, int index) {
        final int m = prefix.length();
        // Returns false instead of reading past the end: for prefix "hp", text "h" and index 0,
        // 0+2 exceeds 1.
        if (index + m > text.length()) {
            return false;
        }
        for (int i = 0; i < m; i++) {
            if (prefix.charAt(i) != text.charAt(i + index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Simple get for given string text under specified key
     */
    public static String getString(String[] values, String key, String defaultValue) {
        if (values == null) {
            return defaultValue;
        }

        // Returns the value of the first matching trimmed line. For key "hp", the line "hpmax=9"
        // is skipped because the character after the prefix is 'm', and "hp=3" yields "3". A line
        // equal to the key is skipped by the length check, so charAt(n) stays in range.
        final int n = key.length();
        for (String line : values) {
            line = line.trim();
            if (compare(key, line, 0) && line.length() != n) {
                if (line.charAt(n) == '=') {
                    return line.substring(n + 1);
                }
            }
        }
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        String result;
        // Once str_map is set, later reads skip parsing. With null text no map is built and every
        // read returns the default; empty text caches an empty map.
        if (str_map != null) {
            result = str_map.get(key);
        } else if (stringValues != null) {
            str_map = cache_str_map(stringValues);
            result = str_map.get(key);
        } else {
            result = null;
        }
        return result == null ? defaultValue : result;
    }

    @Override
    public Integer getInt(String key, Integer defaultValue) {
        Integer result;
        if (int_map != null) {
            result = int_map.get(key);
        } else if (intValues != null) {
            int_map = cache_int_map(intValues);
            result = int_map.get(key);
        } else {
            result = null;
        }
        return result == null ? defaultValue : result;
    }

    public String getStringValues() {
        return stringValues;
    }

    public String getIntValues() {
        return intValues;
    }

    private Map<String, String> cache_str_map(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        parse_to_str_map_helper(map, text, pair_separator, key_val_separator);
        return map;
    }

    private Map<String, Integer> cache_int_map(String text) {
        // Values are not trimmed before Integer.valueOf, so " 5" or any non-integer throws
        // NumberFormatException.
        Map<String, String> str_map = cache_str_map(text);
        Map<String, Integer> i_map = new HashMap<String, Integer>();
        for (String key : str_map.keySet()) {
            i_map.put(key, Integer.valueOf(str_map.get(key)));
        }
        return i_map;
    }

    /**
     * 获取所有的key(String类型)
     */
    @Override
    public Set<String> getStringKeys() {
        // Returns the cached map's key view. With null text, a new empty set is returned on each
        // call.
        if (str_map != null) {
            return str_map.keySet();
        } else if (stringValues != null) {
            str_map = cache_str_map(stringValues);
            return str_map.keySet();
        } else {
            return new HashSet<String>();
        }
    }

    /**
     * 获取所有key(Integer类型)
     */
    @Override
    public Set<String> getIntKeys() {
        if (int_map != null) {
            return int_map.keySet();
        } else if (intValues != null) {
            int_map = cache_int_map(intValues);
            return int_map.keySet();
        } else {
            return new HashSet<String>();
        }
    }
}
