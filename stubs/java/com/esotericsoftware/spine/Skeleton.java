// Stand-in for the Spine runtime (2.1 era): a posed instance of SkeletonData, written from the
// game's callers.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

public class Skeleton {
    final SkeletonData data;
    final Array<Bone> bones = new Array<Bone>();
    final Array<Slot> slots = new Array<Slot>();
    Skin skin;
    boolean flipX, flipY;
    float x, y;

    public Skeleton(SkeletonData data) {
        this.data = data;
        for (BoneData bd : data.bones)
            bones.add(new Bone(bd, bd.parent == null ? null : bones.get(data.bones.indexOf(bd.parent, true))));
        for (SlotData sd : data.slots)
            slots.add(new Slot(sd, this, bones.get(data.bones.indexOf(sd.boneData, true))));
    }

    public void updateWorldTransform() {
        for (Bone bone : bones) bone.updateWorldTransform(flipX, flipY);
    }

    public void setToSetupPose() {
        for (Bone bone : bones) bone.setToSetupPose();
        setSlotsToSetupPose();
    }

    public void setSlotsToSetupPose() {
        for (Slot slot : slots) slot.setToSetupPose();
    }

    public SkeletonData getData() {
        return data;
    }

    public Bone getRootBone() {
        return bones.size == 0 ? null : bones.first();
    }

    public Bone findBone(String name) {
        for (Bone b : bones) if (b.data.name.equals(name)) return b;
        return null;
    }

    public Slot findSlot(String name) {
        int i = findSlotIndex(name);
        return i < 0 ? null : slots.get(i);
    }

    public int findSlotIndex(String name) {
        return data.findSlotIndex(name);
    }

    public Skin getSkin() {
        return skin;
    }

    /** Only takes effect on the slots at their next setSlotsToSetupPose or attachment key. */
    public void setSkin(Skin newSkin) {
        // The Spine runtime attaches from the new skin at this call, using the old skin's
        // attachments or, with no old skin, the slots' setup attachment names; this stub only
        // stores the skin.
        skin = newSkin;
    }

    public void setSkin(String skinName) {
        Skin s = data.findSkin(skinName);
        if (s == null) throw new IllegalArgumentException("Skin not found: " + skinName);
        setSkin(s);
    }

    /** Looks in the current skin, then in the default skin. */
    Attachment getAttachment(int slotIndex, String name) {
        Attachment a = skin == null ? null : skin.getAttachment(slotIndex, name);
        if (a == null && data.defaultSkin != null) a = data.defaultSkin.getAttachment(slotIndex, name);
        return a;
    }

    public boolean getFlipX() {
        return flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setFlip(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
