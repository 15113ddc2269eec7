/*
 * Base for components that answer ComponentActor.hit tests, always stored under the HIT subsystem
 * key.
 */
package com.misalix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 点击相关, 和Touchable对应
 */

public abstract class HitComponent extends SystemComponent {

    @Override
    public final Subsystem subsystem() {
        return Subsystem.HIT;
    }

    /**
     * hit 测试, 同 Actor.hit
     */
    abstract public Actor hit(float x, float y, boolean touchable);
}
