/*
 * Defines a single callback for sending numbered messages to the host platform, with a reusable
 * Bundle carrying typed scalar slots and a keyed map as payload.
 */
package com.misalix.platform;

import java.util.HashMap;
import java.util.Map;

public interface Platform {
    public static class Bundle {
        public final Map<String, Object> map = new HashMap<String, Object>();

        public boolean b;
        public int i;
        public long l;
        public float f;
        public String str;
        public Object o;

        /**
         * Clears every slot and the map, then returns the same instance so a caller can reuse one
         * Bundle per call.
         */
        public Bundle reset() {
            b = false;
            i = 0;
            l = 0;
            f = 0;
            str = null;
            o = null;
            map.clear();
            return this;
        }
    }

    public void callPlatform(int message, Bundle data);
}
