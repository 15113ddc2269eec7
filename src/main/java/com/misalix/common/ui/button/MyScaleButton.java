/*
 * Enlarges the button while held: the press saves the current scale and multiplies it by
 * scaleFactor, and the release restores the saved scale before the base button judges the tap.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/** A button drawn scaleFactor times larger while it is pressed. */
public class MyScaleButton extends MyBaseButton {
    float scaleFactor = 1.1f;
    float scaleX, scaleY;

    public MyScaleButton(TextureRegion region) {
        super(region);
    }

    public MyScaleButton setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        return this;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        // Saved on each press so the release restores it. For example, scale 2 with factor 1.1
        // shows 2.2, then returns to 2.
        scaleX = getScaleX();
        scaleY = getScaleY();
        setScale(scaleX * scaleFactor, scaleY * scaleFactor);
        return super.onTouchDown(event, x, y);
    }

    @Override
    protected boolean onTouchUp(InputEvent event, float x, float y) {
        setScale(scaleX, scaleY);
        return super.onTouchUp(event, x, y);
    }
}
