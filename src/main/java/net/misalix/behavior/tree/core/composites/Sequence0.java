package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * A sequence that runs once: after it has succeeded or failed it returns that result without
 * ticking its children again, until cancel() starts it over.
 */
public class Sequence0 extends SequenceRepeat {
    /**
     * null while unfinished; otherwise the result given on every tick without ticking children.
     */
    ReturnCode end;

    public Sequence0(BehaviorComponent... children) {
        super(children);
    }

    @Override
    public ReturnCode behave(float dt) {
        if (end == null) {
            ReturnCode code = super.behave(dt);
            if (code != ReturnCode.Running) {
                end = code;
            }
            return code;
        }
        return end;
    }

    @Override
    public void cancel() {
        end = null;
        // cancel() is the only way to clear end, so the sequence can run again from its first
        // child.
        super.cancel();
    }
}
