// Stand-in for the Spine runtime (2.1 era): a textured rectangle placed in its bone's space.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RegionAttachment extends Attachment {
    TextureRegion region;
    String path;
    float x, y, rotation, scaleX = 1, scaleY = 1, width, height;

    public RegionAttachment(String name) {
        super(name);
    }

    /** Offset, rotation and scale of the rectangle's centre in bone space, and its size. */
    public void set(float x, float y, float rotation, float scaleX, float scaleY, float width, float height) {
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public void setRegion(TextureRegion region) {
        // Spine throws on a null region; here null marks an attachment that is not drawn.
        this.region = region;
    }

    /** The atlas region name the attachment was read with. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
