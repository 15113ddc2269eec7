/*
 * Puts a Spine skeleton into scene2d. act advances the AnimationState, applies it to the skeleton
 * and then calls the adjustBones hook. draw copies the actor's position, rotation and scale onto
 * the skeleton and its root bone, recomputes the world transform and renders through the renderer.
 * Afterwards it restores the root bone's rotation and scale. A renderer must be present before the
 * first draw; only the three-argument constructor and setRenderer supply one.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SkeletonActor extends Actor {

    SkeletonRenderer renderer;
    Skeleton skeleton;
    AnimationState state;

    /**
     * No renderer is created here, so setRenderer must be called before the actor is drawn.
     */
    public SkeletonActor(SkeletonData data) {
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
    }

    public SkeletonActor(AnimationStateData data) {
        skeleton = new Skeleton(data.getSkeletonData());
        state = new AnimationState(data);
    }

    public SkeletonActor(Skeleton skeleton, AnimationState state, SkeletonRenderer renderer) {
        this.skeleton = skeleton;
        this.state = state;
        this.renderer = renderer;
    }

    public SkeletonRenderer getRenderer() {
        return renderer;
    }
    
    public void setRenderer(SkeletonRenderer renderer) {
        this.renderer = renderer;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(Skeleton skel) {
        this.skeleton = skel;
    }

    public AnimationState getAnimationState() {
        return state;
    }
    
    public void setAnimationState(AnimationState animState) {
        this.state = animState;
    }
    
    /**
     * Animation time advances first, the pose is applied to the skeleton next, and adjustBones
     * runs last. This lets adjustments override the animated pose for the current frame.
     */
    public void updateSpine(float delta) {
        state.update(delta);
        state.apply(skeleton);
        adjustBones(delta);
    }

    public void act(float delta) {
        updateSpine(delta);
        // The Spine update runs before the actor's own actions are processed.
        super.act(delta);
    }
    
    /**
     * Empty hook, meant to be overridden. It runs after the animation pose is applied and before
     * draw recomputes world transforms, so any bone changes made here show up in the next render.
     */
    public void adjustBones(float delta) {
        
    }
    
    public void drawSpineSkeleton(SpriteBatch batch) {
        renderer.draw(batch, skeleton);
    }
    
    public void drawPolygonSkeleton(PolygonSpriteBatch batch) {
        renderer.draw(batch, skeleton);
    }

    void drawSkeleton(Batch batch) {
        renderer.draw(batch, skeleton);
    }

    PolygonSpriteBatch polygonSpriteBatch;
    
    public void draw(Batch batch, float parentAlpha) {
        skeleton.setPosition(getX(), getY());
        Bone root = skeleton.getRootBone();
        // The root bone's own values are saved because the actor's transform overwrites them only
        // for rendering. They are restored once the skeleton is drawn.
        float r = root.getRotation(), sx = root.getScaleX(), sy = root.getScaleY();
        root.setRotation(getRotation());
        root.setScale(getScaleX(), getScaleY());
        // World transforms must be recomputed after the root bone changes. Without this, the
        // renderer would draw positions from before this frame's pose and transform.
        skeleton.updateWorldTransform();
        drawSkeleton(batch);
        root.setScale(sx, sy);
        root.setRotation(r);
    }
}
