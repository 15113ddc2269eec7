package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Ticks every child each time, but only the first child gives the result; the others run beside
 * it and are canceled when it ends.
 */
public class ParallelSelector1 extends Composite {

    public ParallelSelector1(BehaviorComponent... children) {
        super(children);
    }

    @Override
    public ReturnCode behave(float dt) {
        // Only the first child gives the result, so at least one child is needed.
        ReturnCode code = children[0].behave(dt);
        for (int i = 1; i < children.length; i++) {
            children[i].behave(dt);
        }
        // The other children's results are ignored. They are canceled so they start fresh with the
        // first child's next run.
        if (code != ReturnCode.Running) {
            for (int i = 1; i < children.length; i++) {
                cancel(children[i]);
            }
        }
        return code;
    }
}
