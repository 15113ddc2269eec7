/*
 * Behavior-tree leaf bound to one Spine animation state, with its animation name and loop flag
 * fixed at construction; each run starts that animation.
 */
package com.misalix.stickboy.newworld.utils;

import com.esotericsoftware.spine.AnimationState;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Sets an animation on track 0 and succeeds at once.
 */
public class AnimationBehavior implements BehaviorComponent {
    final AnimationState state;
    final String name;
    final boolean loop;

    public AnimationBehavior(AnimationState state, String name, boolean loop) {
        this.state = state;
        this.name = name;
        this.loop = loop;
    }

    @Override
    public ReturnCode behave(float dt) {
        // dt goes unused; the animation advances only when the state itself is updated elsewhere.
        state.setAnimation(0, name, loop);
        return ReturnCode.Success;
    }
}
