package net.misalix.behavior.tree.core;

/**
 * A node with state: cancel() drops it, so the next behave starts over.
 */
public interface Cancelable {
    /**
     * Must return the node to its never-ticked state; parents call this when they drop a child
     * mid-run.
     */
    void cancel();
}
