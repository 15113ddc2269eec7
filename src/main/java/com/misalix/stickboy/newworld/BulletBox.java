/*
 * Axis-aligned hit box for a bullet actor: its size comes from a BulletConfig, its offset is
 * relative to the actor's position, and both are multiplied by scale. It tests overlap with
 * rectangles and other boxes, and containment of points. On a crash it stops movement by removing
 * the DynamicComponent and optionally plays a Spine hit effect. It then fades the actor, destroys
 * it and returns it to the Objects pool. reset clears every field so a pooled instance starts
 * clean.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

/**
 * 包围盒
 * <p>
 * 带一个额外的碰撞动画
 */
public class BulletBox extends HitComponent {
    /**
     * Stored unscaled; getOffX/getOffY multiply by scale.
     */
    float off_y;
    float off_x;
    float scale = 1;

    String effect_name;

    int type_;
    int power;

    BulletConfig data;

    @Override
    public void reset() {
        super.reset();
        off_y = 0;
        off_x = 0;
        scale = 1;

        data = null;
        effect_name = null;
        power = 0;
        type_ = 0;
    }

    public float getOffX() {
        // Example: off_x -20 at scale 1.5 gives -30.
        return off_x * scale;
    }

    public float getOffY() {
        return off_y * scale;
    }

    public float getWidth() {
        return data.getWidth() * scale;
    }

    public float getHeight() {
        return data.getHeight() * scale;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isOverlap(Rectangle rect2) {
        ComponentActor actor = getActor();
        if (actor == null)
            return false;
        // Rectangle.tmp is a shared static scratch rectangle, overwritten by every call that uses
        // it.
        return Rectangle.tmp.set(actor.getX() + getOffX(), actor.getY() + getOffY(), getWidth(), getHeight())
                .overlaps(rect2);
    }

    public boolean isOverlap(BulletBox bb2) {
        ComponentActor actor = getActor();
        ComponentActor actor2 = bb2.getActor();
        if (actor == null || actor2 == null)
            return false;

        float width = getWidth();
        float height = getHeight();
        float x1 = getOffX() + actor.getX();// apply on convex's local position
        float y1 = getOffY() + actor.getY();// apply on convex's local position

        float x2 = bb2.getOffX() + actor2.getX();
        float y2 = bb2.getOffY() + actor2.getY();

        // The boxes are disjoint if one starts at or past the other's far edge. With x1=0, width
        // 10 and x2=10 the boxes only touch, which counts as no overlap.
        return !(x1 >= x2 + bb2.getWidth()) && !(x2 >= x1 + width) && !(y1 >= y2 + bb2.getHeight()) && !(y2 >= y1 + height);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return null;
    }

    public boolean contains(float x, float y) {
        ComponentActor actor = getActor();
        if (actor == null)
            return false;
        float lx = actor.getX() + getOffX();
        float ly = actor.getY() + getOffY();

        // Edges are inclusive here: a point exactly on the border counts as inside.
        return !(lx > x)
                && !(x > lx + getWidth())
                && !(ly > y)
                && !(y > ly + getHeight());
    }


    public BulletBox set(BulletConfig data) {
        // Centers the box on the actor's position; width 40 and height 20 give offsets -20 and
        // -10, and integer division truncates odd sizes.
        return set(data, -data.getWidth() / 2, -data.getHeight() / 2);
    }

    public BulletBox set(BulletConfig data, int off_x, int off_y) {
        this.data = data;
        this.off_x = off_x;
        this.off_y = off_y;
        return this;
    }

    public void setEffectName(String effect_name) {
        this.effect_name = effect_name;
    }

    public String getEffectName() {
        return effect_name;
    }

    void remove_dc() {
        ComponentActor actor = getActor();
        if (actor != null) {
            DynamicComponent dc = actor.getComponentByType(DynamicComponent.class);
            if (dc != null) {
                actor.removeComponent(dc);
            }
        }
    }

    public void start_crash() {
        ComponentActor actor = getActor();
        if (actor == null)
            return;
        DynamicComponent dc = actor.getComponentByType(DynamicComponent.class);
        if (dc != null) {
            actor.removeComponent(dc);
        }

        String name;
        // The effect name must have the form "spine:animation". ss[0] selects the SpineData entry
        // and ss[1] the animation key within it.
        if (data != null && (name = data.getEffectName()) != null) {
            SkeletonComponent skeletonComponent = data.buildSkeleton(name);
            actor.addComponent(skeletonComponent);
            AnimationState state = skeletonComponent.getAnimationState();
            String ss[] = name.split(":");
            SpineData spineData = PlatformDC.get().csv().getSpineData(ss[0]);
            state.setAnimation(0, spineData.s(ss[1]), false);
            // The animation is not looped, so complete fires once and starts the cleanup.
            state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(int trackIndex, int loopCount) {
                    clean_crash();
                }
            });
        } else {//使用默认效果
            clean_crash();
        }
    }

    public void clean_crash() {
        final ComponentActor ca = getActor();
        if (ca != null) {
            // Removing the DynamicComponent again covers callers that reach clean_crash without
            // going through start_crash.
            remove_dc();
            // Fades for 0.05s, then the custom action runs clean_crash_ once and returns true so
            // the sequence finishes.
            ca.addAction(Actions.sequence(Actions.alpha(0, 0.05f),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            clean_crash_(ca);
                            return true;
                        }
                    }
            ));
        }
    }

    void clean_crash_(ComponentActor actor) {
        // Destroy, detach from the scene, then return to the pool, so a pooled actor is never
        // still on stage.
        actor.destroy();
        actor.remove();
        Objects.putCA(actor);
    }

    public int getType() {
        return type_;
    }

    public void setType(int type) {
        type_ = type;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
