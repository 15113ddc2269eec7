/*
 * Draws the region with the actor's position at an anchor point given as fractions of the actor's
 * size, and scales and rotates about that point.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class AnchorImage extends Image {

    public float anchorX = 0.5f;
    public float anchorY = 0.5f;

    @Override
    public void drawRegion(SpriteBatch batch, float delta) {
        ComponentActor actor = getActor();
        float width = actor.getWidth();
        float height = actor.getHeight();
        // Example: width 80 and anchorX 0.5 give 40, so the region starts 40 left of the actor's x
        // and pivots there.
        float anchorX = width * this.anchorX;
        float anchorY = height * this.anchorY;
        batch.draw(region, actor.getX() - anchorX, actor.getY() - anchorY, anchorX, anchorY ,width, height,
                actor.getScaleX(), actor.getScaleY(), actor.getRotation());
    }
}
