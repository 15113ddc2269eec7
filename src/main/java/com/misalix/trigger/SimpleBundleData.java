package com.misalix.trigger;

/**
 * 由键值对文本解析得到的数据包
 * <p>
 * 格式: key1=value1:key2=value2
 */
public class SimpleBundleData extends MapBundle {
    private SimpleBundleData() {
    }

    /**
     * @param P 键值对之间的分隔符
     * @param S key 与 value 间的分隔符
     */
    public static SimpleBundleData parse(String stringDefines, String intDefines, char P, char S) {
        SimpleBundleData bundle = new SimpleBundleData();
        DataSourceUtils.parse_to_str_map_helper(bundle.getStrMap(), stringDefines, P, S);
        DataSourceUtils.parse_to_int_map_helper(bundle.getIntMap(), intDefines, P, S);
        return bundle;
    }

    /**
     * 默认键值对分割符: ':'
     * <p>
     * 默认键值分割符: '='
     */
    public static SimpleBundleData parse(String stringDefines, String intDefines) {
        return parse(stringDefines, intDefines, ':', '=');
    }
}
