/*
 * Reads go through the sources in the order given, and the first non-null value wins. For example,
 * a chain of (runtime, config) with "x" in both returns the runtime value. The key sets are the
 * union of all sources.
 */
package com.misalix.trigger;

import java.util.HashSet;
import java.util.Set;

/** 链式DataSource体系,通过优先级实现相互覆盖 */
public class DataSourceChain extends AbstractDataSource {
    /** 优先级从高 -> 低,即先找高优先级的DataSource, 找不到后再尝试低级的. */
    private DataSource[] dataSources;

    /**
     * The order of the arguments is the priority. With no sources, every lookup returns its
     * default and the throwing getters throw.
     */
    public DataSourceChain(DataSource... dataSources) {
        this.dataSources = dataSources;
    }

    @Override
    public String getString(String key, String defVal) {
        return DataSourceUtils.getString(key, defVal, dataSources);
    }

    @Override
    public Integer getInt(String key, Integer defVal) {
        return DataSourceUtils.getInt(key, defVal, dataSources);
    }

    /** 获取所有的key(String类型) */
    @Override
    public Set<String> getStringKeys() {
        Set<String> keys = new HashSet<String>();
        for (DataSource item : dataSources) {
            keys.addAll(item.getStringKeys());
        }
        return keys;
    }

    /** 获取所有key(Integer类型) */
    @Override
    public Set<String> getIntKeys() {
        Set<String> keys = new HashSet<String>();
        for (DataSource item : dataSources) {
            keys.addAll(item.getIntKeys());
        }
        return keys;
    }
}
