package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A NinePatch drawn around an anchor: (x, y) is the point at anchor fractions of its size. */
public class MyNinePatch extends NinePatch {
    float anchorX = 0.5f, anchorY = 0.5f;

    public MyNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // Example: anchor 0.5, x 100, width 40 draws from 80 to 120.
        super.draw(batch, x - anchorX * width, y - anchorY * height, width, height);
    }
}
