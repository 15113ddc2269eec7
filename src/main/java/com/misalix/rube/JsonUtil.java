/*
 * Holds one static JSON helper; the private constructor stops instances being made.
 */
package com.misalix.rube;

import com.badlogic.gdx.utils.JsonValue;

public class JsonUtil {

    private JsonUtil() {
    }

    /** json 数组 -> float[] */
    public static float[] asFloatArray(JsonValue array) {
        return array.asFloatArray();
    }
}
