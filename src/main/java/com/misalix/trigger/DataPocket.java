/*
 * A writable layer over a read-only config. Every read asks runtime first and falls back to
 * config, writes touch only runtime, and the key sets are the union of both. A value set here
 * therefore overrides config for reads without changing config.
 */
package com.misalix.trigger;

import java.util.HashSet;
import java.util.Set;

/**
 * 口袋，最基本的实现用于相互赋值
 * 1.有读取配置的能力
 * 2.本来包含的 DataRuntime 读优先于 CfgSource 配置，读不到从 CfgSource 中读取
 * 3.写的时候只有 DataPocket 自身的 DataRuntime 写
 */
public class DataPocket extends AbstractDataSource implements MapSetter {
    DataRuntime runtime = new DataRuntime();
    /**
     * 配置实现在构造器关联
     */
    DataSource config;

    public DataPocket(DataSource config) {
        this.config = config;
    }

    @Override
    public String getString(String key, String defVal) {
        return DataSourceUtils.getString(key, defVal, runtime, config);
    }

    @Override
    public Integer getInt(String key, Integer defVal) {
        return DataSourceUtils.getInt(key, defVal, runtime, config);
    }

    @Override
    public DataPocket setString(String key, String val) {
        // A null value removes the key from runtime, so later reads fall back to the config value
        // again.
        runtime.setString(key, val);
        return this;
    }

    @Override
    public DataPocket setInt(String key, Integer val) {
        runtime.setInt(key, val);
        return this;
    }

    @Override
    public Set<String> getStringKeys() {
        // The union lists each key once even when both runtime and config hold it.
        Set<String> keys = new HashSet<String>();
        keys.addAll(config.getStringKeys());
        keys.addAll(runtime.getStringKeys());
        return keys;
    }

    @Override
    public Set<String> getIntKeys() {
        Set<String> i_keys = new HashSet<String>();
        i_keys.addAll(config.getIntKeys());
        i_keys.addAll(runtime.getIntKeys());
        return i_keys;
    }
}
