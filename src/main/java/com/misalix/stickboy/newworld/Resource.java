/*
 * Static table of resource file lists keyed by an integer, filled when the class loads, plus a
 * polling loader. Each ResourceConfig pairs atlas names with spine names, and every entry
 * registered here has an empty spine list. SwapMode drives a SwapResource: init starts its load,
 * then update polls the AssetManager until loading is done and calls onFinishedLoading.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.assets.AssetManager;

import java.util.HashMap;
import java.util.Map;

public class Resource {
    /**
     * Keys 0 to 5 are registered in the static block; get on any other key returns null.
     */
    static public Map<Integer, ResourceConfig> resourceConfigs = new HashMap<Integer, ResourceConfig>(5);

    static class ResourceConfig {
        String[] atlas;
        String[] spineList;

        /**
         * Returns this so an entry is built and registered in one put.
         */
        ResourceConfig setup(String[] atlas, String[] spines) {
            this.atlas = atlas;
            this.spineList = spines;
            return this;
        }
    }

    static {
        new ResourceConfig();

        resourceConfigs.put(0, new ResourceConfig().setup(
                new String[]{"bgTower.atlas", "ca.atlas"},
                new String[]{}
        ));
        resourceConfigs.put(1, new ResourceConfig().setup(
                new String[]{"bgs/bgAir.atlas", "ca.atlas"},
                new String[]{}
        ));
        resourceConfigs.put(3, new ResourceConfig().setup(
                new String[]{"bgs/bgSubmarine.atlas", "submarine.atlas"},
                new String[]{}
        ));
        resourceConfigs.put(4, new ResourceConfig().setup(
                new String[]{"bgRobot.atlas", "robot.atlas"},
                new String[]{}
        ));
        resourceConfigs.put(2, new ResourceConfig().setup(
                new String[]{"bgs/bgKongfu.atlas", "kongfu.atlas"},
                new String[]{}
        ));
        resourceConfigs.put(5, new ResourceConfig().setup(
                new String[]{"stick.atlas"},
                new String[]{}
        ));

    }

    public interface SwapResource {
        public void load();

        public String[] getResourceFiles();

        public void onFinishedLoading();
    }

    static class SwapMode {
        boolean done;
        SwapResource r;
        AssetManager am;

        void init() {
            r.load();
        }

        void update(float d) {
            if (!done) {
                // Lets the AssetManager work for up to about 20 ms per call; once this returns
                // true, done stays set and later updates skip the poll.
                done = am.update(20);
                if (done) {
                    onOK();
                }
            }
        }

        void onOK() {
            r.onFinishedLoading();
        }
    }
}
