package com.misalix.trigger;

/**
 * 可写的数据源: 写入 String 与 int 值, 返回自身便于连写
 */
public interface MapSetter {
    MapSetter setString(String key, String val);

    /**
     * The value is an Integer, so a caller may pass null; what null does is up to the
     * implementation.
     */
    MapSetter setInt(String key, Integer val);
}
