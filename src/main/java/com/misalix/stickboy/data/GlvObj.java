/*
 * Holds one row of the level table, with each field filled from the CSV column named in its Column
 * annotation. Two free-form columns of extra integer and string settings are parsed lazily into
 * maps on the first lookup. Their getters fall back to the caller's default when a key is missing.
 */
package com.misalix.stickboy.data;

import com.misalix.trigger.DataSourceUtils;
import com.prileren.util.lcsv.Column;

import java.util.Map;

public class GlvObj {

    @Column(name = "C")
    int llv;
    @Column(name = "H")
    String lv_ints;
    @Column(name = "I")
    String lv_strings;

    @Column(name = "B")
    LevelTypeName typeName;

    @Column(name = "D")
    String used_items;


    @Column(name = "E")
    String star1;
    @Column(name = "F")
    String star2;
    @Column(name = "G")
    String star3;

    Map<String , Integer> integerMap;
    Map<String, String> stringMap;

    public static enum LevelTypeName {
        /**
         * The numbers passed here do not follow declaration order: AIR has ordinal 0, but
         * getType() returns 1.
         */
        AIR(1), TOWER(0), SUBMARINE(3), ROBOT(4), KONGFU(2), BOX(5);
        private int type;
        LevelTypeName(int type) {
            this.type = type;
        }
        public int getType() {
            return type;
        }
    }

    public LevelTypeName getType() {
        return typeName;
    }

    public int getLlv() {
        return llv;
    }


    public String getItems() {
        return used_items;
    }

    /**
     * Star index is zero-based: 0, 1 and 2 map to the three star columns, and any other value
     * throws.
     */
    public String getStarAt(int star) {
        switch (star) {
            case 0:
                return star1;
            case 1:
                return star2;
            case 2:
                return star3;
            default : throw new IllegalArgumentException("invalid star index="+ star);
        }
    }

    public int getInt(String key, int defaultValue) {
        // The map is parsed once and cached. When the column is empty the map stays null, so the
        // empty check repeats on each call and only the default is returned.
        if(integerMap == null) {
            if(lv_ints == null || lv_ints.length() == 0) {
                return defaultValue;
            }
            integerMap = DataSourceUtils.parse_to_int_map_helper(null, lv_ints, ':', '=');
        }
        Integer value = integerMap.get(key);
        return value != null ? value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        if(stringMap == null) {
            if(lv_strings == null || lv_strings.length() == 0) {
                return defaultValue;
            }
            stringMap = DataSourceUtils.parse_to_str_map_helper(null, lv_strings, ':', '=');
        }
        String value = stringMap.get(key);
        return value != null ? value : defaultValue;
    }

    public int getStarNumber() {
        return 3;
    }

}
