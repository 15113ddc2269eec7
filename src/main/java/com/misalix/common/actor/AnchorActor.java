package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor whose position is its anchor point: the point at (anchorX, anchorY) fractions of its
 * size, the centre by default. The origin counts from the lower left corner, as libGDX's does, so
 * touches are mapped to the box drawn around the anchor. Subclasses draw in drawMe.
 */
public class AnchorActor extends Actor {
    float anchorX = 0.5f, anchorY = 0.5f;

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    @Override
    public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {
        parentCoords.add(anchorX * getWidth(), anchorY * getHeight());
        return super.parentToLocalCoordinates(parentCoords);
    }

    @Override
    public Vector2 localToParentCoordinates(Vector2 localCoords) {
        return super.localToParentCoordinates(localCoords).sub(anchorX * getWidth(), anchorY * getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        draw((SpriteBatch) batch, parentAlpha);
    }

    /** Sets the batch colour to the actor's, faded by parentAlpha, and calls drawMe. */
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        drawMe(batch, parentAlpha);
    }

    public void drawMe(SpriteBatch batch, float parentAlpha) {
    }
}
