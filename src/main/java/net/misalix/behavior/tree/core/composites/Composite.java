/*
 * Base of the composite nodes: the constructor keeps the varargs array itself, and subclasses that
 * track a current child reset that cursor in their own cancel() before calling this one.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;

/**
 * Children in the order given; cancel() cancels each child that can be canceled.
 */
abstract class Composite implements BehaviorComponent, Cancelable {
    final BehaviorComponent[] children;

    Composite(BehaviorComponent... children) {
        this.children = children;
    }

    @Override
    public void cancel() {
        for (BehaviorComponent child : children) {
            cancel(child);
        }
    }

    /**
     * Also used on its own by subclasses to cancel a single child.
     */
    static void cancel(BehaviorComponent child) {
        if (child instanceof Cancelable) {
            ((Cancelable) child).cancel();
        }
    }
}
