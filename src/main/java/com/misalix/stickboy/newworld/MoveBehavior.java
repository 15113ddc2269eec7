/*
 * Behavior-tree leaf that moves an actor at a constant velocity on each tick and always reports
 * Running, so it only stops when its caller stops calling it.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class MoveBehavior implements BehaviorComponent {
    Actor actor;
    float vx, vy;

    public MoveBehavior(Actor actor) {
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    /**
     * 设置速度
     */
    public MoveBehavior setVelocity(float vx, float vy) {
        // Units per second, since behave multiplies them by delta; e.g. vx 120 over a 0.5 s delta
        // moves 60 units.
        this.vx = vx;
        this.vy = vy;
        return this;
    }

    public float getVx() {
        return vx;
    }

    public float getVy() {
        return vy;
    }

    @Override
    public ReturnCode behave(float delta) {
        actor.setPosition(actor.getX() + vx * delta, actor.getY() + vy * delta);
        return ReturnCode.Running;
    }
}
