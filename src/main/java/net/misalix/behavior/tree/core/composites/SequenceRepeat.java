package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Runs the children in turn, going on to the next in the same tick when one succeeds. A Running
 * child is ticked again next time; a failing child fails the sequence. When the last child
 * succeeds the sequence returns Success and starts again from the first child on its next tick.
 */
public class SequenceRepeat extends Composite {
    /**
     * Child to tick next; it is 0 between runs.
     */
    int index;

    public SequenceRepeat(BehaviorComponent... children) {
        super(children);
    }

    @Override
    public ReturnCode behave(float dt) {
        while (index < children.length) {
            ReturnCode code = children[index].behave(dt);
            if (code == ReturnCode.Running) {
                return code;
            }
            if (code == ReturnCode.Failure) {
                // The next tick starts over at the first child; the failed child ended itself.
                index = 0;
                return code;
            }
            // Success moves on within the same tick, so children that finish at once all run in
            // one call.
            index++;
        }
        // Also reached at once with no children: then every tick succeeds.
        index = 0;
        return ReturnCode.Success;
    }

    @Override
    public void cancel() {
        index = 0;
        super.cancel();
    }
}
