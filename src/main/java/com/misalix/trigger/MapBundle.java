/*
 * A read-only data source backed by separate HashMaps for strings and ints, so the same key can
 * exist in both. Subclasses write through the protected map accessors.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 基于 Map 的数据源
 */
public class MapBundle extends AbstractDataSource {

    private final Map<String, Integer> i_map = new HashMap<String, Integer>();
    private final Map<String, String> s_map = new HashMap<String, String>();

    /** 留给子类用于修改使用 */
    protected Map<String, String> getStrMap() {
        return s_map;
    }

    /** 留给子类用于修改使用 */
    protected Map<String, Integer> getIntMap() {
        return i_map;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return DataSourceUtils.retS(s_map, key, defaultValue);
    }

    @Override
    public Integer getInt(String key, Integer defaultValue) {
        return DataSourceUtils.retI(i_map, key, defaultValue);
    }

    @Override
    public Set<String> getStringKeys() {
        // Returns the map's live key-set view, so later writes by a subclass show up in a set
        // obtained earlier.
        return s_map.keySet();
    }

    @Override
    public Set<String> getIntKeys() {
        return i_map.keySet();
    }
}
