package net.misalix.behavior.tree.core.composites;

import com.badlogic.gdx.math.MathUtils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Picks one child at random and runs it until it ends, giving its result; the next tick after
 * that picks again.
 */
public class RandomSelector extends Composite {
    /**
     * The child being run, or null when the next tick must pick one.
     */
    BehaviorComponent current;

    public RandomSelector(BehaviorComponent... children) {
        super(children);
    }

    @Override
    public ReturnCode behave(float dt) {
        if (current == null) {
            // MathUtils.random(int) includes its bound, so any index 0..length-1 can come up. At
            // least one child is needed.
            current = children[MathUtils.random(children.length - 1)];
        }
        ReturnCode code = current.behave(dt);
        if (code != ReturnCode.Running) {
            current = null;
        }
        return code;
    }

    @Override
    public void cancel() {
        current = null;
        super.cancel();
    }
}
