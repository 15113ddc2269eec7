/*
 * Shared settings: an 800 by 480 size, a 60 Hz default rate and a translucent dark mask colour.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.Color;

public class Config {
    public final static float width = 800.0f;
    public final static float height = 480.0f;

    /**
     * Unlike the rest, not final.
     */
    public static float max_delta = 1.0f / 30;

    public static final int defaultHZ = 60;

    public static final Color maskColor = new Color(0.1f, 0.1f, 0.1f , 0.7f);

}
