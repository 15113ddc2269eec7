package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * A priority selector checked from the first child at every tick: the first child that does not
 * fail gives the result. A later child that was Running is canceled when an earlier one takes
 * over. Failure when every child fails.
 */
public class MonitorSelector extends Composite {
    /**
     * Index of the child left Running by the last tick, or -1 when none was.
     */
    int running = -1;

    public MonitorSelector(BehaviorComponent... children) {
        super(children);
    }

    @Override
    public ReturnCode behave(float dt) {
        for (int i = 0; i < children.length; i++) {
            ReturnCode code = children[i].behave(dt);
            if (code != ReturnCode.Failure) {
                // An earlier child answers now, so the later one left Running is canceled instead
                // of keeping its half-done state.
                if (running > i) {
                    cancel(children[running]);
                }
                // Only Running is remembered; a child that returned Success ended itself.
                running = code == ReturnCode.Running ? i : -1;
                return code;
            }
        }
        running = -1;
        return ReturnCode.Failure;
    }

    @Override
    public void cancel() {
        running = -1;
        super.cancel();
    }
}
