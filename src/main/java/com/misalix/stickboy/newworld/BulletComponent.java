/*
 * Collision test between rotated rectangles for bullets. Each test uses the actor's position, size
 * and rotation, with ax/ay as the rotation origin, and passes them to Utils.isIntersect. Two
 * bullets of the same type never collide with each other.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

/**
 * 矩形检测
 */
public class BulletComponent extends PartComponent {
    /**
     * Static scratch rectangles shared by every instance; each isOverlap call overwrites them.
     */
    static final Rectangle rect1 = new Rectangle();
    static final Rectangle rect2 = new Rectangle();
    public float ax, ay;
    public float width, height;
    int type;
    int power;

    public boolean isOverlap(float x, float y, float width, float height, float orgX, float orgY, float rotation) {
        ComponentActor actor = getActor();
        // Uses the actor's own width and height; the width/height fields set by setBoxSize are not
        // read here.
        rect1.set(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
        rect2.set(x, y, width, height);
        boolean result = Utils.isIntersect(rect1, ax, ay, actor.getRotation(), rect2, orgX, orgY, rotation);
        return result;
    }

    public boolean isOverlap(BulletComponent bc2) {
        // Same type means no hit: two bullets of type 1 are never tested geometrically.
        if (type == bc2.type)
            return false;
        ComponentActor actor = getActor();
        ComponentActor actor2 = bc2.getActor();
        rect1.set(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
        rect2.set(actor2.getX(), actor2.getY(), actor2.getWidth(), actor2.getHeight());
        boolean result = Utils.isIntersect(rect1, ax, ay, actor.getRotation(), rect2, bc2.ax, bc2.ay, actor2.getRotation());
        return result;
    }

    public BulletComponent(int type, int power) {
        this.type = type;
        this.power = power;
    }

    public BulletComponent setBoxSize(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public BulletComponent setAnchor(float ax, float ay) {
        this.ax = ax;
        this.ay = ay;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getPower() {
        return power;
    }
}
