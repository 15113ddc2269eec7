// Stand-in for the Spine runtime (2.1 era): a posed bone and its world transform, written from the
// game's callers. World values are relative to the skeleton position (callers add it themselves);
// world rotation and scale are unflipped, the flip lives in the matrix.
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Bone {
    final BoneData data;
    final Bone parent;
    float x, y, rotation, scaleX, scaleY;
    float m00, m01, m10, m11, worldX, worldY, worldRotation, worldScaleX, worldScaleY;
    boolean worldFlipX, worldFlipY;

    Bone(BoneData data, Bone parent) {
        this.data = data;
        this.parent = parent;
        setToSetupPose();
    }

    void setToSetupPose() {
        x = data.x;
        y = data.y;
        rotation = data.rotation;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
    }

    void updateWorldTransform(boolean flipX, boolean flipY) {
        if (parent != null) {
            worldX = x * parent.m00 + y * parent.m01 + parent.worldX;
            worldY = x * parent.m10 + y * parent.m11 + parent.worldY;
            // Every bone takes its parent's world scale here; the Spine runtime skips that for a
            // bone whose data has inheritScale turned off.
            worldScaleX = parent.worldScaleX * scaleX;
            worldScaleY = parent.worldScaleY * scaleY;
            worldRotation = data.inheritRotation ? parent.worldRotation + rotation : rotation;
            worldFlipX = parent.worldFlipX;
            worldFlipY = parent.worldFlipY;
        } else {
            worldX = flipX ? -x : x;
            worldY = flipY ? -y : y;
            worldScaleX = scaleX;
            worldScaleY = scaleY;
            worldRotation = rotation;
            worldFlipX = flipX;
            worldFlipY = flipY;
        }
        float cos = MathUtils.cosDeg(worldRotation), sin = MathUtils.sinDeg(worldRotation);
        m00 = cos * worldScaleX;
        m10 = sin * worldScaleX;
        m01 = -sin * worldScaleY;
        m11 = cos * worldScaleY;
        if (flipX) {
            m00 = -m00;
            m01 = -m01;
        }
        if (flipY) {
            m10 = -m10;
            m11 = -m11;
        }
    }

    /** Maps a point in this bone's space to skeleton space (the skeleton position is not added). */
    public Vector2 localToWorld(Vector2 local) {
        float lx = local.x, ly = local.y;
        local.x = lx * m00 + ly * m01 + worldX;
        local.y = lx * m10 + ly * m11 + worldY;
        return local;
    }

    public BoneData getData() {
        return data;
    }

    public Bone getParent() {
        return parent;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public float getWorldX() {
        return worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public float getWorldRotation() {
        return worldRotation;
    }

    public float getWorldScaleX() {
        return worldScaleX;
    }

    public float getWorldScaleY() {
        return worldScaleY;
    }

    public boolean getWorldFlipX() {
        return worldFlipX;
    }

    public boolean getWorldFlipY() {
        return worldFlipY;
    }
}
