package com.misalix.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * This Click Listener adds three call backs for subclass:
 * <ul>
 *     <li>onTouchDown()
 *     <li>onTouchUp()
 *     <li>onClick()
 * </ul>
 * And this ClickListener does the "click check" when touchup, use  {@code actor.hit(touchUpX, touchUpY, true)}, so
 * touchUp outside of Actor will not trigger the {@code onClick()}.
 */
public class SimpleClickListener extends InputListener {
    Actor actor;

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    Actor getActor() {
        return actor;
    }

    /**
     * Specify the Actor to do simple "click" check during on touchUp stage, so if touchUp outside of the Actor, that
     * is not a "click"; otherwise this is a "click".
     *
     * @param actor
     */
    public SimpleClickListener(Actor actor) {
        this.actor = actor;
    }

    /**
     * <p>This subclass can override it to respond for touchDown.</p>
     *
     * <p>
     *     Note: the event.setBubbles(false) is invoked, if subclass want to revert the process, then call
     *     event.setBubbles(true)
     * </p>
     *
     * @see #touchUp
     * @see #onClick
     */
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Stops bubbling so parent actors do not also get this touch.
        event.setBubbles(false);
        onTouchDown();
        // Returning true takes the touch, so this listener receives the matching touchUp.
        return true;
    }

    /**
     * <p>SimpleClickListener releases rules: during touchUp, if touchUp "inside" of the Actor, then call onClick().
     * </p>
     *
     * @see #touchDown(InputEvent, float, float, int, int)
     * @see #onClick
     *
     * @param x
     * @param y
     */
    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        onTouchUp();
        // With no actor set, touchUp still runs but onClick is never called.
        if(actor != null) {
            // x, y are in the listener actor's coordinates; the hit test uses the given actor,
            // which is right only when it is the one this listener is on.
            if(actor.hit(x, y, true) != null) {
                onClick();
            }
        }
    }

    public void onClick() {

    }

    protected void onTouchDown() {

    }

    protected void onTouchUp() {

    }
}
