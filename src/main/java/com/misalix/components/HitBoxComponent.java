package com.misalix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A box around the actor position, in the parent's units (already scaled with the actor):
 * offset of its lower left corner, and size.
 */
public class HitBoxComponent extends HitComponent {
    public float offX, offY, width, height;

    public void set(float offX, float offY, float width, float height) {
        this.offX = offX;
        this.offY = offY;
        this.width = width;
        this.height = height;
    }

    /**
     * x, y are in the actor's own coordinates, so they are scaled back to the parent's units.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        ComponentActor actor = getActor();
        // Local coordinates times scale: with scale 2, local x 3 is 6 parent units from the actor
        // position.
        x *= actor.getScaleX();
        y *= actor.getScaleY();
        // The box is half-open: its left and bottom edges hit, its right and top do not.
        return x >= offX && x < offX + width && y >= offY && y < offY + height ? actor : null;
    }

    @Override
    public void reset() {
        super.reset();
        // Zero size after reset, so a pooled box hits nothing until set.
        offX = offY = width = height = 0;
    }
}
