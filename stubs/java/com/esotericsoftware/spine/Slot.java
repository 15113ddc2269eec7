// Stand-in for the Spine runtime (2.1 era): a slot of a skeleton, holding its current attachment.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.attachments.Attachment;

public class Slot {
    final SlotData data;
    final Bone bone;
    final Skeleton skeleton;
    final Color color = new Color();
    Attachment attachment;

    /**
     * The Spine runtime's constructor throws IllegalArgumentException on a null data or bone. This
     * stub stores any null unchecked.
     */
    Slot(SlotData data, Skeleton skeleton, Bone bone) {
        this.data = data;
        this.skeleton = skeleton;
        this.bone = bone;
        setToSetupPose();
    }

    void setToSetupPose() {
        color.set(data.color);
        int index = skeleton.data.slots.indexOf(data, true);
        attachment = data.attachmentName == null ? null : skeleton.getAttachment(index, data.attachmentName);
    }

    public SlotData getData() {
        return data;
    }

    public Bone getBone() {
        return bone;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
