package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.components.PartComponent;

/**
 * Part tagged "shoot" that makes the projectile an actor fires; the AI adds it to the stage.
 */
public abstract class ShootComponent extends PartComponent {

    public ShootComponent() {
        setTag("shoot");
    }

    /**
     * Returns a new projectile; putting it on the stage is left to the caller.
     */
    public abstract Actor shoot();
}
