package com.misalix.stickboy.newworld;

import com.prileren.util.lcsv.Column;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of cs/spinedata.csv: key, skeleton JSON file, the atlas its regions come from, the skin
 * to show and the names the code asks by: "logical=actual" pairs split by ':', e.g.
 * "idle=daiji:move=pao". s(name) gives the actual name; a name the row does not list is the
 * actual name itself.
 */
public class SpineData {
    @Column(name = "A")
    String key;
    @Column(name = "B")
    String skeleton;
    @Column(name = "C")
    String atlas;
    @Column(name = "D")
    String skin;
    @Column(name = "E")
    String names;
    /**
     * Filled only by init(); empty until then.
     */
    final Map<String, String> name_map = new HashMap<>();

    /**
     * Parses the names column; CSV_center runs it once per row after loading.
     */
    public void init() {
        // Must run before s() is used, or every name comes back unchanged.
        CharacterData.cache_strs_helper(name_map, names);
    }

    public String key() {
        return key;
    }

    public String spineAtlas() {
        return atlas;
    }

    public String skeletonFile() {
        return skeleton;
    }

    public String skinName() {
        return skin;
    }

    /**
     * A name with no entry maps to itself, so a row that lists no names changes nothing.
     */
    public String s(String name) {
        String actual = name_map.get(name);
        return actual != null ? actual : name;
    }
}
