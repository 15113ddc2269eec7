// Stand-in for the Spine runtime (2.1 era): a slot's setup pose, written from the game's callers.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

public class SlotData {
    final String name;
    final BoneData boneData;
    final Color color = new Color(1, 1, 1, 1);
    String attachmentName;

    /**
     * Spine throws on a null name or bone data; this does not.
     */
    SlotData(String name, BoneData boneData) {
        this.name = name;
        this.boneData = boneData;
    }

    public String getName() {
        return name;
    }
}
