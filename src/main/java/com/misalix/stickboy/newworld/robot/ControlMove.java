/*
 * Move gesture for Control2. It holds one pointer id, -1 when free, and showMoveAnimation, which
 * is true while the looping back animation plays and Control2.update slides the actor. move
 * switches between the back and idle animations only when the wanted state changes. player must be
 * assigned before use.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;

public class ControlMove {
    PlayerBehavior player;
    int pointer;
    boolean showMoveAnimation;

    ControlMove() {
        pointer = -1;
    }

    /**
     * Refuses a second pointer while one is held.
     */
    public boolean touchDown(InputEvent event, int p) {
        if (pointer != -1) {
            return false;
        }
        pointer = p;
        showMoveAnimation = false; //clear old move animation
        move(event);
        return true;
    }

    /**
     * With the camera at 1000, stage x 1100 gives 500.
     */
    float toScreenX(float stageX) {
        return stageX - player.getCamera().position.x + 400;
    }

    void move(InputEvent event) {
        move(event, false);
    }

    /**
     * Screen x beyond 400, or forceBack, selects back: with the camera at 1000, stage x 1050 gives
     * 450, so back is chosen. Repeated drags on one side leave the playing animation alone.
     * Nothing happens once pointer is -1.
     */
    void move(InputEvent event, boolean forceBack) {
        if (pointer >= 0) {
            float touchX = event.getStageX();
            float screenX = toScreenX(touchX);
            boolean show = forceBack | screenX > 400;
            if (show != showMoveAnimation) {
                if (showMoveAnimation) {
                    showMoveAnimation = false;

                    SkeletonComponent skeCom = CharacterBehavior.getSkeletonComponent(player.getActor());
                    final AnimationState state = skeCom.getAnimationState();
                    Skeleton skeleton = skeCom.getSkeleton();

                    /*----------- clear old mix -----------*/
                    state.setAnimation(0, player.getSpineData().s("idle"), true);
                    skeleton.setSlotsToSetupPose();
                } else {

                    showMoveAnimation = true;
                    SkeletonComponent skeCom = CharacterBehavior.getSkeletonComponent(player.getActor());
                    final AnimationState state = skeCom.getAnimationState();
                    Skeleton skeleton = skeCom.getSkeleton();

                    /*----------- clear old mix -----------*/
                    state.setAnimation(0, player.getSpineData().s("back"), true);
                    skeleton.setSlotsToSetupPose();
                }

            }
        }
    }

    public void touchDragged(InputEvent event, int p) {
        move(event);
    }

    public void touchUp(InputEvent event, int p) {
        upMove();
    }

    /**
     * Frees the pointer without changing the animation, unlike upMove.
     */
    void cancelMove() {
        showMoveAnimation = false;
        pointer = -1;
    }

    /**
     * Unlike move, this resets bones as well as slots through setToSetupPose.
     */
    void upMove() {
        pointer = -1;

        showMoveAnimation = false;

        SkeletonComponent skeCom = CharacterBehavior.getSkeletonComponent(player.getActor());
        final AnimationState state = skeCom.getAnimationState();
        Skeleton skeleton = skeCom.getSkeleton();

        /*----------- clear old mix -----------*/
        state.setAnimation(0, player.getSpineData().s("idle"), true);
        skeleton.setToSetupPose();
    }
}
