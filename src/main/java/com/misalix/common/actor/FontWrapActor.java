/*
 * Draws text wrapped to wrapWidth and aligned left. A GlyphLayout is measured again whenever the
 * string or the wrap width changes, and the anchor offsets use that measured text size rather than
 * the actor's own width and height.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

public class FontWrapActor extends BaseFontStringActor {
    
    public FontWrapActor(BitmapFont font) {
        super(font);
    }
    
    public FontWrapActor(BitmapFont fnt, String str) {
        super(fnt, str);
    }

    public float getWrapWidth() {
        return wrapWidth;
    }

    public void setWrapWidth(float wrapWidth) {
        this.wrapWidth = wrapWidth;
        updateBounds();
    }

    GlyphLayout bounds = new GlyphLayout();
    private float wrapWidth;

    private void updateBounds() {
        // A null or empty string zeroes the cached size instead of running a layout.
        if(str == null || str.length() == 0) {
            bounds.width = bounds.height = 0;
        } else {
            // Measures with the font's colour and scale as they are now. Later changes to the font
            // are not reflected until setStr or setWrapWidth runs again.
            bounds.setText(fnt, getStr(), fnt.getColor(), wrapWidth, Align.left, true);
        }
    }
    
    @Override
    public void setStr(CharSequence str) {
        super.setStr(str);
        updateBounds();
    }

    @Override
    public void drawFont(SpriteBatch batch, float parentAlpha) {
        // Offsets use the measured size. Wrapped text 300 wide and 40 tall with anchor (0.5, 0.5)
        // starts 150 left of getX(), with its top 20 above getY().
        fnt.draw(batch, str, getX() - bounds.width * getAnchorX(), getY() + (1 - getAnchorY()) * bounds.height, wrapWidth, Align.left, true);
    }

}
