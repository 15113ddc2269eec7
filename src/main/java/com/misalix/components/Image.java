package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Draws one region at the actor: the actor takes the region's size, and the anchor (a fraction of
 * that size, 0.5 by default) lands on the actor position; rotation and scale pivot on it.
 */
public class Image extends RenderComponent {
    TextureRegion region;
    boolean flipX, flipY;
    float anchorX = 0.5f, anchorY = 0.5f;

    public TextureRegion getRegion() {
        return region;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
        // Resizes the actor at once if it is attached; otherwise enter does it.
        fitActor();
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    @Override
    public void enter() {
        super.enter();
        // A region set before attaching sizes the actor here.
        fitActor();
    }

    void fitActor() {
        ComponentActor actor = getActor();
        if (actor != null && region != null) {
            actor.setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    /**
     * Tinted by the actor color; the flips are applied to the region for this draw only, so a
     * shared region stays as it was.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (region == null) {
            return;
        }
        Color color = getActor().getColor();
        // parentAlpha multiplies the actor's own alpha: 0.8 under 0.5 draws at 0.4.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // flip toggles the region's state, so the same call after the draw undoes it.
        region.flip(flipX, flipY);
        drawRegion(batch, parentAlpha);
        region.flip(flipX, flipY);
        debugDraw(batch, parentAlpha);
    }

    public void drawRegion(SpriteBatch batch, float parentAlpha) {
        ComponentActor actor = getActor();
        float width = actor.getWidth();
        float height = actor.getHeight();
        // Origin at the anchor: a 40x20 region with anchor 0.5 has its lower left corner 20, 10
        // below and left of the actor position.
        float originX = width * anchorX;
        float originY = height * anchorY;
        batch.draw(region, actor.getX() - originX, actor.getY() - originY, originX, originY, width, height,
                actor.getScaleX(), actor.getScaleY(), actor.getRotation());
    }

    @Override
    public void reset() {
        super.reset();
        region = null;
        flipX = flipY = false;
        // Anchor goes back to the centre, the field's starting value.
        anchorX = anchorY = 0.5f;
    }
}
