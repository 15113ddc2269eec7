/*
 * The string and int maps of a MapBundle, made writable. A null key throws, and a null value
 * deletes the entry instead of storing it.
 */
package com.misalix.trigger;

import java.util.Map;

/**
 * 运行时参数获取,支持存取方式
 */
public class DataRuntime extends MapBundle implements MapSetter {
    @Override
    public DataRuntime setString(String key, String val) {
        if (key == null) {
            throw new NullPointerException("null key");
        }
        Map<String, String> s_map = getStrMap();
        // Deleting on null keeps null values out of the maps. A null read therefore always means
        // absent, and layered lookups fall through to the next source.
        if (val != null) {
            s_map.put(key, val);
        } else {
            // null 值移除该 key
            s_map.remove(key);
        }
        return this;
    }

    @Override
    public DataRuntime setInt(String key, Integer val) {
        if (key == null) {
            throw new NullPointerException("null key");
        }
        Map<String, Integer> i_map = getIntMap();
        if (val != null) {
            i_map.put(key, val);
        } else {
            // null 值移除该 key
            i_map.remove(key);
        }
        return this;
    }
}
