// Stand-in for the Spine runtime (2.1 era): draws each slot's region attachment, in slot order,
// with its region placed by the attachment's offset, rotation, scale and size at its bone's world
// transform plus the skeleton position, tinted by the batch and slot colours. Attachments
// with no region are skipped.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SkeletonRenderer {
    final float[] vertices = new float[20];
    final Color color = new Color();

    public void draw(Batch batch, Skeleton skeleton) {
        for (Slot slot : skeleton.slots) {
            // Only region attachments are drawn; the Spine runtime also draws mesh and skinned
            // mesh attachments.
            if (!(slot.attachment instanceof RegionAttachment)) continue;
            RegionAttachment a = (RegionAttachment) slot.attachment;
            TextureRegion region = a.getRegion();
            if (region == null) continue;
            Bone bone = slot.bone;
            float cos = MathUtils.cosDeg(a.getRotation()), sin = MathUtils.sinDeg(a.getRotation());
            float hw = a.getWidth() / 2 * a.getScaleX(), hh = a.getHeight() / 2 * a.getScaleY();
            float c = color.set(batch.getColor()).mul(slot.color).toFloatBits();
            // corners bottom-left, top-left, top-right, bottom-right with their texture coordinates
            float[] corners = {-hw, -hh, region.getU(), region.getV2(), -hw, hh, region.getU(), region.getV(),
                    hw, hh, region.getU2(), region.getV(), hw, -hh, region.getU2(), region.getV2()};
            for (int i = 0; i < 4; i++) {
                float lx = corners[i * 4], ly = corners[i * 4 + 1];
                float bx = a.getX() + lx * cos - ly * sin, by = a.getY() + lx * sin + ly * cos;
                int v = i * 5;
                vertices[v] = bx * bone.m00 + by * bone.m01 + bone.worldX + skeleton.x;
                vertices[v + 1] = bx * bone.m10 + by * bone.m11 + bone.worldY + skeleton.y;
                vertices[v + 2] = c;
                vertices[v + 3] = corners[i * 4 + 2];
                vertices[v + 4] = corners[i * 4 + 3];
            }
            batch.draw(region.getTexture(), vertices, 0, 20);
        }
    }
}
