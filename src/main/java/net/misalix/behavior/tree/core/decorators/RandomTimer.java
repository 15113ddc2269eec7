package net.misalix.behavior.tree.core.decorators;

import com.badlogic.gdx.math.MathUtils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * A Timer whose time is drawn anew between min and max seconds each time it starts.
 */
public class RandomTimer extends Timer {
    final float min, max;

    public RandomTimer(BehaviorComponent child, float min, float max) {
        // min serves as the time until the first tick draws one.
        super(child, min);
        this.min = min;
        this.max = max;
    }

    @Override
    public ReturnCode behave(float dt) {
        // elapsed is 0 when new, after the run ended or after cancel, so one time between min and
        // max is drawn per run.
        if (elapsed == 0) {
            time = MathUtils.random(min, max);
        }
        return super.behave(dt);
    }
}
