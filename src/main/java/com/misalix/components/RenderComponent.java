/*
 * Base for anything drawn in an actor's RENDER slot; draw does nothing here and subclasses
 * override it. Two debug helpers overlay translucent boxes from a ui.atlas mask region for the
 * actor's HitBoxComponent and BulletBox, tinted with the actor's colour at 0.6 alpha. The
 * SpriteBatch version draws only when debug is set and rotates and scales the bullet box with the
 * actor; the PolygonSpriteBatch version always draws, using a quad PolygonRegion and unrotated
 * boxes.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.Utils;
import com.misalix.stickboy.newworld.BulletBox;

/**
 * 渲染相关
 */

public class RenderComponent extends SystemComponent {

    /**
     * Shared by every instance and overwritten on each debug draw, so its value only holds during
     * one call.
     */
    static final Color debug_color = new Color(1, 0, 0, 0.6f);

    /** 是否画边框 */
    boolean debug;

    // tmp
    short[] triangles = new short[]{
            0, 1, 2,
            2, 3, 0
    };
    /**
     * Corners of a unit square, split by the index array 0,1,2 and 2,3,0 into two triangles.
     */
    float[] v =new float[]{
            1, 1,
            0, 1,
            0, 0,
            1, 0
    };


    /**
     * Final, so a RenderComponent always occupies the RENDER slot, which setRenderComponent relies
     * on.
     */
    @Override
    public final Subsystem subsystem() {
        return Subsystem.RENDER;
    }

    /**
     * 输出
     */
    public void draw(SpriteBatch batch, float delta) {
    }

    protected void debugDraw(SpriteBatch batch, float delta) {
        if (debug) {
            // 边框图片
            TextureAtlas atlas = Utils.getTextureAtlas("ui.atlas");
            TextureRegion maskPlane = atlas.findRegion("maskPlane1");
            if (maskPlane == null) {
                maskPlane = atlas.findRegion("maskPlane");
                maskPlane = new TextureRegion(maskPlane, 1, 1, 1, 1); // 向内收拢1点
            }
            if (maskPlane != null) {
                ComponentActor actor = getActor();
                if (actor != null) {
                    float scaleX = actor.getScaleX();
                    float scaleY = actor.getScaleY();
                    float rotate = actor.getRotation();
                    // 画边框
                    // 攻击判定区域
                    debug_color.set(actor.getColor());
                    // Alpha is forced to 0.6 so the box stays translucent whatever the actor's own
                    // alpha.
                    debug_color.a = 0.6f;
                    // hitbox
                    HitBoxComponent hitBoxComponent =
                            actor.getComponentByType(HitBoxComponent.class);
                    if (hitBoxComponent != null) {
                        float offx = hitBoxComponent.offX;
                        float offy = hitBoxComponent.offY;
                        float width = hitBoxComponent.width;
                        float height = hitBoxComponent.height;

                        // Hit box offsets are relative to the actor's position; the box is drawn
                        // unscaled and unrotated.
                        offx += actor.getX();
                        offy += actor.getY();
                        batch.setColor(debug_color);
                        batch.draw(maskPlane,
                                offx, offy,
                                width, height);
                    }
                    // BulletBox
                    BulletBox bulletBox = actor.getComponentByType(BulletBox.class);
                    if(bulletBox != null) {
                        float originX = bulletBox.getOffX();
                        float originY = bulletBox.getOffY();
                        // The origin is the negated offset, which lands on the actor's position,
                        // so scale and rotation pivot on the actor. Example: offset (10, 5) with
                        // the actor at (100, 50) draws from (110, 55) with origin (-10, -5), that
                        // is (100, 50) in world space.
                        float x = originX + actor.getX();
                        float y = originY + actor.getY();

                        batch.setColor(debug_color);
                        batch.draw(maskPlane,
                                x, y, // position
                                -originX, -originY, // origin
                                bulletBox.getWidth(),
                                bulletBox.getHeight(),
                                scaleX, scaleY,
                                rotate
                        );
                    }
                }
            }
        }
    }

    /**
     * Unlike the SpriteBatch version it ignores the debug flag and loads the atlas through
     * Utils.load_get.
     */
    protected void debugDraw(PolygonSpriteBatch batch) {
        // 边框图片
        TextureAtlas atlas = Utils.load_get("ui.atlas");
        TextureRegion maskPlane = atlas.findRegion("maskPlane1");
        if (maskPlane == null) {
            maskPlane = atlas.findRegion("maskPlane");
            maskPlane = new TextureRegion(maskPlane, 1, 1, 1, 1); // 向内收拢1点
        }
        // Built on every call from the shared v and triangles arrays.
        PolygonRegion region = new PolygonRegion(maskPlane, v, triangles);
        if (maskPlane != null) {
            ComponentActor actor = getActor();
            if (actor != null) {
                float scaleX = actor.getScaleX();
                float scaleY = actor.getScaleY();
                float rotate = actor.getRotation();
                // 画边框
                // 攻击判定区域
                debug_color.set(actor.getColor());
                debug_color.a = 0.6f;
                // hitbox
                HitBoxComponent hitBoxComponent =
                        actor.getComponentByType(HitBoxComponent.class);
                if (hitBoxComponent != null) {
                    float offx = hitBoxComponent.offX;
                    float offy = hitBoxComponent.offY;
                    float width = hitBoxComponent.width;
                    float height = hitBoxComponent.height;

                    offx += actor.getX();
                    offy += actor.getY();
                    batch.setColor(debug_color);
                    batch.draw(region,
                            offx, offy,
                            width, height);
                }
                // BulletBox
                BulletBox bulletBox = actor.getComponentByType(BulletBox.class);
                if(bulletBox != null) {
                    float originX = bulletBox.getOffX();
                    float originY = bulletBox.getOffY();
                    float x = originX + actor.getX();
                    float y = originY + actor.getY();

                    batch.setColor(debug_color);
                    // Here the bullet box is placed by offset only, with no origin, scale or
                    // rotation.
                    batch.draw(region,
                            x, y, // position
                            bulletBox.getWidth(),
                            bulletBox.getHeight()
                    );
                }
            }
        }
    }
}
