/*
 * Turns an actor obtained from Objects.getCA() into a weapon by attaching this behaviour to it in
 * the constructor. setRegion then attaches or reuses an Image and a HitBoxComponent and sizes the
 * box from the image. One of make_drop, make_drop2 or make_speed_x stores a behaviour-tree node in
 * bc, replacing any earlier one. update spins the actor by rotation_speed and ticks that node each
 * frame. fade and toRectangle serve callers that remove the weapon or test overlap against its
 * centred bounds.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSequence;

public class WeaponBehavior extends BaseBehavior {

    int power;
    String name;

    public static final int WEAPON_PLAYER = 1;
    public static final int WEAPON_ENEMY = 2;
    public static final int WEAPON_DROP = 3;
    /**
     * Holds one of the WEAPON_* constants; within this class only WEAPON_DROP changes anything,
     * making getSpeedX report 0.
     */
    int type;

    /**
     * Added to the actor's rotation per second of update delta; zero leaves the weapon unrotated.
     */
    float rotation_speed;

    public WeaponBehavior(String name) {
        this.name = name;
        init();
    }

    /**
     * The behaviour must be attached before any setter runs, because setRegion and the setFlip
     * methods all read getActor().
     */
    private void init() {
        ComponentActor actor = Objects.getCA();
        actor.addComponent(this);
    }

    /**
     * Reuses an Image or HitBoxComponent already on the actor and only fetches new ones from
     * Objects when absent, so calling it again just swaps the region and resizes the box.
     */
    public WeaponBehavior setRegion(TextureRegion region) {
        ComponentActor actor = getActor();
        Image image = actor.getComponentByType(Image.class);

        if (image == null) {
            image = Objects.getComponent(Image.class);
            actor.addComponent(image);
        }

        image.setRegion(region);
        HitBoxComponent hitBoxComponent = actor.getComponentByType(HitBoxComponent.class);
        if (hitBoxComponent == null) {
            hitBoxComponent = Objects.getComponent(HitBoxComponent.class);
            actor.addComponent(hitBoxComponent);
        }

        adjustSize(image, hitBoxComponent);
        return this;
    }

    /**
     * Unlike setRegion, a missing Image is created with new here rather than taken from Objects.
     */
    public void setFlipX(boolean flipX) {
        ComponentActor actor = getActor();
        Image image = actor.getComponentByType(Image.class);

        if (image == null) {
            image = new Image();
            actor.addComponent(image);
        }

        image.setFlipX(flipX);
    }

    public void setFlipY(boolean flipY) {
        ComponentActor actor = getActor();
        Image image = actor.getComponentByType(Image.class);

        if (image == null) {
            image = new Image();
            actor.addComponent(image);
        }

        image.setFlipY(flipY);
    }

    public void setFlip(boolean flipX, boolean flipY) {
        ComponentActor actor = getActor();
        Image image = actor.getComponentByType(Image.class);

        if (image == null) {
            image = new Image();
            actor.addComponent(image);
        }

        image.setFlipX(flipX);
        image.setFlipY(flipY);
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WeaponBehavior setPower(int power) {
        this.power = power;
        return this;
    }

    public WeaponBehavior setRotateSpeed(float speed) {
        rotation_speed = speed;
        return this;
    }

    /**
     * Centres the hit box on the actor's origin, sized to the scaled region and capped at 65 per
     * axis. For example, a 100x40 region at scale 0.5 gives a 50x20 box at (-25,-10). At scale 1
     * the width clamps to 65 and the left edge is -(int)32.5 = -32. Nothing changes when the image
     * has no region.
     */
    void adjustSize(Image image, HitBoxComponent box) {
        ComponentActor actor = image.getActor();
        TextureRegion region = image.getRegion();

        if (region != null) {
            float w = region.getRegionWidth() * actor.getScaleX();
            float h = region.getRegionHeight() * actor.getScaleY();
            if (w > 65f) w = 65f;
            if (h > 65f) h = 65f;
            box.set(-(int) (w / 2f), -(int) (h / 2f), (int) w, (int) h);
        }
    }

    /**
     * Expects setRegion to have run, so that both components are present on the actor.
     */
    void adjust() {
        ComponentActor actor = getActor();
        Image image = actor.getComponentByType(Image.class);
        HitBoxComponent hitBoxComponent = actor.getComponentByType(HitBoxComponent.class);
        adjustSize(image, hitBoxComponent);
    }

    public String getName() {
        return name;
    }

    public int getPower() {
        return power;
    }

    /**
     * Set only by make_speed_x.
     */
    float speed;

    public float getSpeedX() {
        if (type == WEAPON_DROP) return 0;
        return speed;
    }


    /**
     * The node ticked by update; each make_* call replaces it.
     */
    BehaviorComponent bc;

    /**
     * Launches the weapon under gravity -400 with upward speed in [150,320]. vx is +10 when x is
     * below 370 or in [400,430), and -10 otherwise. For example, x=380 gives d=-20, so -10; x=420
     * gives d=20, so +10.
     */
    void make_drop() {
        ComponentActor actor = getActor();
        MoveAccBehavior behavior = new MoveAccBehavior(actor);
        float d = actor.getX() - 400f;
        float vx = d < -30 || (d >= 0 && d < 30) ? 10 : -10;
        behavior.setAcc(0, -400f);
        behavior.setVelocity(vx, MathUtils.random(150f, 320f));
        bc = behavior;
    }

    /**
     * Uses the same launch rule as make_drop, with upward speed 240 to 280, run in parallel with a
     * fader. Alpha is linear in height: with the defaults y0=120 and y1=240, y=180 gives
     * (180-120)/120 = 0.5.
     */
    void make_drop2(final float y0, final float y1) {
        final ComponentActor actor = getActor();
        MoveAccBehavior behavior = new MoveAccBehavior(actor);
        float d = actor.getX() - 400f;
        float vx = d < -30 || (d >= 0 && d < 30) ? 10 : -10;
        behavior.setAcc(0, -400f);
        behavior.setVelocity(vx, MathUtils.random(240f, 280f));
        // fades the actor out as it falls from y1 down to y0
        BehaviorComponent fader = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                float y = actor.getY();
                Color color = actor.getColor();

                if (y >= y1) {
                    color.a = 1;
                } else if (y <= y0) {
                    color.a = 0;
                } else {
                    color.a = (y - y0) / (y1 - y0);
                }

                actor.setColor(color);
                // Returns Running on every tick, so this node never reports completion by itself.
                return ReturnCode.Running;
            }
        };
        ParallelSequence seq = new ParallelSequence(behavior, fader);
        bc = seq;
    }

    void make_drop2() {
        make_drop2(120f, 240f);
    }


    /**
     * Moves at constant vx while easing y 5% of the remaining gap toward destY on each tick. For
     * example, y=100 and destY=200 give 105, then 109.75. dt is not used in the easing, so its
     * speed follows the frame rate.
     */
    void make_speed_x(float vx) {
        this.speed = vx;
        final ComponentActor actor = getActor();
        MoveBehavior moveBehavior = new MoveBehavior(actor).setVelocity(vx, 0);
        BehaviorComponent yFollow = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                float y = actor.getY();
                y = y * 0.95f + destY * 0.05f;
                actor.setY(y);
                return ReturnCode.Running;
            }
        };
        ParallelSequence parallelSequence = new ParallelSequence(moveBehavior, yFollow);
        bc = parallelSequence;
    }

    /**
     * Read on every tick by the node built in make_speed_x, so changing it redirects a weapon
     * already moving.
     */
    float destY;

    /**
     * Fades alpha to 0 over 0.1 s, then removes the actor from its parent.
     */
    void fade() {
        ComponentActor actor = this.getActor();
        actor.addAction(
                Actions.sequence(
                        Actions.alpha(0, 0.10f),
                        Actions.removeActor()
                ));
    }

    /**
     * Fills and returns the caller's rectangle instead of allocating one. It uses the actor's
     * scaled size, not the hit box, with the actor's position as centre: x=100 and width 40 at
     * scale 1 give rc.x=80.
     */
    Rectangle toRectangle(Rectangle rc) {
        ComponentActor actor = this.getActor();

        float w = actor.getWidth() * actor.getScaleX();
        float h = actor.getHeight() * actor.getScaleY();

        float ox = actor.getX();
        float oy = actor.getY();

        float x = ox - w * 0.5f;
        float y = oy - h * 0.5f;
        rc.x = x;
        rc.y = y;
        rc.width = w;
        rc.height = h;

        return rc;
    }


    /**
     * With no make_* call, bc stays null and the weapon only spins in place.
     */
    @Override
    public void update(float delta) {
        ComponentActor actor = getActor();

        if (actor != null) {
            actor.setRotation(actor.getRotation() + rotation_speed * delta);

            if (bc != null) {
                bc.behave(delta);
            }
        }
    }

}
