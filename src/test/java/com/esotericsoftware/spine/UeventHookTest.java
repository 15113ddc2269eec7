/*
 * Each test registers events on the state's hook, sets animations on tracks and steps update, then
 * reads the fired list, where each call of invoke is logged as track and user data in call order.
 */
package com.esotericsoftware.spine;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import org.junit.Test;

/** MyUevents on an AnimationState's hook, driven by the state's update ("walk" lasts 1 s). */
public class UeventHookTest {
    final AnimationState state = new AnimationState(new AnimationStateData(
            new SkeletonJson(new DoomyAttachmentLoader(new TextureRegion()))
                    .readSkeletonData(new FileHandle("src/test/resources/spine/stick.json"))));
    final Array<String> fired = new Array<String>();

    /**
     * The tag is the user data handed to invoke, and done is what invoke returns.
     */
    MyUevent event(final String tag, String animation, float time, final boolean done) {
        return new MyUevent(animation, time, tag) {
            @Override
            public boolean invoke(int trackIndex, Object userData) {
                fired.add(trackIndex + ":" + userData);
                return done;
            }
        };
    }

    @Test
    public void firesWhenItsAnimationPassesItsTimeOnATrackAndAgainEachLoop() {
        state.getHook().register(event("half", "walk", 0.5f, false));
        // Track 1 plays another animation, so only track 2 can fire the walk event.
        state.setAnimation(1, "attack", true);
        state.setAnimation(2, "walk", true);
        state.update(0.4f);
        assertEquals(0, fired.size);
        // 0.4 + 0.2 = 0.6 passes 0.5 once; the step on to 0.9 does not fire again.
        state.update(0.2f);
        assertEquals("[2:half]", fired.toString());
        state.update(0.3f);
        assertEquals(1, fired.size);
        state.update(0.7f); // 1.6 s: the second loop passed 0.5
        assertEquals("[2:half, 2:half]", fired.toString());
    }

    @Test
    public void anEventThatReturnsTrueIsDoneWhileOneThatReturnsFalseFiresOnEachNewPlay() {
        // once returns true and is not fired on the second play; each returns false and fires on
        // both plays, only once per play although each play gets two updates.
        state.getHook().register(event("once", "walk", 0, true));
        state.getHook().register(event("each", "walk", 0, false));
        for (int play = 0; play < 2; play++) {
            state.setAnimation(0, "walk", false);
            state.update(0.1f);
            state.update(0.1f);
        }
        assertEquals("[0:once, 0:each, 0:each]", fired.toString());
    }

    @Test
    public void aResetSharedEventFiresForItsNewAnimationAndTime() {
        // Built empty, then filled by reset, which sets animation, time and user data together.
        MyUevent shared = new MyUevent() {
            @Override
            public boolean invoke(int trackIndex, Object userData) {
                fired.add(String.valueOf(userData));
                return true;
            }
        };
        shared.reset("attack", 0.25f, "bomb");
        state.getHook().register(shared);
        state.setAnimation(0, "walk", false);
        // 0.3 s of walk does not fire an event bound to attack; the new attack play then needs
        // 0.25 s, reached only after 0.2 + 0.1.
        state.update(0.3f);
        state.setAnimation(0, "attack", false);
        state.update(0.2f);
        assertEquals(0, fired.size);
        state.update(0.1f);
        assertEquals("[bomb]", fired.toString());
        assertEquals("bomb", shared.getUserData());
    }
}
