/*
 * Wraps another source. Strings and the key sets pass straight through; an int lookup returns the
 * value of key, or, when key+suffix also holds an int, a random value starting at that value and
 * stopping short of the suffixed one.
 */
package com.misalix.trigger;

import java.util.Set;

/**
 * 随机int数据的封装,这是一个组合工具
 * <p>
 * 特性:
 * 1.suffix 默认后缀 2
 * 2.取值区间为 [a, b), 所以采集到的范围是 a.. + (b - a) 的随机值
 */
public class DataRandomI implements DataSource {
    DataSource dataSource;
    String suffix;

    public DataRandomI(DataSource dataSource, String suffix) {
        this.dataSource = dataSource;
        this.suffix = suffix;
    }

    public DataRandomI(DataSource dataSource) {
        this(dataSource, "2");
    }

    @Override
    public String getString(String key, String defVal) {
        return dataSource.getString(key, defVal);
    }

    @Override
    public Integer getInt(String key, Integer defVal) {
        // A missing base key yields defVal even if key+suffix exists; a missing suffixed key
        // yields the base value unchanged.
        Integer a_val = dataSource.getInt(key, null);
        if (a_val == null) {
            return defVal;
        }
        String key2 = key + suffix;
        Integer b_val = dataSource.getInt(key2, null);
        if (b_val == null) {
            return a_val;
        }
        double random = Math.random(); // 确保开区间
        // With hp=10 and hp2=20 the result is 10 + (int)(r*10), so 10..19. If the second value is
        // lower, e.g. 20 and 10, the cast truncates toward zero and gives 11..20. Equal values
        // return the base value.
        return a_val + (int) (random * (b_val - a_val));
    }

    @Override
    public String getString(String key) {
        return dataSource.getString(key);
    }

    @Override
    public int getInt(String key) {
        // The base key is required and throws when absent; only the suffixed key is optional.
        int a_val = dataSource.getInt(key);
        Integer b_val = dataSource.getInt(key + suffix, null);
        if (b_val == null) {
            return a_val;
        }
        double random = Math.random(); // 确保开区间
        return a_val + (int) (random * (b_val - a_val));
    }

    @Override
    public Set<String> getStringKeys() {
        return dataSource.getStringKeys();
    }

    @Override
    public Set<String> getIntKeys() {
        return dataSource.getIntKeys();
    }

    public interface RandomKeys {
        /**
         * @param key 实际的 key
         * @param n   修饰编号
         */
        String name(String key, int n);
    }
}
