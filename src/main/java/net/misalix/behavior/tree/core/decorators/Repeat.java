package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Runs the child again each time it succeeds (one run a tick at most): Success after count
 * successes, forever when count is -1. A failing child fails the repeat.
 */
public class Repeat implements BehaviorComponent, Cancelable {
    final BehaviorComponent child;
    final int count;
    int done;

    public Repeat(BehaviorComponent child, int count) {
        this.child = child;
        this.count = count;
    }

    @Override
    public ReturnCode behave(float dt) {
        ReturnCode code = child.behave(dt);
        if (code == ReturnCode.Running) {
            return code;
        }
        // done counts successes. Running here asks for another run of the child on the next tick.
        if (code == ReturnCode.Success && ++done != count) {
            return ReturnCode.Running;
        }
        // Reset on the last success and on failure, so the next run counts from zero. A failure is
        // not retried.
        done = 0;
        return code;
    }

    @Override
    public void cancel() {
        done = 0;
        if (child instanceof Cancelable) {
            ((Cancelable) child).cancel();
        }
    }
}
