package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;

/**
 * Counts the enemies that left the playground, killed or through to the base.
 */
public class Collector {
    int count;

    /**
     * Each call adds one whatever the actor is; the same actor passed twice counts twice.
     */
    public void collect(PlaygroundAir pg, ComponentActor actor) {
        count++;
    }
}
