package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

/**
 * The MyUevents registered on one AnimationState. The state calls fire for each track it moves
 * on; an event fires when the track's entry plays its animation and the entry's time passes the
 * event's time: once per play, and once per loop while the entry loops. A new setAnimation of the
 * same animation starts from time 0, so the event fires again.
 */
public class UeventHook {
    final Array<MyUevent> events = new Array<MyUevent>();

    public void register(MyUevent event) {
        events.add(event);
    }

    /** Fires the events whose time lies in [lastTime, time) of the entry's animation. */
    public void fire(int trackIndex, AnimationState.TrackEntry entry, float lastTime, float time) {
        Animation animation = entry.getAnimation();
        float duration = animation.getDuration();
        for (int i = 0; i < events.size; i++) {
            MyUevent e = events.get(i);
            // Events for other animations are skipped and kept.
            if (!animation.getName().equals(e.animationName)) continue;
            boolean passed;
            // Counts the loops whose e.time has been reached, at time and at lastTime; a larger
            // count now means e.time was passed in between. Example: duration 2, e.time 0.5,
            // lastTime 1.8, time 2.6 gives ceil(1.05) = 2 against ceil(0.65) = 1, so it fires.
            if (entry.getLoop() && duration > 0)
                passed = Math.ceil((time - e.time) / duration) > Math.max(Math.ceil((lastTime - e.time) / duration), 0);
            else
                passed = lastTime <= e.time && e.time < time;
            // The i-- keeps the event that shifts into slot i from being skipped.
            if (passed && e.invoke(trackIndex, e.userData)) events.removeIndex(i--);
        }
    }
}
