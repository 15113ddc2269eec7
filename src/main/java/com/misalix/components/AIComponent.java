package com.misalix.components;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * Ticks a behavior tree on every act of its actor.
 */
public class AIComponent extends BaseBehavior {
    BehaviorComponent root;

    public void setRoot(BehaviorComponent root) {
        this.root = root;
    }

    @Override
    public void update(float delta) {
        // Without a root this does nothing, so the component may be added before the tree is set.
        if (root != null) {
            root.behave(delta);
        }
    }
}
