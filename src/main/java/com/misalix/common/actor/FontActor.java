/*
 * Draws a single string with a bitmap font, placed so that the actor's anchor point lands on its
 * position.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class FontActor extends BaseFontStringActor {

    public FontActor(BitmapFont font, CharSequence str) {
        super(font, str);
    }

    public FontActor(BitmapFont font) {
        super(font, null);
    }

    @Override
    public void drawFont(SpriteBatch batch, float parentAlpha) {
        // BitmapFont draws from the top of the text, so y is raised by (1 - anchorY) * height.
        // With anchorY 0.5 and height 20, the top sits 10 above getY().
        fnt.draw(batch, str, getX() - getWidth() * getAnchorX(), getY() + (1-getAnchorY()) * getHeight());
    }
}
