/*
 * Plays the first submarine level end to end through the real input processor and HUD, starting
 * each test from a fresh GameHarness with a preset Settings consumer. find walks the HUD actor
 * tree depth-first, ui starts that walk from the HUD root, touch turns an actor's stage centre
 * into a screen-coordinate touch, and until steps frames until a panel appears. One test skips the
 * tutorial, moves right, fires until the game-over panel and checks stars, the unlocked level and
 * coins reread from preferences. The other pauses and resumes, lets the timer run out, declines
 * the revive and checks the failure panel.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.PauseUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.test.GameHarness;

import org.junit.Test;

import static org.junit.Assert.*;

public class SubmarineLevelTest {
    /**
     * Used both to start the level and to read its stars, so a win here is expected to make
     * getLockedLv() report GLV + 2.
     */
    static final int GLV = 4; // the first SUBMARINE row of Glv.csv

    /** The first actor of that type on the HUD stage, drawing that region when one is named. */
    static <T extends Actor> T ui(ScreenSubmarine s, Class<T> type, String region) {
        return find(s.getUi_stage().getRoot(), type, region);
    }

    /**
     * The actor is tested before its children, so the first match in child order wins. && binds
     * tighter than ||, so a named region needs all three region conditions, while a null region
     * matches on type alone.
     */
    static <T extends Actor> T find(Actor a, Class<T> type, String region) {
        if (type.isInstance(a) && (region == null || a instanceof ScalableAnchorActor
                && ((ScalableAnchorActor) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                && ((TextureAtlas.AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name.equals(region)))
            return type.cast(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
            T t = find(c, type, region);
            if (t != null) return t;
        }
        return null;
    }

    /** A finger down (or up) on the actor's centre, through the input processor as a touch goes. */
    static void touch(Actor a, boolean down) {
        // stageToScreenCoordinates flips y to the screen's top-down axis, which is what touchDown
        // and touchUp expect, so no manual 480 - y is needed.
        Vector2 p = a.getStage().stageToScreenCoordinates(GameHarness.centre(a));
        if (down) Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        else Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
    }

    static ScreenSubmarine start(GameHarness h) {
        h.waitFor(MainMenuScreen.class);
        Levels.startLevel(GLV);
        return h.waitFor(ScreenSubmarine.class);
    }

    /** Steps 0.1 s frames until the HUD stage shows that panel, failing after the given frames. */
    static <T extends Actor> T until(GameHarness h, ScreenSubmarine s, Class<T> panel, int frames) {
        // Stops as soon as the panel shows; with frames = 1 at most one 0.1 s step is allowed
        // before the assertion.
        for (int i = 0; i < frames && ui(s, panel, null) == null; i++) h.step(1, 0.1f);
        assertNotNull(panel.getSimpleName(), ui(s, panel, null));
        return ui(s, panel, null);
    }

    @Test
    public void firstPlayTutorialThenShotsScoreToAWinWithStarsSavedAndTheNextLevelOpen() {
        GameHarness h = new GameHarness(s -> s.tryFirstOpen(true));
        ScreenSubmarine s = start(h);
        PlaygroundSubmarine pg = s.pg;
        // A separate Settings over the same "stickboy" preferences gives the persisted coin count
        // before play, for comparison with the value reread after the win.
        long coins = new Settings().init(Gdx.app.getPreferences("stickboy")).getCoin();
        h.step(2, 0.1f);
        touch(ui(s, MyBaseButton.class, "skip"), true); // the first play's tutorial, skipped
        touch(ui(s, MyBaseButton.class, "skip"), false);
        assertNull(ui(s, TutorialLayer.class, null));
        assertNotNull(ui(s, WarningLayer.class, null));
        // At most 60 frames of 0.1 s, i.e. 6 s.
        for (int i = 0; i < 60 && pg.paused; i++) h.step(1, 0.1f); // the warning's timer starts the game
        assertFalse(pg.paused);

        Actor right = ui(s, ScalableAnchorActor.class, "dirR");
        float x = pg.getPlayer().getX();
        touch(right, true);
        h.step(3, 0.1f);
        touch(right, false);
        // Three 0.1 s frames with dirR held must move the player more than 30 units.
        assertTrue(pg.getPlayer().getX() > x + 30);

        Actor fire = ui(s, ScalableAnchorActor.class, "subFire");
        int enemies = 0;
        for (int i = 0; i < 600 && ui(s, GameOverUI.class, null) == null; i++) {
            // i % 4 == 0 sends a press on frames 0, 4, 8 and releases on the other three, so 600
            // frames give at most 150 presses.
            touch(fire, i % 4 == 0);
            h.step(1, 0.1f);
            // Keeps the peak, because killed enemies leave the list and the count can be back at
            // zero when the loop ends.
            enemies = Math.max(enemies, pg.getEnemies().size);
        }
        assertTrue(enemies > 0);
        assertEquals(1, pg.getPlayer().getColor().a, 0); // the player stays in sight
        assertTrue(pg.current_score >= pg.targetScore());
        GameOverUI over = ui(s, GameOverUI.class, null);
        assertNotNull(over);
        h.step(30, 0.1f);
        assertNotNull(find(over, ScalableAnchorActor.class, "successTitle"));

        // Rereading through a new Settings checks the result was written to preferences, not just
        // held in memory.
        Settings saved = new Settings().init(Gdx.app.getPreferences("stickboy"));
        assertTrue(saved.getLvStar(GLV) >= 1);
        assertEquals(GLV + 2, saved.getLockedLv());
        assertTrue(saved.getCoin() > coins);
    }

    @Test
    public void pauseOpensThePanelAndTheTimeRunningOutOffersAReviveThenTheFailurePanel() {
        // No skip is tapped in this test, so this preset is expected to start the level without
        // the tutorial.
        GameHarness h = new GameHarness(s -> { s.tryFirstOpen(true); s.tryShowTutorial(Levels.SUBMARINE); });
        ScreenSubmarine s = start(h);
        PlaygroundSubmarine pg = s.pg;
        for (int i = 0; i < 60 && pg.paused; i++) h.step(1, 0.1f);
        assertFalse(pg.paused);

        touch(ui(s, MyBaseButton.class, "pause"), true);
        touch(ui(s, MyBaseButton.class, "pause"), false);
        PauseUI pause = ui(s, PauseUI.class, null);
        assertNotNull(pause);
        h.step(10, 0.1f);
        assertTrue(pg.paused);
        float left = pg.timer.getLeftPercent();
        touch(find(pause, MyBaseButton.class, "btnResume"), true);
        touch(find(pause, MyBaseButton.class, "btnResume"), false);
        h.step(10, 0.1f);
        assertFalse(pg.paused);
        // Ten 0.1 s frames after resuming must consume time.
        assertTrue(pg.timer.getLeftPercent() < left);

        ReviveUI revive = until(h, s, ReviveUI.class, 700); // no shots: the time runs out
        assertEquals(0, pg.current_score);
        h.step(5, 0.1f);
        touch(find(revive, MyBaseButton.class, "btnX"), true);
        touch(find(revive, MyBaseButton.class, "btnX"), false);
        // btnX must bring the game-over panel within a single frame.
        GameOverUI over = until(h, s, GameOverUI.class, 1);
        h.step(30, 0.1f);
        assertNotNull(find(over, ScalableAnchorActor.class, "failedTitle"));
        assertEquals(0, new Settings().init(Gdx.app.getPreferences("stickboy")).getLvStar(GLV));
    }
}
