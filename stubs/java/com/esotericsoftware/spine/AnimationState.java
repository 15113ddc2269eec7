// Stand-in for the Spine runtime (2.1 era): plays animations on tracks, written from the game's
// callers. Timing lives in update: each track's time moves on by delta times the state's time scale,
// and the keys passed in [time before, time after) are reported: event keys
// to the listeners, then the game's registered MyUevents through the hook, then complete when the
// animation's end is passed (each loop when looping). A queued entry starts, at time 0, once the
// current one's time passes its delay; a non-looping entry with nothing queued is cleared on the
// update after it completes. apply only poses the skeleton (cross-fading over the default mix).
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import java.util.function.Consumer;

public class AnimationState {
    final AnimationStateData data;
    final Array<TrackEntry> tracks = new Array<TrackEntry>();
    final SnapshotArray<AnimationStateListener> listeners = new SnapshotArray<AnimationStateListener>(AnimationStateListener.class);
    final UeventHook hook = new UeventHook();
    float timeScale = 1;

    public AnimationState(AnimationStateData data) {
        this.data = data;
    }

    public void update(float delta) {
        delta *= timeScale;
        for (int i = 0; i < tracks.size; i++) {
            final int track = i;
            TrackEntry e = tracks.get(i);
            if (e == null) continue;
            float last = e.time, now = last + delta;
            e.time = now;
            if (e.previous != null) {
                e.previous.time += delta;
                e.mixTime += delta;
            }
            Animation a = e.animation;
            // Here events and completions are reported in update, while Spine reports them from
            // apply as it poses.
            for (Event ev : a.events)
                if (passed(ev.time, last, now, e)) each(l -> l.event(track, ev));
            hook.fire(i, e, last, now);
            final int loops = a.duration > 0 ? (int) (now / a.duration) : 1;
            if (passed(a.duration, last, now, e)) each(l -> l.complete(track, loops));
            if (getCurrent(i) != e) continue;
            if (e.next != null) {
                if (now > e.next.delay) setCurrent(i, e.next);
            } else if (!e.loop && last > a.duration) {
                clearTrack(i);
            }
        }
    }

    /** Whether key time t of the entry's animation lies in [last, now); once per loop when looping. */
    static boolean passed(float t, float last, float now, TrackEntry e) {
        float duration = e.animation.duration;
        if (!e.loop || duration <= 0) return last <= t && t < now;
        return Math.ceil((now - t) / duration) > Math.max(Math.ceil((last - t) / duration), 0);
    }

    public void apply(Skeleton skeleton) {
        for (TrackEntry e : tracks) {
            if (e == null) continue;
            float alpha = 1;
            if (e.previous != null) {
                alpha = e.mixTime / e.mixDuration;
                if (alpha >= 1) {
                    alpha = 1;
                    e.previous = null;
                } else {
                    e.previous.animation.apply(skeleton, e.previous.time, e.previous.loop, 1);
                }
            }
            e.animation.apply(skeleton, e.time, e.loop, alpha);
        }
    }

    public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
        return setAnimation(trackIndex, find(animationName), loop);
    }

    /** Replaces the track's current entry and drops what was queued on it. */
    public TrackEntry setAnimation(int trackIndex, Animation animation, boolean loop) {
        TrackEntry entry = new TrackEntry(animation, loop);
        setCurrent(trackIndex, entry);
        return entry;
    }

    /**
     * Queues after the track's last entry, starting delay seconds into it; a delay of 0 or less is
     * counted from that entry's end. On an empty track it starts now.
     */
    public TrackEntry addAnimation(int trackIndex, String animationName, boolean loop, float delay) {
        TrackEntry entry = new TrackEntry(find(animationName), loop);
        TrackEntry last = getCurrent(trackIndex);
        if (last == null) {
            setCurrent(trackIndex, entry);
        } else {
            while (last.next != null) last = last.next;
            last.next = entry;
            // Spine also takes the mix time between the two animations off a delay of 0 or less;
            // this stub does not.
            entry.delay = delay <= 0 ? delay + last.animation.duration : delay;
        }
        return entry;
    }

    Animation find(String animationName) {
        Animation animation = data.skeletonData.findAnimation(animationName);
        if (animation == null) throw new IllegalArgumentException("Animation not found: " + animationName);
        return animation;
    }

    void setCurrent(int index, TrackEntry entry) {
        TrackEntry old = getCurrent(index);
        if (old != null) {
            if (data.defaultMix > 0) {
                old.previous = null;
                entry.previous = old;
                entry.mixDuration = data.defaultMix;
            }
            each(l -> l.end(index));
        }
        while (tracks.size <= index) tracks.add(null);
        tracks.set(index, entry);
        each(l -> l.start(index));
    }

    /** Calls every listener, also those a call removes. */
    void each(Consumer<AnimationStateListener> call) {
        Object[] ls = listeners.begin();
        for (int j = 0, n = listeners.size; j < n; j++) call.accept((AnimationStateListener) ls[j]);
        listeners.end();
    }

    public TrackEntry getCurrent(int trackIndex) {
        return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
    }

    /** Ends the track's current entry (listeners see it as current in end) and empties the track. */
    public void clearTrack(int trackIndex) {
        if (getCurrent(trackIndex) == null) return;
        each(l -> l.end(trackIndex));
        tracks.set(trackIndex, null);
    }

    public void clearTracks() {
        for (int i = 0; i < tracks.size; i++) clearTrack(i);
        tracks.clear();
    }

    public AnimationStateData getData() {
        return data;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void addListener(AnimationStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnimationStateListener listener) {
        listeners.removeValue(listener, true);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /** The game's own hook of MyUevents, fired by update. */
    public UeventHook getHook() {
        return hook;
    }

    public static class TrackEntry {
        final Animation animation;
        boolean loop;
        float time, delay, mixTime, mixDuration;
        TrackEntry next, previous;

        TrackEntry(Animation animation, boolean loop) {
            this.animation = animation;
            this.loop = loop;
        }

        public Animation getAnimation() {
            return animation;
        }

        public boolean getLoop() {
            return loop;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }
    }

    public interface AnimationStateListener {
        void event(int trackIndex, Event event);

        void complete(int trackIndex, int loopCount);

        void start(int trackIndex);

        void end(int trackIndex);
    }

    public static class AnimationStateAdapter implements AnimationStateListener {
        public void event(int trackIndex, Event event) {
        }

        public void complete(int trackIndex, int loopCount) {
        }

        public void start(int trackIndex) {
        }

        public void end(int trackIndex) {
        }
    }
}
