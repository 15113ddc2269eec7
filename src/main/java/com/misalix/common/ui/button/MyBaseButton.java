package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.actor.ScalableAnchorActor;

/**
 * A touchable region. A tap (down on it, up on it) plays its sound id and calls onClick, which
 * calls the Clicker with the button's tag. An inactive button takes no touches. The touch does not
 * bubble to the parents.
 */
public class MyBaseButton extends ScalableAnchorActor {
    public interface Clicker {
        void click(MyBaseButton button, int tag);
    }

    /**
     * Plays the sound of a tapped button, called as click(button, soundID); the framework holds no
     * sounds, so the game sets it. Buttons without a sound id (-1) don't call it.
     */
    public static Clicker soundPlayer;

    Clicker clicker;
    int tag;
    int soundID = -1;
    boolean active = true;

    public MyBaseButton() {
        // With no region there is no size, so nothing is drawn and nothing is hit until a region
        // or size is set.
        this(null);
    }

    public MyBaseButton(TextureRegion region) {
        super(region);
        setTouchable(Touchable.enabled);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!active) {
                    // Returning false means this listener gets neither drag nor up for this touch.
                    return false;
                }
                // Parents' listeners do not see a touch the button takes.
                event.setBubbles(false);
                // If onTouchDown returns false, the drag and up of this touch are not delivered.
                return onTouchDown(event, x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                onTouchMove(event, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // active is checked only on touch down, so a touch begun while active still ends
                // in a click.
                if (onTouchUp(event, x, y)) {
                    // The sound plays before onClick runs.
                    if (soundID >= 0 && soundPlayer != null) {
                        soundPlayer.click(MyBaseButton.this, soundID);
                    }
                    onClick();
                }
            }
        });
    }

    public MyBaseButton setClicker(Clicker clicker, int tag) {
        this.clicker = clicker;
        this.tag = tag;
        return this;
    }

    public MyBaseButton setSoundID(int soundID) {
        this.soundID = soundID;
        return this;
    }

    public int getSoundID() {
        return soundID;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** @return whether this touch goes on (gets the move and up). */
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        return true;
    }

    protected void onTouchMove(InputEvent event, float x, float y) {
    }

    /** @return whether the touch is a tap: it ends on the button. */
    protected boolean onTouchUp(InputEvent event, float x, float y) {
        // x and y are local and anchor-based; hit turns them into the box's frame. Passing true
        // makes a disabled button fail the test.
        return hit(x, y, true) != null;
    }

    public void onClick() {
        if (clicker != null) {
            clicker.click(this, tag);
        }
    }
}
