package net.misalix.behavior.tree.core;

/**
 * A node that can be canceled; by default there is nothing to drop.
 */
public abstract class BehaviorComponentAdapter implements BehaviorComponent, Cancelable {
    /**
     * Subclasses with work in progress override this; the default does nothing.
     */
    @Override
    public void cancel() {
    }
}
