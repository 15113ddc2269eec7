/*
 * Tests button input without a running stage loop: tap() picks the actor with hit and fires touch
 * events on it directly, then the tests check the clicker, the sound hook and whether the touch
 * reaches the parent.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.test.HeadlessGdx;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ButtonsTest {
    /**
     * One Stage for the whole class, made after the headless backend starts.
     */
    static Stage stage;

    @BeforeClass
    public static void gdx() {
        HeadlessGdx.start();
        stage = new Stage();
    }

    static InputEvent event(InputEvent.Type type, float x, float y) {
        InputEvent e = new InputEvent();
        e.setStage(stage);
        e.setType(type);
        e.setStageX(x);
        e.setStageY(y);
        return e;
    }

    /** A touch as the Stage delivers it: down to the actor hit, up only if the down was taken. */
    static void tap(Group root, float x, float y, float upX, float upY) {
        Actor a = root.hit(x, y, true);
        InputEvent down = event(InputEvent.Type.touchDown, x, y);
        a.fire(down);
        if (down.isHandled()) {
            a.fire(event(InputEvent.Type.touchUp, upX, upY));
        }
    }

    @After
    public void noSound() {
        // soundPlayer is static, so it is cleared after each test to keep it from reaching the
        // next one.
        MyBaseButton.soundPlayer = null;
    }

    @Test
    public void clickerIsCalledOncePerTapWithTheTagAndNotWhenInactive() {
        // Counts clicks, last tag, sounds and last sound id; an array, since a lambda can change
        // its items but not a local variable.
        final int[] clicks = new int[4];
        MyScaleButton b = new MyScaleButton(null);
        b.setSize(40, 20);
        b.setPosition(100, 100);
        b.setClicker((btn, tag) -> {
            clicks[0]++;
            clicks[1] = tag;
        }, 7).setSoundID(4);
        MyBaseButton.soundPlayer = (btn, id) -> {
            clicks[2]++;
            clicks[3] = id;
        };
        Group root = new Group();
        stage.addActor(root);
        root.addActor(b);

        // Down at (110, 105) is inside 100..140 by 100..120 and the up stays inside, so one click
        // with tag 7 and one sound 4; the pressed scale is back to 1.
        tap(root, 110, 105, 111, 104);
        assertEquals(1, clicks[0]);
        assertEquals(7, clicks[1]);
        assertEquals(1, clicks[2]);
        assertEquals(4, clicks[3]);
        assertEquals("pressed scale undone", 1, b.getScaleX(), 0);

        // Released outside, then tapped while inactive: neither adds a click or a sound.
        tap(root, 110, 105, 300, 300); // released off the button
        b.setActive(false);
        tap(root, 110, 105, 110, 105);
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[2]);
    }

    @Test
    public void touchReachesTheParentOnlyFromABubblingButton() {
        final int[] parentDowns = new int[1];
        Group root = new Group();
        stage.addActor(root);
        root.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                parentDowns[0]++;
                return true;
            }
        });
        MySimpleButton b = new MySimpleButton(null);
        b.setSize(40, 20);
        root.addActor(b);
        // (0, 0) hits the button at the group's origin; until bubbling is set, the touch down does
        // not reach root's listener.
        tap(root, 0, 0, 0, 0);
        assertEquals(0, parentDowns[0]);
        b.setBubble(true);
        tap(root, 0, 0, 0, 0);
        assertEquals(1, parentDowns[0]);
    }
}
