/*
 * A progress bar built from two regions. The background is drawn in full, and over it a view of
 * the foreground cropped to the current fraction of its width. tmp shares the foreground's
 * texture, and setPercent changes only its width.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class ProgressBar extends AnchorActor {

    TextureRegion background, foreground, tmp;

    public ProgressBar(TextureRegion background, TextureRegion foreground) {
        this.background = background;
        this.foreground = foreground;
        // Starts at width 0, so the bar shows empty until setPercent is called.
        tmp = new TextureRegion(foreground, 0, 0, 0, foreground.getRegionHeight());
    }

    /** @param percent 0~1 */
    public void setPercent(float percent) {
        // With a 200-px foreground and a percent of 0.456, the width is round(91.2) = 91. Values
        // below 0 or above 1 are clamped to 0 or 200.
        tmp.setRegionWidth(MathUtils.round(foreground.getRegionWidth() * MathUtils.clamp(percent, 0, 1)));
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        // When the background is null, nothing is drawn, the fill included.
        if (background != null) {
            // Both regions share this left edge, so the fill grows to the right from the
            // background's left side. Each region's vertical offset uses its own height.
            float x0 = getX() - getAnchorX() * background.getRegionWidth();
            batch.draw(background, x0,
                    getY() - getAnchorY() * background.getRegionHeight());
            batch.draw(tmp, x0,
                    getY() - getAnchorY() * tmp.getRegionHeight());
        }
    }

    @Override
    public float getWidth() {
        return background.getRegionWidth();
    }

    @Override
    public float getHeight() {
        return background.getRegionHeight();
    }
}
