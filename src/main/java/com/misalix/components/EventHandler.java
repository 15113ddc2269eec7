package com.misalix.components;

/**
 * Receives the events of ComponentActor.event, lower priority first; returning true consumes the
 * event.
 */
public interface EventHandler {
    int priority();

    /**
     * Returning true keeps the event from handlers of higher priority.
     */
    boolean invoke(short type, int param1, Object param2);
}
