/*
 * Draws a bar as a background patch plus a foreground patch whose length follows a shown
 * percentage, and eases that percentage toward a target over frames. setDestPercent sets a target
 * and clears balanced_, so each act() call blends the shown value toward the target until it is
 * within epsilon and then snaps to it; setDestPercentNow jumps straight there. setBars must be
 * called before draw, which uses both patches without null checks, and the anchor setters keep
 * both patches on the actor's anchor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.AnchorActor;

public class ProgressBar extends AnchorActor {
    Xpatch bg, fg;
    /**
     * Apply only to the foreground: a shift from the actor's x and y, and extra length added to
     * the actor width before the percentage is applied.
     */
    float x_offset, y_offset, len_offset;
    float dest_percent, current_percent;
    /**
     * Chooses drawCut over a shortened draw for the foreground in draw().
     */
    boolean cut;
    boolean balanced_;
    /**
     * Weight the old shown value keeps each step; 0.5 halves the remaining gap on every act()
     * call.
     */
    float alpha = 0.5f;
    float epsilon;

    public ProgressBar(float width, float percent) {
        dest_percent = current_percent = MathUtils.clamp(percent, 0, 1);
        setWidth(width);
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public ProgressBar setBars(Xpatch background, Xpatch foreground) {
        bg = background;
        fg = foreground;
        float ax = getAnchorX(), ay = getAnchorY();
        background.setAnchorXY(ax, ay);
        foreground.setAnchorXY(ax, ay);
        return this;
    }

    public void setOffset(float x_offset, float y_offset, float len) {
        this.x_offset = x_offset;
        this.y_offset = y_offset;
        len_offset = len;
    }

    public Xpatch getBg() {
        return bg;
    }

    public Xpatch getFg() {
        return fg;
    }

    @Override
    public void setAnchor(float ax, float ay) {
        super.setAnchor(ax, ay);
        if (bg != null) {
            bg.setAnchorXY(ax, ay);
        }
        if (fg != null) {
            fg.setAnchorXY(ax, ay);
        }
    }

    @Override
    public void setAnchorX(float ax) {
        super.setAnchorX(ax);
        if (bg != null) {
            bg.setAnchorX(ax);
        }
        if (fg != null) {
            fg.setAnchorX(ax);
        }
    }

    @Override
    public void setAnchorY(float ay) {
        super.setAnchorY(ay);
        if (bg != null) {
            bg.setAnchorY(ay);
        }
        if (fg != null) {
            fg.setAnchorY(ay);
        }
    }

    public ProgressBar setDestPercentNow(float val) {
        dest_percent = current_percent = MathUtils.clamp(val, 0, 1);
        balanced_ = true;
        return this;
    }

    public ProgressBar setDestPercent(float val) {
        dest_percent = MathUtils.clamp(val, 0, 1);
        balanced_ = false;
        return this;
    }

    public float getShowPercent() {
        return current_percent;
    }

    public float getDestPercent() {
        return dest_percent;
    }

    ProgressBar setAlpha(float val) {
        alpha = MathUtils.clamp(val, 0, 1);
        return this;
    }

    float getAlpha() {
        return alpha;
    }

    ProgressBar setEpsilon(float epsilon) {
        // Floors the snap threshold at 0.1, so the bar settles once it is within a tenth of the
        // target.
        this.epsilon = Math.max(epsilon, 0.1f);
        return this;
    }

    float getEpsilon() {
        return epsilon;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!balanced_) {
            update_percent(delta);
        }
    }


    void update_percent(float delta) {
        if (Math.abs(current_percent - dest_percent) < epsilon) {
            current_percent = dest_percent;
            balanced_ = true;
        } else {
            // Exponential smoothing: with alpha 0.5, epsilon 0.1, shown 0.2 and target 1.0 the
            // values go 0.6, 0.8, 0.9, 0.95, then the gap of 0.05 is below epsilon, so the next
            // call snaps to 1.0 and stops updating.
            current_percent = alpha * current_percent + (1 - alpha) * dest_percent;
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float x, y;
        float len = getWidth();
        x = getX();
        y = getY();

        // Both patches are tinted with the actor's colour.
        batch.setColor(this.getColor());
        bg.draw(batch, x, y, len);
        // In cut mode the foreground keeps its full offset length and is clipped to percent times
        // that length; otherwise the patch itself is drawn shorter.
        if (cut) {
            fg.drawCut(batch,
                    x + x_offset, y + y_offset,
                    len + len_offset,
                    current_percent * (len + len_offset),
                    1, 1, 0);
        } else {
            fg.draw(batch,
                    x + x_offset, y + y_offset,
                    (len + len_offset) * current_percent);
        }
    }
}
