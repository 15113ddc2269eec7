/*
 * One row of a CSV level table, mapped by column letter: the scene name, the spawn point, and two
 * packed key/value strings that are parsed lazily into maps on the first lookup.
 */
package com.misalix.stickboy.newworld.boxing;

import com.misalix.trigger.DataSourceUtils;
import com.prileren.util.lcsv.Column;

import java.util.Map;

public class LevelBoxData
{
    @Column(name="B")
    String rube_name;
    @Column(name="C")
    int bornX;
    @Column(name="D")
    int bornY;

    @Column(name="E")
    String int_str;
    Map<String, Integer> integerMap;
    @Column(name="F")
    String str_str;
    Map<String, String> stringMap;

    public String name()
    {
        return rube_name;
    }

    /**
     * The parsed map is cached after the first call; an empty or null string is never parsed and
     * returns def for every key.
     */
    public int getInt(String key, int def)
    {
        if(integerMap == null)
        {
            if(int_str == null || int_str.length() == 0)
            {
                return def;
            }
            integerMap = DataSourceUtils.parse_to_int_map_helper(null, int_str, ':', '=');
        }
        Integer s = integerMap.get(key);
        return s!=null? s:def;
    }

    public String getString(String key, String def)
    {
        if(stringMap == null)
        {
            if(str_str == null || str_str.length() == 0)
            {
                return def;
            }
            stringMap = DataSourceUtils.parse_to_str_map_helper(null, str_str, ':', '=');
        }
        String s = stringMap.get(key);
        return s!=null? s:def;
    }
}
