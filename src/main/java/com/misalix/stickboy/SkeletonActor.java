/*
 * Wraps a Spine skeleton and its animation state in a scene2d actor. Each act call advances the
 * animation, poses the skeleton and then calls the adjustBones hook. Each draw copies the actor's
 * position, color, scale and rotation onto the skeleton and its root bone before rendering through
 * a SkeletonRenderer. drawPoly does the same on a polygon batch with a caller-supplied renderer,
 * so a PolyGroup can draw the actor.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineData;

public class SkeletonActor extends Actor implements PolyGroup.PolyDrawable {

    SkeletonRenderer renderer = new SkeletonRenderer();
    SpineData spineData;
    Skeleton skeleton;
    AnimationState state;

    public SkeletonActor(Skeleton skeleton, AnimationState state, SkeletonRenderer renderer) {
        this.skeleton = skeleton;
        this.state = state;
        this.renderer = renderer;
    }

    /**
     * Builds a fresh skeleton and animation state from shared data. The renderer stays the one
     * created by the field initializer, and spineData stays null until it is set.
     */
    public SkeletonActor(SkeletonData skeletonData) {
        skeleton = new Skeleton(skeletonData);
        state = new AnimationState(new AnimationStateData(skeletonData));
    }

    public SkeletonRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(SkeletonRenderer renderer) {
        this.renderer = renderer;
    }

    public SpineData getSpineData() {
        return spineData;
    }

    public void setSpineData(SpineData spineData) {
        this.spineData = spineData;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    public AnimationState getAnimationState() {
        return state;
    }

    public void setAnimationState(AnimationState state) {
        this.state = state;
    }

    /**
     * Advances animation time, writes the resulting pose onto the skeleton, then runs adjustBones
     * so overrides can change bones after the animation has set them.
     */
    public void updateSpine(float delta) {
        state.update(delta);
        state.apply(skeleton);
        adjustBones(delta);
    }

    @Override
    public void act(float delta) {
        updateSpine(delta);
        super.act(delta);
    }

    public void drawSpineSkeleton(Batch batch) {
        renderer.draw(batch, skeleton);
    }


    /**
     * The root bone takes the actor's scale and rotation. updateWorldTransform must run after
     * those changes and before rendering, since the renderer draws from world transforms. Only the
     * scale is put back afterwards.
     */
    public void draw(Batch batch, float parentAlpha) {
        skeleton.setPosition(getX(), getY());
        batch.setColor(getColor());
        //@temp set scale
        Bone bone = skeleton.getRootBone();
        float oldScaleX = bone.getScaleX();
        float oldScaleY = bone.getScaleY();
        bone.setScale(getScaleX(), getScaleY());
        bone.setRotation(getRotation());

        skeleton.updateWorldTransform();
        drawSpineSkeleton(batch);
        //restore
        bone.setScale(oldScaleX, oldScaleY);
    }

    /**
     * Same steps as draw, but it renders onto a polygon batch with the given renderer instead of
     * the actor's own.
     */
    public void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer){
        skeleton.setPosition(getX(), getY());
        batch.setColor(getColor());
        //@temp set scale
        Bone bone = skeleton.getRootBone();
        float oldScaleX = bone.getScaleX();
        float oldScaleY = bone.getScaleY();
        bone.setScale(getScaleX(), getScaleY());
        bone.setRotation(getRotation());

        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);

        //restore
        bone.setScale(oldScaleX, oldScaleY);
    }


    /**
     * notify: you should override this method if you want to adjust bones
     * this method would be call after AnimationState.apply()
     * in a newly frame
     * @param delta
     */
    public void adjustBones(float delta){}
}
