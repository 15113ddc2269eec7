package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The water surface: the region tiled across the 800 px screen from x, scrolling right at speed
 * pixels per second; y is its bottom edge.
 */
public class Wave extends Actor {
    final TextureRegion region;
    public float speed;
    float offset;

    public Wave(TextureRegion region) {
        this.region = region;
        // The size comes from the region, so the tiling step and the scroll wrap both use the
        // region width.
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The remainder keeps offset within one tile width so it never grows: width 200, offset
        // 190, step 20 gives 10.
        offset = (offset + speed * delta) % getWidth();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        float w = getWidth();
        // Starting one tile to the left keeps the left edge covered as offset moves. With x 0,
        // offset 50 and width 200, tiles start at -150, 50, 250, 450 and 650.
        for (float x = getX() + offset - w; x < 800; x += w) {
            batch.draw(region, x, getY());
        }
    }
}
