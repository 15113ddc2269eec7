package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.misalix.common.TextureString;

/**
 * A string drawn glyph by glyph from a TextureString, scaled about its anchor point. It keeps the
 * CharSequence it is given, so a StringBuilder changed later shows its new text; its size is the
 * text's size in the TextureString.
 */
public class TexStringActor extends AnchorActor {
    TextureString map;
    CharSequence str = "";

    public TexStringActor(TextureString map) {
        this.map = map;
    }

    public TexStringActor(TextureString map, CharSequence str) {
        this.map = map;
        this.str = str;
    }

    public TextureString getMap() {
        return map;
    }

    public void setMap(TextureString map) {
        this.map = map;
    }

    public CharSequence getString() {
        return str;
    }

    public void setString(CharSequence str) {
        this.str = str;
    }

    @Override
    public float getWidth() {
        return map.getWidth(str);
    }

    @Override
    public float getHeight() {
        return map.getHeight();
    }

    /** Touches scale about the anchor, as drawMe does. */
    @Override
    public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {
        setOrigin(getAnchorX() * getWidth(), getAnchorY() * getHeight());
        return super.parentToLocalCoordinates(parentCoords);
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        float sx = getScaleX(), sy = getScaleY();
        float x = getX() - getWidth() * getAnchorX() * sx;
        float y = getY() - getHeight() * getAnchorY() * sy;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            TextureRegion tex = map.getTex(c);
            if (tex != null) {
                batch.draw(tex, x, y, tex.getRegionWidth() * sx, tex.getRegionHeight() * sy);
                x += tex.getRegionWidth() * sx;
            } else if (c == ' ') {
                x += map.getSpaceWidth() * sx;
            }
        }
    }
}
