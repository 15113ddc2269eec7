package com.badlogic.gdx.backends.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GPU stand-in for Robolectric, which has no OpenGL ES: AndroidApplication.initialize asks
 * AndroidGraphics.checkGL20() for a GL ES 2.0 device, and this shadow says there is one. Use with
 * {@code @Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages =
 * "com.badlogic.gdx.backends.android")}.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
