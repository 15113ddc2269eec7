// Stand-in for the Spine runtime (2.1 era): keyed bone/slot timelines and event keys, written from
// the game's callers. Keys are linear; rotate/translate keys are offsets from the setup pose and
// scale keys are factors of it.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class Animation {
    static final int ROTATE = 0, TRANSLATE = 1, SCALE = 2, ATTACHMENT = 3, COLOR = 4;

    /** One keyed value of one bone or slot: frames hold [time, values...] per key. */
    static class Timeline {
        final int type, index, width;
        final float[] frames;
        final String[] names;

        Timeline(int type, int index, int keys) {
            this.type = type;
            this.index = index;
            width = type == ROTATE ? 2 : type == ATTACHMENT ? 1 : type == COLOR ? 5 : 3;
            frames = new float[keys * width];
            names = type == ATTACHMENT ? new String[keys] : null;
        }

        /** Value v of the pose at time, interpolated between the keys around it. */
        float value(float time, int v) {
            // This is always linear, while Spine's timelines also apply the stepped and Bezier
            // curves set per key.
            int last = frames.length - width;
            if (time >= frames[last]) return frames[last + v];
            int i = 0;
            while (frames[i + width] <= time) i += width;
            if (time <= frames[i]) return frames[i + v];
            float a = frames[i + v], b = frames[i + width + v];
            if (type == ROTATE) b = a + ((b - a) % 360 + 540) % 360 - 180;
            return a + (b - a) * (time - frames[i]) / (frames[i + width] - frames[i]);
        }

        int keyAt(float time) {
            int i = 0;
            while (i + 1 < names.length && frames[i + 1] <= time) i++;
            return i;
        }
    }

    final String name;
    final Array<Timeline> timelines = new Array<Timeline>();
    final Array<Event> events = new Array<Event>();
    float duration;

    Animation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getDuration() {
        return duration;
    }

    /** Poses the skeleton at time, mixed over the current pose by alpha (1 = fully this pose). */
    public void apply(Skeleton skeleton, float time, boolean loop, float alpha) {
        if (loop && duration > 0) time %= duration;
        for (Timeline t : timelines) {
            if (t.type == ATTACHMENT) {
                if (time < t.frames[0]) continue;
                String n = t.names[t.keyAt(time)];
                skeleton.slots.get(t.index).attachment = n == null ? null : skeleton.getAttachment(t.index, n);
            } else if (t.type == COLOR) {
                Color c = skeleton.slots.get(t.index).color;
                c.lerp(t.value(time, 1), t.value(time, 2), t.value(time, 3), t.value(time, 4), alpha);
            } else {
                Bone bone = skeleton.bones.get(t.index);
                BoneData d = bone.data;
                if (t.type == ROTATE) {
                    float r = d.rotation + t.value(time, 1);
                    bone.rotation += (((r - bone.rotation) % 360 + 540) % 360 - 180) * alpha;
                } else if (t.type == TRANSLATE) {
                    bone.x += (d.x + t.value(time, 1) - bone.x) * alpha;
                    bone.y += (d.y + t.value(time, 2) - bone.y) * alpha;
                } else {
                    bone.scaleX += (d.scaleX * t.value(time, 1) - bone.scaleX) * alpha;
                    bone.scaleY += (d.scaleY * t.value(time, 2) - bone.scaleY) * alpha;
                }
            }
        }
    }
}
