// Stand-in for the Spine runtime (2.1 era): what SkeletonJson reads from a skeleton file.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class SkeletonData {
    final Array<BoneData> bones = new Array<BoneData>();
    final Array<SlotData> slots = new Array<SlotData>();
    final Array<Skin> skins = new Array<Skin>();
    final Array<EventData> events = new Array<EventData>();
    final Array<Animation> animations = new Array<Animation>();
    Skin defaultSkin;

    BoneData findBone(String name) {
        // A null name gives null here, where the Spine runtime's find methods throw
        // IllegalArgumentException.
        for (BoneData b : bones) if (b.name.equals(name)) return b;
        return null;
    }

    int findBoneIndex(String name) {
        for (int i = 0; i < bones.size; i++) if (bones.get(i).name.equals(name)) return i;
        return -1;
    }

    int findSlotIndex(String name) {
        for (int i = 0; i < slots.size; i++) if (slots.get(i).name.equals(name)) return i;
        return -1;
    }

    Skin findSkin(String name) {
        for (Skin s : skins) if (s.name.equals(name)) return s;
        return null;
    }

    EventData findEvent(String name) {
        for (EventData e : events) if (e.name.equals(name)) return e;
        return null;
    }

    public Animation findAnimation(String name) {
        for (Animation a : animations) if (a.name.equals(name)) return a;
        return null;
    }

    public Array<Skin> getSkins() {
        return skins;
    }

    public Skin getDefaultSkin() {
        return defaultSkin;
    }
}
