package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/** A button that can let its touch bubble on to its parents. */
public class MySimpleButton extends MyBaseButton {
    boolean bubble;

    public MySimpleButton(TextureRegion region) {
        super(region);
    }

    public void setBubble(boolean bubble) {
        this.bubble = bubble;
    }

    @Override
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        // Set on every press, so the event stops at this button unless bubble was set true; it is
        // false by default.
        event.setBubbles(bubble);
        return super.onTouchDown(event, x, y);
    }
}
