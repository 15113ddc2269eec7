package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Renders a Spine skeleton at its actor. The animation state moves on with the actor's act (so it
 * follows the actor's time scale and stops while the actor is not acted), through a behavior this
 * component adds to the actor while it is attached.
 */
public class SkeletonComponent extends RenderComponent {

    /** Called after the animation is applied each frame, to set bones by hand. */
    public interface Hook {
        void update(Skeleton skeleton);
    }

    /**
     * Static: one renderer is shared by every skeleton component.
     */
    static final SkeletonRenderer renderer = new SkeletonRenderer();

    Skeleton skeleton;
    AnimationState state;
    Hook hook;
    PolygonSpriteBatch polygonSpriteBatch;

    /**
     * Runs as a behavior, so the animation advances with the actor's time-scaled act and not with
     * draw. The hook runs after apply, so bones it sets override the animation.
     */
    final BaseBehavior animator = new BaseBehavior() {
        @Override
        public void update(float delta) {
            // state stays null when only setSkeleton was used and no reset followed; then only the
            // hook runs.
            if (state != null) {
                state.update(delta);
                state.apply(skeleton);
            }
            if (hook != null) {
                hook.update(skeleton);
            }
        }
    };

    public void setup(SkeletonData data) {
        // Makes a new skeleton and state on each call, dropping any tracks set before.
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getAnimationState() {
        return state;
    }

    public void setAnimation(int trackIndex, String name, boolean loop) {
        // Needs setup, or a reset after setSkeleton, first; otherwise state is null.
        state.setAnimation(trackIndex, name, loop);
    }

    public Hook getHook() {
        return hook;
    }

    public void setHook(Hook hook) {
        this.hook = hook;
    }

    public void setPolygonSpriteBatch(PolygonSpriteBatch polygonSpriteBatch) {
        this.polygonSpriteBatch = polygonSpriteBatch;
    }

    @Override
    public void enter() {
        super.enter();
        getActor().addBehavior(animator);
    }

    @Override
    public void exit() {
        // Removed first, the mirror of enter, which adds it after super.enter.
        getActor().removeComponent(animator);
        super.exit();
    }

    /**
     * Keeps the skeleton (a pooled component stays set up for its data) but drops the hook and
     * takes a new animation state, so no track, listener or event of the last user is left.
     */
    @Override
    public void reset() {
        super.reset();
        // The inner behavior is reset too, so it carries nothing into the next use.
        animator.reset();
        hook = null;
        if (skeleton != null) {
            state = new AnimationState(new AnimationStateData(skeleton.getData()));
        }
    }

    /**
     * The skeleton is placed at the actor and scaled with it for this draw; its rotation is left to
     * the animation and the hook. With a polygon batch the sprite batch is paused around the draw.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (skeleton == null) {
            return;
        }
        ComponentActor actor = getActor();
        skeleton.setPosition(actor.getX(), actor.getY());
        Bone root = skeleton.getRootBone();
        // The root's own scale is saved, multiplied by the actor's and restored after the draw, so
        // the actor scale never builds up across frames: root 1 and actor 2 draw at 2, then the
        // root is back to 1.
        float scaleX = root.getScaleX(), scaleY = root.getScaleY();
        root.setScale(scaleX * actor.getScaleX(), scaleY * actor.getScaleY());
        // Must follow the position and scale change, or the draw uses the previous bone
        // transforms.
        skeleton.updateWorldTransform();
        Color color = actor.getColor();
        PolygonSpriteBatch poly = polygonSpriteBatch;
        if (poly == null) {
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            renderer.draw(batch, skeleton);
        } else {
            // Only one batch may be drawing at a time. Ending the sprite batch flushes what it
            // holds, and it is begun again after the skeleton.
            batch.end();
            // Same matrices, so the skeleton lands where the sprite batch would have drawn it.
            poly.setProjectionMatrix(batch.getProjectionMatrix());
            poly.setTransformMatrix(batch.getTransformMatrix());
            poly.begin();
            poly.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            renderer.draw(poly, skeleton);
            if (debug) {
                debugDraw(poly);
            }
            poly.end();
            batch.begin();
        }
        // Restores the root scale saved before the draw.
        root.setScale(scaleX, scaleY);
    }
}
