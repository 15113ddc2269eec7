package net.misalix.behavior.tree.core;

/**
 * A node of a behavior tree, ticked once a frame with the frame time in seconds.
 */
public interface BehaviorComponent {
    /**
     * Each call is one tick; the result tells the caller how the node stands after it.
     */
    ReturnCode behave(float dt);
}
