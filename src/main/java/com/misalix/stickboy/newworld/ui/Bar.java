/*
 * Keeps a bar's fill fraction in the range 0 to 1 and, on each act call, eases it toward a target
 * fraction with exponential smoothing. set_dest changes the target and clears the balanced flag,
 * and update_percent then moves the current value a little each frame until it is close enough to
 * snap to the target. The update_draw hook runs only on frames where the value changed.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.actor.AnchorActor;

public class Bar extends AnchorActor {
    float dest_percent;
    float current_percent;
    /**
     * Each step keeps 90% of the current value and moves 10% of the remaining gap, so going from 0
     * toward 1 gives 0.1, then 0.19, then 0.271.
     */
    final float alpha = 0.90f;
    float epsilon = 0.01f;
    /**
     * True once the current value has snapped to the target; update_percent then does nothing
     * until set_dest clears it.
     */
    boolean balanced_;

    public Bar(float init_percent) {
        dest_percent = init_percent;
        current_percent = dest_percent;
        // Starts unbalanced even though the two values are equal, so the first update snaps,
        // returns true and calls update_draw once.
        balanced_ = false;
    }
    
    public float getEpsilon() {
        return epsilon;
    }
    
    public void setEpsilon(float epsilon) {
        this.epsilon = epsilon;
    }

    void set_percent_(float target) {
        current_percent = MathUtils.clamp(target, 0, 1);
    }

    void set_dest(float target) {
        dest_percent = MathUtils.clamp(target, 0, 1);
        balanced_ = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update(delta);
    }

    void update(float delta) {
        boolean changed = update_percent(delta);
        if (changed) {
            update_draw();
        }
    }

    boolean update_percent(float delta) {
        if (balanced_) {
            return false;
        }
        // Once the gap is below epsilon the value snaps to the target; returning true lets the
        // final exact value be drawn.
        if (Math.abs(current_percent - dest_percent) < epsilon) {
            current_percent = dest_percent;
            balanced_ = true;
            return true;
        }
        current_percent = alpha * current_percent + (1 - alpha) * dest_percent;
        return true;
    }

    void update_draw() {
    }

}
