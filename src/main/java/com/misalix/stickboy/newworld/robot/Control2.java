/*
 * Routes touches the same way Control does, but the move and fire gestures live in the standalone
 * ControlMove and ControlFire, which share this listener's player, and fire_emit belongs to
 * controlFire. The move region is a small circle, and the fire region is everything left of screen
 * x 380. update must run every frame to advance the emitter and slide the actor while a move shows
 * its back animation and no fire is held.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.components.ComponentActor;

public class Control2 extends InputListener {

    boolean enable;
    PlayerBehavior player;
    ControlFire controlFire;
    ControlMove controlMove;

    /**
     * Both controllers read player directly, so it is assigned here before any touch reaches them.
     */
    Control2(PlayerBehavior player) {
        this.player = player;
        this.controlFire = new ControlFire();
        this.controlFire.player = player;
        this.controlMove = new ControlMove();
        this.controlMove.player = player;
        this.enable = true;
    }

    float toScreenX(float stageX) {
        return stageX - player.getCamera().position.x + 400;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // A disabled listener claims no new touches, but pointers it already owns are still
        // handled.
        if (!enable) {
            return false;
        }
        if (!player.health.isAlive()) {
            return false;
        }
        return down2(event, pointer);
    }

    /**
     * With the camera at 1000, stage x 970 gives 370 and starts a fire, while 990 gives 390 and
     * does not.
     */
    boolean isTouchingFire(InputEvent event) {
        float touchX = toScreenX(event.getStageX());

        return touchX < 380;
    }

    // the back button is a circle of radius 48 around screen point (690, 50)
    boolean isTouchBack(InputEvent event) {
        float deltaX = toScreenX(event.getStageX()) - 690;
        float deltaY = event.getStageY() - 50;
        return deltaX * deltaX + deltaY * deltaY <= 48 * 48;
    }

    /**
     * The back circle spans screen x 642 to 738, all past 380, so a touch matches at most one
     * test. A controller that already owns a pointer refuses the touch, and false is returned.
     */
    boolean down2(InputEvent event, int pointer) {
        boolean result = false;
        if (isTouchBack(event)) {
            result = controlMove.touchDown(event, pointer);
            if (result && controlFire.pointer != -1) {
                controlFire.cancelFire();
            }
        } else if (isTouchingFire(event)) {
            result = controlFire.touchDown(event, pointer);
            if (result && controlMove.pointer != -1) {
                controlMove.showMoveAnimation = false;
            }
        }
        return result;
    }


    @Override
    public void touchDragged(InputEvent event, float x, float y, int p) {

        if (player.health.isAlive()) {
            if (p == controlFire.pointer) {
                controlFire.touchDragged(event, p);
            } else if (p == controlMove.pointer && controlFire.pointer == -1) {
                controlMove.touchDragged(event, p);
            }
        } else {
            if (p == controlMove.pointer) {
                controlMove.cancelMove();
            } else if (p == controlFire.pointer) {
                controlFire.cancelFire();
            }
        }
    }

    /**
     * When a fire ends with a move still held, forceBack restarts the back animation and the
     * slide.
     */
    @Override
    public void touchUp(InputEvent event, float x, float y, int p, int button) {
        if (player.health.isAlive()) {
            if (p == controlMove.pointer) {
                controlMove.touchUp(event, p);
            } else if (p == controlFire.pointer) {
                controlFire.touchUp(event, p);
                if (controlMove.pointer != -1) {
                    controlMove.move(event, true);
                }
            }
        } else {
            if (p == controlMove.pointer) {
                controlMove.cancelMove();
            } else if (p == controlFire.pointer) {
                controlFire.cancelFire();
            }
        }

    }

    void update(float dt) {
        controlFire.fire_emit.update(dt);
        if (controlFire.pointer == -1 && controlMove.pointer != -1 && controlMove.showMoveAnimation) {
            ComponentActor parent = player.getActor();
            parent.setX(player.wrapX(parent.getX() - player.move_speed * dt));
        }
    }

    /**
     * Resets pointers and flags only; animations are left as they are.
     */
    void cancel() {
        if (controlMove.pointer != -1) {
            controlMove.cancelMove();
        }
        if (controlFire.pointer != -1) {
            controlFire.cancelFire();
        }
    }

}
