/*
 * Loads game tables from CSV files under cs/ and serves lookups by key or index. loadCSVs must run
 * before any getter: the lists stay null until then, while the maps are only empty. Keyed tables
 * sit in TreeMaps, so getSpineDataList yields entries in key order, and a duplicate key keeps only
 * the last row read.
 */
package com.misalix.stickboy.data;

import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.SpineData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CSV_center {

    Map<String , BulletConfig> bulletConfigMap = new TreeMap<String, BulletConfig>();
    Map<String, CharacterData> char_data = new TreeMap<String, CharacterData>();
    Map<String, SpineData> spine_Data = new TreeMap<String, SpineData>();

    List<BundleData> bundleData;
    List<GlvObj> glvObjs;

    public CSV_center(){}

    /**
     * stage is a zero-based list index, unlike the index taken by getGlvObj.
     */
    public BundleData getBundleData(int stage) {
        return bundleData.get(stage);
    }

    public CharacterData getCharData(String key) {
        return char_data.get(key);
    }

    public SpineData getSpineData(String key) {
        return spine_Data.get(key);
    }

    public Collection<SpineData> getSpineDataList() {
        return spine_Data.values();
    }


    /**
     * llv is one-based: llv 1 reads element 0, so valid values run from 1 to getGlvLen().
     */
    public GlvObj getGlvObj(int llv) {
        return glvObjs.get(llv - 1);
    }

    public int getGlvLen() {
        return glvObjs.size();
    }

    public BulletConfig getBulletConfig(String name) {
        return bulletConfigMap.get(name);
    }

    public void loadCSVs() {
        loadNewWorld();
    }

    void loadNewWorld() {
        String path = "cs/" + "spinedata.csv";
        List<SpineData> data = Helper.loadCSV(SpineData.class, path);
        for(SpineData item : data) {
            // Each spine entry is initialised before it is stored, so lookups only return
            // initialised data.
            item.init();
            spine_Data.put(item.key(), item);
        }

        path = "cs/" + "character.csv";
        List<CharacterData> characters = Helper.loadCSV(CharacterData.class, path);
        for(CharacterData item : characters) {
            char_data.put(item.id(), item);
        }

        path = "cs/" + "bullet_component.csv";
        List<BulletConfig>  bulletConfigs = Helper.loadCSV(BulletConfig.class, path);
        for(BulletConfig config : bulletConfigs) {
            bulletConfigMap.put(config.getTag(), config);
        }

        path = "cs/" + "/Glv.csv";
        glvObjs = Helper.loadCSV(GlvObj.class, path);

        path = "cs/" + "BundleData.csv";
        bundleData = Helper.loadCSV(BundleData.class, path);

    }
}
