package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A string drawn with a BitmapFont in the actor's colour and scale. The actor's size is the text's
 * size at that scale; subclasses draw in drawFont, while the font carries the scale.
 */
public class BaseFontStringActor extends AnchorActor {
    BitmapFont fnt;
    CharSequence str;
    final GlyphLayout layout = new GlyphLayout();

    public BaseFontStringActor(BitmapFont fnt) {
        this(fnt, null);
    }

    public BaseFontStringActor(BitmapFont fnt, CharSequence str) {
        this.fnt = fnt;
        this.str = str;
        measure();
    }

    public CharSequence getStr() {
        return str;
    }

    public void setStr(CharSequence str) {
        this.str = str;
        measure();
    }

    void measure() {
        // A null string means no size and nothing measured.
        if (str == null) {
            setSize(0, 0);
        } else {
            layout.setText(fnt, str);
            setSize(layout.width, layout.height);
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        // The font draws with its own colour, so the tint goes on the font rather than the batch.
        fnt.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        float sx = fnt.getScaleX(), sy = fnt.getScaleY();
        // The font may be shared, so the actor's scale is applied only while drawing and the
        // original scale is restored after.
        fnt.getData().setScale(sx * getScaleX(), sy * getScaleY());
        // Measured at the scaled size, so drawFont sees the size the text is drawn at.
        measure();
        drawFont(batch, parentAlpha);
        fnt.getData().setScale(sx, sy);
    }

    public void drawFont(SpriteBatch batch, float parentAlpha) {
    }
}
