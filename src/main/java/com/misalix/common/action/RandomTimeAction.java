package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;

/** A delay of a random length between min and max seconds, drawn anew at each restart. */
public class RandomTimeAction extends DelayAction {
    final float min, max;

    public RandomTimeAction(float min, float max) {
        this.min = min;
        this.max = max;
        // Drawn here as well, so the first run has a length before any restart.
        restart();
    }

    @Override
    public void restart() {
        // Resets the elapsed time before the new length is drawn.
        super.restart();
        setDuration(MathUtils.random(min, max));
    }
}
