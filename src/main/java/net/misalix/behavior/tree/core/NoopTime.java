package net.misalix.behavior.tree.core;

/**
 * Does nothing for a time in seconds: Running until it has passed, then Success, and it is ready
 * to wait again.
 */
public class NoopTime implements BehaviorComponent, Cancelable {
    float time;
    float elapsed;

    public NoopTime(float time) {
        this.time = time;
    }

    @Override
    public ReturnCode behave(float dt) {
        elapsed += dt;
        // A time of 0 or less succeeds on the first tick.
        if (elapsed < time) {
            return ReturnCode.Running;
        }
        // Reset on success, so the node can wait again without cancel(). RandomDelay reads elapsed
        // 0 as the start of a new wait.
        elapsed = 0;
        return ReturnCode.Success;
    }

    @Override
    public void cancel() {
        elapsed = 0;
    }
}
