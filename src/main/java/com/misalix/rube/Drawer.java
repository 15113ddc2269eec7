/*
 * Draws one textured quad for an image attached to a physics body: it places the image's four
 * corner offsets at the body's position and angle, scales them from meters to pixels, fills
 * texture coordinates from the region and sends twenty floats to the SpriteBatch.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * 将 ImageVertex 画到游戏中
 */
public class Drawer {

    // 顶点数据 [x,y,color,u,v]
    private static final float[] vertex = new float[20];
    // pixel/m
    private float phy2pix = 1;

    public float getPhy2pix() {
        return phy2pix;
    }

    public void setPhy2pix(float phy2pix) {
        this.phy2pix = phy2pix;
    }

    /**
     * Corners are rotated by the body angle around the body origin, then translated and scaled;
     * angle π/2 turns corner (1,0) into (0,1), and with the body at (2,0) and phy2pix 32 the
     * vertex lands at (64,32). The zero-angle branch skips the trig.
     */
    public void draw(SpriteBatch batch, Body body, ImageVertex vertex, TextureRegion region) {
        Vector2 position = body.getPosition();
        float T_x = position.x;
        float T_y = position.y;
        float RO = body.getAngle();

        float[] corners_x = vertex.getCornerX();
        float[] corners_y = vertex.getCornerY();
        int size = corners_x.length;

        if (RO == 0) {
            for (int i = 0; i < size; i++) {
                Drawer.vertex[i * 5 + 0] = (corners_x[i] + T_x) * phy2pix;
                Drawer.vertex[i * 5 + 1] = (corners_y[i] + T_y) * phy2pix;
            }
        } else {
            float cos = (float) Math.cos(RO);
            float sin = (float) Math.sin(RO);

            for (int i = 0; i < size; i++) {
                float x = corners_x[i];
                float y = corners_y[i];
                float To2_x = x * cos - y * sin;
                float To2_y = x * sin + y * cos;

                Drawer.vertex[i * 5 + 0] = (T_x + To2_x) * phy2pix;
                Drawer.vertex[i * 5 + 1] = (T_y + To2_y) * phy2pix;
            }
        }
        // Slots 3, 8, 13 and 18 are the u values of corners 0 to 3, matching four corners and the
        // 20 floats drawn; flipX swaps u and u2 to mirror the image horizontally.
        if (vertex.getFlipX()) {
            Drawer.vertex[3] = region.getU2();
            Drawer.vertex[8] = region.getU();
            Drawer.vertex[13] = region.getU();
            Drawer.vertex[18] = region.getU2();
        } else {
            Drawer.vertex[3] = region.getU();
            Drawer.vertex[8] = region.getU2();
            Drawer.vertex[13] = region.getU2();
            Drawer.vertex[18] = region.getU();
        }

        Drawer.vertex[4] = Drawer.vertex[9] = region.getV2();
        Drawer.vertex[14] = Drawer.vertex[19] = region.getV();

        // Every corner gets the batch's current tint, packed into one float.
        final float col = batch.getColor().toFloatBits();
        for (int i = 0; i < size; i++) {
            Drawer.vertex[i * 5 + 2] = col;
        }
        batch.draw(region.getTexture(), Drawer.vertex, 0, 20);
    }

    public interface ImageVertex {
        float[] getCornerX();

        float[] getCornerY();

        boolean getFlipX();

        String name();
    }
}
