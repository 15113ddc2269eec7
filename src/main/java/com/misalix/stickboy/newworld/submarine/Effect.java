/*
 * Builds decorative underwater effects from Spine skeletons. addWaterweed places looping waterweed
 * animations at fixed spots in a group, each with a random scale, flip and playback speed. Bubble
 * is a behavior that, once attached to an actor with a parent group, spawns a bubble at each of
 * four fixed spots. The spots come in shuffled order with random gaps, and each bubble then
 * replays its one-shot animation forever after repeated random waits.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.action.RandomTimeAction;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.SpineData;

public class Effect {

    /**
     * Creates a new actor, attaches the skeleton, starts the looping animation named by the spine
     * data's "animation" entry and scales the actor by 0.75–1. Only the component is returned, so
     * callers read the actor back from it.
     */
    private static SkeletonComponent makeWaterweed(PlatformDC pc, SpineData spineData, SkeletonData skeletonData) {
        SkeletonComponent sk = new SkeletonComponent();
        sk.setup(skeletonData);
        
        PolygonSpriteBatch batch = pc.getPolygonSpriteBatch();

        sk.setPolygonSpriteBatch(batch);

        ComponentActor ca = new ComponentActor();
        ca.addComponent(sk);

        Skeleton skeleton = sk.getSkeleton();
        skeleton.setToSetupPose();

        AnimationState as = sk.getAnimationState();

        as.setAnimation(0, spineData.s("animation"), true);

        float r = MathUtils.random(0.75f, 1);
        ca.setScale(r);
        return sk;
    }

    static void addWaterweed(Group group) {
        PlatformDC platform = PlatformDC.get();
        SpineData spineData = platform.csv().getSpineData("SubWaterweed");
        SkeletonData skeletonData = platform.getSkeletonData(spineData, false);

        // Holds x,y pairs, so n = 8 / 2 = 4 plants, for example the second plant at (320, 40).
        final short[] pos = new short[] {
                120, 40,
                320, 40,
                450, 40,
                660, 50
        };

        for (int i = 0, n = pos.length / 2; i < n; i++) {
            SkeletonComponent sk = makeWaterweed(platform, spineData, skeletonData);
            ComponentActor ca = sk.getActor();
            Helper.add(group, ca, pos[i * 2], pos[i * 2 + 1]);

            Skeleton skeleton = sk.getSkeleton();
            // About 30% of the plants are drawn mirrored.
            skeleton.setFlipX(MathUtils.randomBoolean(0.3f));

            AnimationState state = sk.getAnimationState();
            // Random time scales from 0.4 to 1.1 keep the plants swaying out of step.
            float speed = MathUtils.random(0.4f, 1.1f);
            state.setTimeScale(speed);
        }
    }
    
    static class Bubble extends BaseBehavior {

        /**
         * Counts the bubbles spawned so far; it also indexes order_index for the next spot.
         */
        int count;
        short[] order_index;
        float d_max, d_min, duration, elapsed;
        
        public Bubble() {
            float[] bubble_pos = {
                    100f, 20f,
                    300f, 20f,
                    600f, 20f,
                    750, 20f
            };
            
            // The array's length must match the pair count of the copy of bubble_pos inside
            // update, because only its length is used here.
            order_index = new short[bubble_pos.length / 2];
            for (int i = 0; i < order_index.length; i++) {
                order_index[i] = (short) (i);
            }
            // shuffle the order in which bubbles appear
            for (int i = order_index.length; i > 0;) {
                // The index is drawn from [0, i) before i is decremented, so slot i-1 swaps with
                // itself or an earlier slot; for example, i = 4 picks from 0 to 3 and swaps that
                // entry into slot 3.
                int index = (int)(Math.random() * i);
                i--;
                short t = order_index[index];
                order_index[index] = order_index[i];
                order_index[i] = t;
            }
            
            d_max = 3f;
            d_min = 0.1f;
            // The first bubble appears after a random 0.1–3 s.
            duration = MathUtils.random(d_min, d_max);
            elapsed = 0;
        }
        
        @Override
        public void update(float delta) {
            // Spawning stops once every spot has been used once.
            if (count < order_index.length) {
                elapsed += delta;
                if (elapsed >= duration) {
                    // make a bubble
                    float[] bubble_pos = {
                            100f, 20f,
                            300f, 20f,
                            600f, 20f,
                            750, 20f    
                    };
                    // Shifting left by one doubles the spot index to reach its x; for example,
                    // spot 2 reads x from index 4 (600) and y from index 5 (20).
                    addBubble(bubble_pos[order_index[count] << 1], bubble_pos[(order_index[count] << 1) + 1]);
                    // Each gap is drawn fresh, so the spacing between bubbles varies.
                    duration = MathUtils.random(d_min, d_max);
                    elapsed = 0;
                    count ++;
                } 
            }
        }
        
        /**
         * Loaded lazily on the first bubble and then reused.
         */
        SpineData spineData;

        void addBubble(float x, float y) {
            final PlatformDC platform = PlatformDC.get();
            if (spineData == null) {
                spineData = platform.csv().getSpineData("SubBubble");
            }
            
            final SkeletonData skeletonData = platform.getSkeletonData(spineData, false);
            final SkeletonComponent sk = Objects.skeletonDataToComponent(skeletonData);
            
            final ComponentActor ca = Objects.getCA();
            ca.addComponent(sk);
            
            // The behavior's actor must already have a parent; each bubble is added there as a
            // sibling.
            Group parent = getActor().getParent();
            final String title = spineData.s("animation");
            sk.getAnimationState().setAnimation(0, title, false);
            parent.addActor(ca);
            
            // repeat(-1) loops forever. After each RandomTimeAction(4, 10), the inner action
            // restarts the animation and returns true, so the sequence completes and the repeat
            // begins again.
            ca.addAction(Actions.repeat(-1, Actions.sequence(new RandomTimeAction(4, 10), new Action() {
				@Override
				public boolean act(float delta) {
                    // Resets slots changed by the previous playthrough before the animation is
                    // replayed from the start.
                    sk.getSkeleton().setSlotsToSetupPose();
                    sk.getAnimationState().setAnimation(0, title, false);
					return true;
				}
            })));
            
            // Set after adding to the parent, so x and y are in the parent's coordinates.
            ca.setPosition(x, y);
        }
    }

}
