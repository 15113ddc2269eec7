package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves the actor over the duration to a random offset from where it stood when the action first
 * ran; repeated, it wanders around that place.
 */
public abstract class RandomAction extends TemporalAction {
    final Vector2 base = new Vector2(), start = new Vector2(), end = new Vector2();
    boolean based;

    RandomAction(float duration) {
        super(duration);
    }

    @Override
    protected void begin() {
        // The base is taken only once, so repeats do not drift away from it.
        if (!based) {
            based = true;
            base.set(target.getX(), target.getY());
        }
        // Each run starts from wherever the actor stands now.
        start.set(target.getX(), target.getY());
        randomOffset(end);
        // The offset is measured from the base, not from start, so every target stays within the
        // offset range of the base.
        end.add(base);
    }

    /** Sets out to a random offset from the base place. */
    abstract void randomOffset(Vector2 out);

    @Override
    protected void update(float percent) {
        target.setPosition(start.x + (end.x - start.x) * percent, start.y + (end.y - start.y) * percent);
    }

    /** Offsets within -dx..dx and -dy..dy. */
    public static class RandomRectAction extends RandomAction {
        final float dx, dy;

        public RandomRectAction(float dx, float dy, float duration) {
            super(duration);
            this.dx = dx;
            this.dy = dy;
        }

        @Override
        void randomOffset(Vector2 out) {
            out.set(MathUtils.random(-dx, dx), MathUtils.random(-dy, dy));
        }
    }
}
