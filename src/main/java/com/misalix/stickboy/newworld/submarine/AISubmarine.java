/*
 * Builds behavior trees for a submarine enemy and for its torpedoes. makeAI passes a life check
 * that returns Failure on every tick, plus an attack loop, to a MonitorSelector. The attack loop
 * is a timed move followed by a shot. makeBulletAI repeats three steps in sequence: push the
 * torpedo up until it reaches waterY, swap its render component for an explosion skeleton that
 * removes the actor when its animation completes, then wait for that animation's duration. Move
 * only integrates velocity and reports Running, so any wrapper around it decides when movement
 * ends.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.SpineData;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

/**
 * AI for submarine
 */
public class AISubmarine {

    /**
     * Height at or above which a torpedo counts as surfaced; makeBulletAI compares the bullet's y
     * against it.
     */
    static final float waterY = 372;

    /**
     * Move never finishes by itself, so the Timer bounds it to sec seconds; sx and sy are units
     * per second, so (100, 0) for 3 s travels up to 300 units right.
     */
    static BehaviorComponent wrapMove(final ComponentActor actor, int sx, int sy, float sec) {
        return new Timer(new Move(actor, sx, sy), sec);
    }

    /**
     * Succeeds in a single tick. It needs the actor to be on a stage and to carry a part tagged
     * "shoot" that is a ShootComponent; otherwise it throws a NullPointerException or a
     * ClassCastException.
     */
    static BehaviorComponent wrapShoot(final ComponentActor actor) {
        return new BehaviorComponent() {

            @Override
            public ReturnCode behave(float delta) {
                PartComponent pc = actor.getPartComponentByTag("shoot");
                if (pc == null) {
                    throw new NullPointerException("shoot component is null");
                }
                ShootComponent sc = (ShootComponent) pc;
                Stage stage = actor.getStage();
                stage.addActor(sc.shoot());
                return ReturnCode.Success;
            }
        };
    }

    /**
     * Each pass moves right at 100 units/s for up to 3 s, then fires one shot.
     */
    static BehaviorComponent make(final ComponentActor actor) {

        BehaviorComponent moveTo1 = wrapMove(actor, 100, 0, 3);
        BehaviorComponent shoot = wrapShoot(actor);

        BehaviorComponent attack = new SequenceRepeat(moveTo1, shoot);
        return attack;
    }

    static BehaviorComponent makeAI(final ComponentActor actor) {

        BehaviorComponent attack = make(actor);

        // Always returns Failure, on every tick; it is the first child handed to the
        // MonitorSelector.
        BehaviorComponent life = new BehaviorComponent() {
            public ReturnCode behave(float delta) {
                return ReturnCode.Failure;
            }
        };

        BehaviorComponent tree = new MonitorSelector(life, attack);
        return tree;
    }

    /**
     * Torpedo AI: moves up until it reaches the water surface,
     * then plays the explosion animation and removes itself.
     */
    static BehaviorComponent makeBulletAI(final ComponentActor bullet) {
        // Succeeds once the bullet's y reaches waterY and fails below it, for example failing at y
        // = 300 and succeeding at y = 372.
        BehaviorComponent outOfWater = new BehaviorComponent() {
            public ReturnCode behave(float delta) {
                if (bullet.getY() >= waterY) {
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        // Straight up at 200 units/s with no Timer, so it keeps running until the outOfWater check
        // changes the selector's result.
        Move move = new Move(bullet, 0, 200);
        BehaviorComponent moveAnyway = new MonitorSelector(outOfWater, move);

        // Called only for its side effect; the returned atlas is discarded.
        Utils.getTextureAtlas("submarine.atlas");
        final PlatformDC platform = PlatformDC.get();
        SpineData spineData = platform.csv().getSpineData("eSubQiantingbaozha");
        // Resolved once, when the tree is built; every explosion reuses this SkeletonData.
        final SkeletonData skeletonData = platform.getSkeletonData(spineData, false);
        BehaviorComponent explodeAndRemove = new BehaviorComponent() {

            public ReturnCode behave(float delta) {
                // Each run builds a fresh Skeleton and replaces the bullet's render component, so
                // the torpedo drawing turns into the explosion.
                SkeletonComponent skeletonComponent = new SkeletonComponent();
                skeletonComponent.setSkeleton(new Skeleton(skeletonData));

                skeletonComponent.setPolygonSpriteBatch(platform.getPolygonSpriteBatch());

                bullet.setRenderComponent(skeletonComponent);

                Skeleton skeleton = skeletonComponent.getSkeleton();
                AnimationState state = new AnimationState(new AnimationStateData(skeleton.getData()));

                // This behavior advances and applies the animation every frame; without it the
                // explosion would never progress and the complete listener would never fire.
                bullet.addComponent(new BaseBehavior() {

                    @Override
                    public void update(float delta) {
                        state.update(delta);
                        state.apply(skeleton);
                    }

                });

                skeleton.setToSetupPose();
                // Plays "animation" once without looping, so complete fires at the end of a single
                // playthrough and the listener removes the bullet.
                state.setAnimation(0, "animation", false);
                state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(int trackIndex, int loopCount) {
                        bullet.remove();
                    }
                });

                // hack
                bullet.setY(bullet.getY() - 10);

                return ReturnCode.Success;
            }
        };

        // The sequence idles for exactly the explosion's length, which gives the listener time to
        // remove the bullet before the sequence starts over.
        float aniDuration = skeletonData.findAnimation("animation").getDuration();
        BehaviorComponent delay = new NoopTime(aniDuration);

        return new SequenceRepeat(moveAnyway, explodeAndRemove, delay);
    }

    static class Move implements BehaviorComponent {

        ComponentActor actor;
        float speedX, speedY;

        public Move(ComponentActor ca, int velocityX, int velocityY) {
            actor = ca;
            speedX = velocityX;
            speedY = velocityY;
        }

        /**
         * Returns Running on every call; for example, speedY 200 with delta 0.016 raises y by 3.2.
         */
        public ReturnCode behave(float delta) {
            actor.setPosition(actor.getX() + speedX * delta, actor.getY() + speedY * delta);
            return ReturnCode.Running;
        }
    }

    static class CheckOutWater implements BehaviorComponent {

        ComponentActor actor;
        int waterY;

        public ReturnCode behave(float delta) {

            return null;
        }
    }
}
