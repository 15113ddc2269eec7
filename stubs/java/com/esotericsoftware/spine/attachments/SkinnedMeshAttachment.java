// Stand-in for the Spine runtime (2.1 era): a skinned mesh's size, as the game reads it. The
// stand-in's SkeletonJson makes only region attachments, so none is ever created from a file.
package com.esotericsoftware.spine.attachments;

public class SkinnedMeshAttachment extends Attachment {
    float width, height;

    public SkinnedMeshAttachment(String name) {
        super(name);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
