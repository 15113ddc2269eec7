package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;

/**
 * Counts the enemies killed in the tower playground.
 */
public class Collector {
    int count;

    /**
     * Each call adds one whatever the actor is; the same actor passed twice counts twice.
     */
    public void collect(PlaygroundTower pg, ComponentActor actor) {
        count++;
    }
}
