package com.misalix.trigger;

import java.util.Set;

/**
 * 键值数据源: String 与 int 两类值, 各自按 key 读取
 */
public interface DataSource {
    /** 取不到抛出异常 */
    String getString(String key);

    /** 取不到抛出异常 */
    int getInt(String key);

    /** 取不到返回 defVal */
    String getString(String key, String defVal);

    /** 取不到返回 defVal */
    Integer getInt(String key, Integer defVal);

    /**
     * Keys of the String values only; int keys come from getIntKeys.
     */
    Set<String> getStringKeys();

    Set<String> getIntKeys();
}
