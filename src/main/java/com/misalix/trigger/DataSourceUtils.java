/*
 * Static helpers shared by the data sources: ordered lookup with a default or an exception, a
 * random int range, a text dump, parsing of separator-delimited text into maps, and a merge into a
 * MapBundle that keeps existing entries.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class DataSourceUtils {

    private DataSourceUtils() {
    }

    /**
     * An absent key and a key mapped to null both give defVal.
     */
    public static String retS(Map<String, String> s_map, String key, String defVal) {
        String val = s_map.get(key);
        return val == null ? defVal : val;
    }

    public static Integer retI(Map<String, Integer> i_map, String key, Integer defVal) {
        Integer val = i_map.get(key);
        return val == null ? defVal : val;
    }

    /**
     * Each source is asked with a null default, so no source's default can hide a value in a later
     * source; the first non-null value in array order wins.
     */
    public static String getString(String key, String defVal, DataSource... sources) {
        for (DataSource source : sources) {
            String s = source.getString(key, null);
            if (s != null) {    // put->null 以及 get 不存在都会得到 null
                return s;
            }
        }
        return defVal;
    }

    public static Integer getInt(String key, Integer defVal, DataSource... sources) {
        for (DataSource source : sources) {
            Integer i = source.getInt(key, null);
            if (i != null) {
                return i;
            }
        }
        return defVal;
    }

    /** 取不到时抛出异常 */
    public static String getString(String key, DataSource... sources) {
        String s = getString(key, null, sources);
        if (s == null) {
            throw new NoSuchElementException("not found string with key=" + key);
        }
        return s;
    }

    /** 取不到时抛出异常 */
    public static int getInt(String key, DataSource... sources) {
        Integer i = getInt(key, null, sources);
        if (i == null) {
            throw new NoSuchElementException("not found int with key=" + key);
        }
        return i;
    }

    /**
     * 取 key 的值, 若 key + sub 也存在则返回 [a, b) 之间的随机值
     *
     * @param sub     后缀指定
     */
    public static int getIntR(DataSource source, String key, int defVal, String sub) {
        // A missing key gives defVal, and a missing key+sub gives a alone. With a=5 and b=8 the
        // result is 5 + (int)(r*3), one of 5, 6 or 7; r is below 1, so b itself is never returned.
        Integer a = source.getInt(key, null);
        if (a == null) {
            return defVal;
        }
        // 尝试再取一次
        Integer b = source.getInt(key + sub, null);
        if (b == null) {
            return a;
        } else {
            double r = Math.random(); // 确保开区间
            return a + (int) (r * (b - a));
        }
    }

    /**
     * Writes string entries as key="value" and int entries as key=value, each followed by a comma
     * and a newline, e.g. name="a",\n then hp=3,\n, in the iteration order of the source's key
     * sets.
     */
    public static StringBuilder string(StringBuilder sb, DataSource dataSource) {
        Set<String> s_keys = dataSource.getStringKeys();
        for (String key : s_keys) {
            sb.append(key).append('=').append('"').append(dataSource.getString(key)).append('"').append(',').append('\n');
        }
        for (String key : dataSource.getIntKeys()) {
            sb.append(key).append('=').append(dataSource.getInt(key)).append(',').append('\n');
        }

        return sb;
    }

    /**
     * 以字符 P 分隔多个键值对, 以字符 S 分隔 key 与 value
     */
    public static Map<String, String> parse_to_str_map_helper(Map<String, String> map, String text, char P, char S) {
        // Null or empty text returns null without touching map, so callers must handle a null
        // result.
        if (text == null || text.length() == 0) {
            return null;
        }
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // String.split treats its argument as a regular expression, so P must not be a regex
        // metacharacter such as '.' or '|'. An empty pair, as in "a=1::b=2", has no S and throws.
        // Only the whole pair is trimmed and the value is split at the first S, so "k = a=b" gives
        // key "k " and value " a=b".
        String[] pairs = text.split("" + P);
        for (String pair : pairs) {
            pair = pair.trim();
            int i = pair.indexOf(S);
            if (i < 0) {
                throw new IllegalArgumentException("KV separator not found, illegal character data = " + pair);
            }
            String key = pair.substring(0, i);
            String val = pair.substring(i + 1);
            map.put(key, val);
        }
        return map;
    }

    /**
     * 以字符 P 分隔多个键值对, 以字符 S 分隔 key 与 value, value 解析为整数
     */
    public static Map<String, Integer> parse_to_int_map_helper(Map<String, Integer> i_map, String text, char P, char S) {
        // Unlike the string helper, this returns a map, possibly empty, even for null or empty
        // text.
        if (i_map == null) {
            i_map = new HashMap<String, Integer>();
        }
        Map<String, String> s_map = DataSourceUtils.parse_to_str_map_helper(new HashMap<String, String>(), text, P, S);
        // 文本为空时没有可解析的键值对
        if (s_map != null) {
            for (String key : s_map.keySet()) {
                // Integer.valueOf does not trim, so a value such as " 5" from "a= 5", or any
                // non-integer, throws NumberFormatException.
                i_map.put(key, Integer.valueOf(s_map.get(key)));
            }
        }
        return i_map;
    }

    /**
     * 产生合集, context 中已存在的 key 不会被覆盖
     */
    public static DataSource merge(MapBundle context, DataSource... contexts) {
        // The existing entries in context win, and among the sources the earliest one holding a
        // key wins. For example, context hp=1 with A{hp=2, mp=5} and B{mp=7} gives hp=1 and mp=5.
        // The returned source is context itself, filled in place.
        if (context == null) {
            context = new MapBundle();
        }
        Map<String, String> s_map = context.getStrMap();
        Map<String, Integer> i_map = context.getIntMap();

        for (DataSource contextitem : contexts) {
            Set<String> s_keys = contextitem.getStringKeys();
            for (String key : s_keys) {
                // The check is made against the map being filled, so a key put by an earlier
                // source is not overwritten by a later one.
                if (!s_map.containsKey(key)) {
                    s_map.put(key, contextitem.getString(key));
                }
            }
            s_keys = contextitem.getIntKeys();
            for (String key : s_keys) {
                if (!i_map.containsKey(key)) {
                    i_map.put(key, contextitem.getInt(key));
                }
            }
        }

        return context;
    }
}
