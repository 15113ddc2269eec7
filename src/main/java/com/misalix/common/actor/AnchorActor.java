package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * An actor whose position is its anchor point: the point at (anchorX, anchorY) fractions of its
 * size, the centre by default. Local (touch) coordinates count from the anchor; the origin of scale and
 * rotation counts from the lower left corner of the box drawn around it. Subclasses draw in drawMe.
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

    /** Local coordinates count from the anchor; scale and rotation turn about the origin. */
    @Override
    public Vector2 parentToLocalCoordinates(Vector2 parentCoords) {
        parentCoords.add(anchorX * getWidth(), anchorY * getHeight());
        return super.parentToLocalCoordinates(parentCoords).sub(anchorX * getWidth(), anchorY * getHeight());
    }

    @Override
    public Vector2 localToParentCoordinates(Vector2 localCoords) {
        localCoords.add(anchorX * getWidth(), anchorY * getHeight());
        return super.localToParentCoordinates(localCoords).sub(anchorX * getWidth(), anchorY * getHeight());
    }

    /** Hits the box drawn around the anchor, sized by getWidth and getHeight, which subclasses may override. */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled || !isVisible()) return null;
        x += anchorX * getWidth();
        y += anchorY * getHeight();
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this : null;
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
