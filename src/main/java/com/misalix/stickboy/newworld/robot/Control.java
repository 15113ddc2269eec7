/*
 * Splits player touches into a move gesture and an aim-and-fire gesture, each held by an inner
 * controller that owns one pointer id, with -1 meaning free. touchDown passes live touches to
 * down2, which picks a controller by where the touch lands. Later drags and releases go to the
 * controller that owns that pointer, or cancel it once the player is dead. update must run every
 * frame: it advances fire_emit and slides the actor left while a move shows its back animation and
 * no fire pointer is held.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.EmitterSimulator2;

@Deprecated
public class Control extends InputListener {

    PlayerBehavior player;
    ControlFire controlFire;
    ControlMove controlMove;
    /**
     * When false, no new touches are claimed, but pointers already owned are still handled.
     */
    boolean enable = true;

    /**
     * Built with 1.0f and advanced in update; a fire release fires only when take() returns true.
     */
    EmitterSimulator2 fire_emit;

    Control(PlayerBehavior player) {
        fire_emit = new EmitterSimulator2(1.0f).setEnabled(true);
        this.player = player;
        this.controlFire = new ControlFire();
        this.controlMove = new ControlMove();
    }


    void setPathVisible(boolean v) {
        if (player.path_actor != null) {
            player.path_actor.setVisible(v);
        }
    }

    /**
     * Example: with the camera at x 1000, stage x 1100 gives 1100 - 1000 + 400 = 500.
     */
    float toScreenX(float stageX) {
        return stageX - player.getCamera().position.x + 400;
    }

    /**
     * In scene2d, only a true return makes this listener receive the later drag and release for
     * that pointer.
     */
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!enable) {
            return false;
        }
        if (!player.health.isAlive()) {
            return false;
        }
        return down2(event, pointer);
    }

    /**
     * Stage-space box reaching 80 either side of the actor's x, from its y up to y plus
     * hit_height. With the actor at x 500, a touch at 570 passes and one at 590 fails. With no
     * actor, nothing matches.
     */
    boolean isTouchingFire(InputEvent event) {
        ComponentActor a = player.getActor();
        if (a == null) {
            return false;
        }
        CharacterData c = player.getCharacterData();
        float x = a.getX();
        float y = a.getY();

        float touchX = event.getStageX();
        float touchY = event.getStageY();

        if (x - 80 > touchX || touchX > x + 80) {
            return false;
        }
        if (touchY < y || touchY > y + c.hit_height) {
            return false;
        }
        return true;
    }

    /**
     * With the camera at 1000, stage x 950 gives 350 and passes, while stage x 850 gives 250 and
     * fails.
     */
    boolean isTouchBack(InputEvent event) {
        float x2 = toScreenX(event.getStageX());
        return x2 > 300;
    }

    /**
     * The move test runs first, so a touch that meets both tests starts a move. A new move drops
     * an active fire. A new fire during a move only clears showMoveAnimation, which keeps the move
     * pointer but stops the slide in update. Returns false when neither test matches or the chosen
     * controller already owns a pointer.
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


    /**
     * While a fire pointer is held, move drags are ignored, so the back animation cannot toggle
     * during aiming. After death, each drag cancels the gesture that owns its pointer.
     */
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
     * When a fire ends with a move still held, forceBack turns the back animation and the slide on
     * again, wherever the release landed.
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

    /**
     * Example: move_speed 300 and dt 0.02 lower x by 6 before wrapX is applied.
     */
    void update(float dt) {
        fire_emit.update(dt);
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

    class ControlFire {
        int pointer;
        float initScreenX;

        ControlFire() {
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
            float stageY = event.getStageY();
            player.bullet_speed = calculateSpeed(screenX, stageY);
        }

        public void touchUp(InputEvent event, int p) {

            if (fire_emit.take()) {
                player.fire_action();
            }
            cancelFire();
        }

        /**
         * Shows the path, plays the non-looping gather animation on track 0, and seeds speed and
         * angle so that a release without any drag still has values.
         */
        boolean initDownAngle(InputEvent event, float x) {
            SkeletonComponent skeCom = CharacterBehavior.getSkeletonComponent(player.getActor());
            Skeleton skeleton = skeCom.getSkeleton();
            AnimationState state = skeCom.getAnimationState();
            skeleton.updateWorldTransform();
            setPathVisible(true);
            state.setAnimation(0, player.getSpineData().s("gather"), false);
            initScreenX = toScreenX(x);
            player.bullet_speed = initSpeed();
            player.gunRotate = calculateAngle(event);
            return true;
        }


        /**
         * The vector runs from the touch to the hero's middle height, so the angle points away
         * from the finger. A touch 100 right of and 100 below that point gives atan2(100, -100) =
         * 135, then 145 before wrap_degree.
         */
        float calculateAngle(InputEvent event) {
            PlayerBehavior player = Control.this.player;
            ComponentActor a = player.getActor();
            float heroY = a.getY() + player.getCharacterData().hit_height / 2;
            float deltaX = -(event.getStageX() - a.getX());
            float deltaY = -(event.getStageY() - heroY);
            float angle = (float) (Math.atan2(deltaY, deltaX) * 180 / Math.PI);
            return PlayerBehavior.wrap_degree(angle + 10);
        }


        /**
         * Uses the distance from (initScreenX, actor y + 50) to the touch, capped at 100. A
         * distance of 50 gives 200 + 450 = 650, and 100 or more gives 1100. With no actor the
         * result is 0.
         */
        float calculateSpeed(float screenX, float stageY) {
            ComponentActor a = Control.this.player.getActor();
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

    class ControlMove {
        int pointer;
        boolean showMoveAnimation;

        ControlMove() {
            pointer = -1;
        }

        public boolean touchDown(InputEvent event, int p) {
            if (pointer != -1) {
                return false;
            }
            pointer = p;
            showMoveAnimation = false;
            move(event);
            return true;
        }

        void move(InputEvent event) {
            move(event, false);
        }

        /**
         * Screen x beyond 400, or forceBack, selects the looping back animation; otherwise looping
         * idle is selected. The skeleton changes only when that choice flips, so repeated drags on
         * one side do not restart the animation. With the camera at 1000, stage x 1050 gives 450
         * and selects back. Nothing happens once pointer is -1.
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


}
