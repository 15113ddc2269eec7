package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Ticks every child each time: Failure (and all children canceled) when one fails, Success when
 * all succeed in the same tick, Running otherwise.
 */
public class ParallelSequence extends Composite {

    public ParallelSequence(BehaviorComponent... children) {
        super(children);
    }

    @Override
    public ReturnCode behave(float dt) {
        // With no children the result is Success.
        ReturnCode result = ReturnCode.Success;
        for (BehaviorComponent child : children) {
            ReturnCode code = child.behave(dt);
            // Failure wins over Running, whatever order the children answer in. Every child is
            // still ticked this time.
            if (code == ReturnCode.Failure) {
                result = code;
            } else if (code == ReturnCode.Running && result == ReturnCode.Success) {
                result = code;
            }
        }
        if (result == ReturnCode.Failure) {
            // Cancels every child, including those that succeeded or were Running, so the next
            // tick starts all of them fresh.
            cancel();
        }
        return result;
    }
}
