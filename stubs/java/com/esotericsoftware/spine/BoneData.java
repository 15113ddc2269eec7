// Stand-in for the Spine runtime (2.1 era): a bone's setup pose, written from the game's callers.
package com.esotericsoftware.spine;

public class BoneData {
    final String name;
    final BoneData parent;
    float x, y, rotation, scaleX = 1, scaleY = 1;
    boolean inheritRotation = true;

    BoneData(String name, BoneData parent) {
        this.name = name;
        this.parent = parent;
    }

    public boolean getInheritRotation() {
        return inheritRotation;
    }
}
