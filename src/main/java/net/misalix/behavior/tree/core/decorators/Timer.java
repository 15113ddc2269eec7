package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Runs the child for at most time seconds: when the time is up the child is canceled and the
 * timer succeeds; a child that ends before gives its own result.
 */
public class Timer implements BehaviorComponent, Cancelable {
    final BehaviorComponent child;
    float time;
    float elapsed;

    public Timer(BehaviorComponent child, float time) {
        this.child = child;
        this.time = time;
    }

    @Override
    public ReturnCode behave(float dt) {
        // The child is ticked before the time check, so it still gets the tick that goes past
        // time. With time 1 and dt 0.4 it runs at 0.4 and 0.8, and the timer succeeds at 1.2.
        ReturnCode code = child.behave(dt);
        elapsed += dt;
        if (code == ReturnCode.Running) {
            if (elapsed < time) {
                return code;
            }
            // The time is up while the child still runs: cancel() resets elapsed and the child, so
            // the next tick restarts both.
            cancel();
            return ReturnCode.Success;
        }
        // The child ended by itself: its result passes through and the clock restarts.
        elapsed = 0;
        return code;
    }

    @Override
    public void cancel() {
        elapsed = 0;
        if (child instanceof Cancelable) {
            ((Cancelable) child).cancel();
        }
    }
}
