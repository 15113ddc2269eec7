package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class InputUtils {
    /** True only in the frame the back (or escape) key went down. */
    public static boolean isBackKeyOK() {
        // ESCAPE lets a desktop keyboard act as back.
        return Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE);
    }
}
