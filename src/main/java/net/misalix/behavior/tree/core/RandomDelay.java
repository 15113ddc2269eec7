package net.misalix.behavior.tree.core;

import com.badlogic.gdx.math.MathUtils;

/**
 * A NoopTime whose time is drawn anew between min and max seconds each time it starts waiting.
 */
public class RandomDelay extends NoopTime {
    final float min, max;

    public RandomDelay(float min, float max) {
        super(min);
        this.min = min;
        this.max = max;
    }

    @Override
    public ReturnCode behave(float dt) {
        // elapsed is 0 only when new, just succeeded or canceled, so time is drawn once per wait.
        if (elapsed == 0) {
            time = MathUtils.random(min, max);
        }
        return super.behave(dt);
    }
}
