/*
 * Builds a behaviour tree for a robot enemy from small nodes that set Spine animations and move
 * the actor toward negative x. makeAI puts three children under a MonitorSelector: a death check,
 * a loop that plays a stationary fire or lift while the player is not left of the robot, and the
 * main loop from make. That loop runs a random move or rush, idle, a delay, a random shield or
 * fire, idle, and a second delay. Animation names come from behavior.map and speeds from moveSpeed
 * and rushSpeed.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

@Deprecated
public class AI {

    /**
     * On each round it sets the looping move animation and resets slots to setup pose, then moves
     * at -moveSpeed for 2 seconds under a Timer.
     */
    static BehaviorComponent wrapMove(final RobotBehavior behavior) {
        ComponentActor actor = behavior.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String name_move = behavior.map("move");
        MoveBehavior action =
                new MoveBehavior(actor).setVelocity(-behavior.moveSpeed(), 0);
        Timer timer = new Timer(action, 2f);
        return new SequenceRepeat(new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState();
                AnimationState state = skeletonComponent.getAnimationState();
                state.setAnimation(0, name_move, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        }, timer);
    }

    /**
     * Has the same shape as wrapMove, but uses the rush animation and rushSpeed.
     */
    static BehaviorComponent wrapRush(final RobotBehavior behavior) {
        ComponentActor actor = behavior.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String rush = behavior.map("rush");
        MoveBehavior action =
                new MoveBehavior(actor).setVelocity(-behavior.rushSpeed(), 0);
        Timer timer = new Timer(action, 2f);
        return new SequenceRepeat(new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                AnimationState state = skeletonComponent.getAnimationState();
                state.setAnimation(0, rush, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        }, timer);
    }

    /**
     * The animation state is captured once when the node is built. The lift animation plays once,
     * and the node succeeds immediately without waiting for it to end.
     */
    static BehaviorComponent wrapShield(final RobotBehavior behavior) {
        ComponentActor actor = behavior.getActor();
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String name_lift = behavior.map("lift");

        final AnimationState state = skeletonComponent.getAnimationState();
        skeletonComponent.getSkeleton();

        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, name_lift, false);
                return ReturnCode.Success;
            }
        };
    }

    /**
     * Starts the one-shot fire animation and succeeds at once; the idle node that follows in make
     * queues the looping idle behind it.
     */
    static BehaviorComponent wrapFire(final RobotBehavior behavior) {
        ComponentActor actor = behavior.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String name_fire = behavior.map("fire");

        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {

                AnimationState state = skeletonComponent.getAnimationState();
                state.setAnimation(0, name_fire, false);
                return ReturnCode.Success;
            }
        };
    }

    /**
     * Uses addAnimation, not setAnimation, so idle is queued after the current entry on track 0
     * instead of replacing it.
     */
    static BehaviorComponent idle(final RobotBehavior behavior) {
        ComponentActor actor = behavior.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String name_idle = behavior.map("idle");
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                AnimationState state = skeletonComponent.getAnimationState();
                state.addAnimation(0, name_idle, true, 0f);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
    }

    static BehaviorComponent wrapDelay(final RobotBehavior behavior, float warnTime, float delayTime) {
        return new RandomDelay(warnTime, delayTime);
    }


    /**
     * Each RandomSelector runs one of its two children; the same idle node instance appears twice
     * in the sequence.
     */
    BehaviorComponent make(RobotBehavior behavior) {
        final BehaviorComponent move = wrapMove(behavior);
        BehaviorComponent rush = wrapRush(behavior);
        BehaviorComponent shield = wrapShield(behavior);
        BehaviorComponent fire = wrapFire(behavior);
        BehaviorComponent idle = idle(behavior);
        final RandomSelector move_or_rush = new RandomSelector(move, rush);
        final RandomSelector shield_or_fire = new RandomSelector(shield, fire);
        final BehaviorComponent delay2 = wrapDelay(behavior, 2.8f, 3.2f);
        final BehaviorComponent delay3 = wrapDelay(behavior, 3.2f, 4.0f);
        return new SequenceRepeat(move_or_rush, idle, delay2, shield_or_fire, idle, delay3);
    }

    BehaviorComponent makeAI(final RobotBehavior behavior) {
        BehaviorComponent ai = make(behavior);
        BehaviorComponent dieCheck = new BehaviorComponent() {
            // Counts ticks after death so that on_die_start runs only on the first one.
            int c = 0;

            @Override
            public ReturnCode behave(float dt) {
                // Returns Failure while alive and Success once health reports death.
                if (behavior.health.isAlive()) {
                    return ReturnCode.Failure;
                } else {
                    if (c++ == 0) {
                        behavior.on_die_start();
                    }
                    return ReturnCode.Success;
                }
            }
        };

        final ComponentActor actor = behavior.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        BehaviorComponent anim = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                AnimationState state = skeletonComponent.getAnimationState();
                // Fire and lift are picked with equal odds, and each is followed by a queued
                // looping idle.
                if (MathUtils.randomBoolean()) {
                    state.setAnimation(0, behavior.map("fire"), false);
                    state.addAnimation(0, behavior.map("idle"), true, 0f);
                } else {
                    state.setAnimation(0, behavior.map("lift"), false);
                    state.addAnimation(0, behavior.map("idle"), true, 0f);
                }
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        RandomDelay delay = new RandomDelay(2f, 3f);

        SequenceRepeat or2 = new SequenceRepeat(new BehaviorComponent() {
            // True while the game is not over and the player's x is below the robot's x plus 10.
            // For example, robot 500 and player 505 give true.
            boolean should_move_attack() {
                final PlaygroundRobot pg = behavior.getPg();
                if (pg.gameover) return false;
                return pg.player.getActor().getX() < actor.getX() + 10;
            }

            @Override
            public ReturnCode behave(float dt) {
                // Failure ends this loop's pass; Success lets it go on to the stationary animation
                // and the 2 to 3 second delay.
                if (should_move_attack()) {
                    return ReturnCode.Failure;
                } else {
                    return ReturnCode.Success;
                }
            }
        }, anim, delay);


        // Child order sets priority: the death check, then the stationary loop, then the main
        // pattern.
        return new MonitorSelector(dieCheck, or2, ai);
    }
}
