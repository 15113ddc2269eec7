package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * A region drawn around its anchor, sized as the region unless set otherwise, scaled and rotated
 * about its origin (the centre of its box unless set after the size) and flipped in place. It takes
 * no touches until made touchable.
 */
public class ScalableAnchorActor extends AnchorActor {
    protected TextureRegion region;
    boolean flipX, flipY;

    public ScalableAnchorActor(TextureRegion region) {
        // Takes no touches by default; MyBaseButton turns them on.
        setTouchable(Touchable.disabled);
        setTextureRegion(region);
    }

    public TextureRegion getTextureRegion() {
        return region;
    }

    /** Also takes the region's size; a null region keeps the size. */
    public void setTextureRegion(TextureRegion region) {
        this.region = region;
        if (region != null) {
            setSize(region.getRegionWidth(), region.getRegionHeight());
        }
    }

    @Override
    protected void sizeChanged() {
        // Runs on every size change, so an origin set before resizing is replaced by the centre.
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    public void setAlpha(float alpha) {
        getColor().a = alpha;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        // No region means nothing is drawn.
        if (region == null) {
            return;
        }
        float w = getWidth(), h = getHeight();
        // A negative scale mirrors about the origin, which by default is the centre, so the image
        // flips in place.
        batch.draw(region, getX() - w * getAnchorX(), getY() - h * getAnchorY(), getOriginX(), getOriginY(), w, h,
                flipX ? -getScaleX() : getScaleX(), flipY ? -getScaleY() : getScaleY(), getRotation());
    }
}
