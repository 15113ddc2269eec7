/*
 * Drives the aim gesture for Control2. A press records its start point, drags set the player's
 * gunRotate and bullet_speed from the offset to that start, and a release fires when the finger
 * moved far enough and fire_emit allows it. player must be assigned before any call, and fire_emit
 * is advanced by Control2.update.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.EmitterSimulator2;

public class ControlFire {

    int pointer;
    float initScreenX;
    final EmitterSimulator2 fire_emit;
    /**
     * Start of the press, in screen x and stage y; calculateAngle, calculateSpeed and touchUp all
     * measure from this point.
     */
    float touchX;
    float touchY;
    PlayerBehavior player;

    ControlFire() {
        fire_emit = new EmitterSimulator2(0.1f).setEnabled(true);
        pointer = -1;
    }

    public boolean touchDown(InputEvent event, int p) {
        if (pointer != -1) {
            return false;
        }
        pointer = p;
        float touchX = event.getStageX();
        return initDownAngle(event, touchX);
    }

    public void touchDragged(InputEvent event, int p) {
        player.gunRotate = calculateAngle(event);
        float screenX = toScreenX(event.getStageX());
        player.bullet_speed = calculateSpeed(screenX, event.getStageY());
    }

    // fires only if the touch moved more than 4 units from where it started
    public void touchUp(InputEvent event, int p) {
        float screenX = toScreenX(event.getStageX());
        float newTouchX = screenX - touchX;
        float newTouchY = touchY - event.getStageY();
        // The distance test comes first, so a release within 4 units never calls take() and leaves
        // the emitter untouched.
        if (newTouchX * newTouchX + newTouchY * newTouchY > 16 && fire_emit.take()) {
            player.fire_action();
        }
        cancelFire();
    }

    /**
     * Seeds speed and angle so that a release without any drag still has values; initScreenX and
     * touchX end up equal.
     */
    boolean initDownAngle(InputEvent event, float stageX) {
        SkeletonComponent skeCom = CharacterBehavior.getSkeletonComponent(player.getActor());
        Skeleton skeleton = skeCom.getSkeleton();
        AnimationState state = skeCom.getAnimationState();
        skeleton.updateWorldTransform();
        setPathVisible(true);
        state.setAnimation(0, player.getSpineData().s("gather"), false);
        initScreenX = toScreenX(stageX);
        touchX = initScreenX;
        touchY = event.getStageY();
        player.bullet_speed = initSpeed();
        player.gunRotate = calculateAngle(event);
        return true;
    }

    float toScreenX(float stageX) {
        return stageX - player.getCamera().position.x + 400;
    }

    void setPathVisible(boolean v) {
        Actor path_actor = player.path_actor;
        if (path_actor != null) {
            path_actor.setVisible(v);
        }
    }

    /**
     * Aims from the hero's middle height, with hit_height scaled by the actor's scaleY, rather
     * than from the press point.
     */
    float calculateAngle0(InputEvent event) {
        PlayerBehavior player = this.player;
        ComponentActor a = player.getActor();
        float heroY = a.getY() + player.getCharacterData().hit_height * a.getScaleY() / 2;
        float deltaX = -(event.getStageX() - a.getX());
        float deltaY = -(event.getStageY() - heroY);
        float angle = (float) (Math.atan2(deltaY, deltaX) * 180 / Math.PI);
        return PlayerBehavior.wrap_degree(angle+10);
    }

    /**
     * Both branches give a deltaX of at least 0, so atan2 stays within -90 to 90 before the 10 is
     * added. Dragging 30 left and 40 down from the start takes the else branch: atan2(40, 30) is
     * about 53.1, so the result is about 63.1.
     */
    float calculateAngle(InputEvent event) {
        PlayerBehavior player = this.player;
        float stageX = toScreenX(event.getStageX());
        float stageY = event.getStageY();
        float deltaX, deltaY;
        if(stageX>initScreenX){
            deltaX =  stageX - touchX;
            deltaY =  stageY - touchY;
        }else{
            deltaX =  touchX - stageX;
            deltaY =  touchY - stageY;
        }

        float angle = (float) (Math.atan2(deltaY, deltaX) * 180 / Math.PI);
        return PlayerBehavior.wrap_degree(angle+10);
    }


    /**
     * Uses the distance from the start point, capped at 100. A distance of 60 gives 200 + 540 =
     * 740, and 100 or more gives 1100. With no actor the result is 0.
     */
    float calculateSpeed(float screenX, float stageY) {
        ComponentActor a = player.getActor();
        if (a == null) {
            return 0;
        }
        float deltaX2 = screenX - touchX;
        float deltaY2 = stageY - touchY;
        float dist = (float) Math.sqrt(deltaX2 * deltaX2 + deltaY2 * deltaY2);
        return initSpeed() + 900 * Math.min(dist / 100, 1);
    }

    /**
     * Measures from (initScreenX, actor y + 50) rather than from the press point.
     */
    float calculateSpeed0(float screenX, float stageY) {
        ComponentActor a = player.getActor();
        if (a == null) {
            return 0;
        }
        float deltaX2 = screenX - initScreenX;
        float deltaY2 = stageY - a.getY() - 50;
        float dist = (float) Math.sqrt(deltaX2 * deltaX2 + deltaY2 * deltaY2);
        return initSpeed() + 900 * Math.min(dist / 100, 1);
    }


    void cancelFire() {
        setPathVisible(false);
        pointer = -1;
    }

    float initSpeed() {
        return 200;
    }
}
