package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.PauseUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.test.GameHarness;

import org.junit.Test;

import java.util.function.Consumer;

import static org.junit.Assert.*;

/** Kung fu level 3 (cs/lvK1.csv: four kfFighter) played through the stage's touch listener and the panels. */
public class KongFuLevelTest {
    GameHarness h;
    ScreenKongFu s;
    /**
     * The screen's playground, whose pause flag, state, enemies and counters the checks read.
     */
    PlaygroundKongfu pg;
    Settings st;

    /**
     * Seeds the saved settings, waits for the menu, starts level 3 and steps one frame so the
     * harness holds the kung fu screen.
     */
    void start(Consumer<Settings> saved) {
        h = new GameHarness(saved);
        h.waitFor(MainMenuScreen.class);
        st = PlatformDC.get().getSettings();
        Levels.startLevel(3);
        h.step(1, 1 / 30f);
        s = (ScreenKongFu) h.screen();
        pg = s.getPg();
    }

    void step(int frames) {
        // Frames of 0.05 s: 20 frames make one second.
        h.step(frames, 0.05f);
    }

    /** A finger down at stage (x, y), moved to (x2, y2) and lifted (stage and screen are 800 x 480). */
    void touch(int x, int y, int x2, int y2) {
        // Screen y runs down from the top of a 480-high screen. touch(x, y, x, y) is a tap;
        // different points make a swipe.
        Gdx.input.getInputProcessor().touchDown(x, 480 - y, 0, 0);
        Gdx.input.getInputProcessor().touchDragged(x2, 480 - y2, 0);
        Gdx.input.getInputProcessor().touchUp(x2, 480 - y2, 0, 0);
    }

    <T> T panel(Class<T> type) {
        // Only the UI stage's top-level actors are searched; panels are added there directly.
        for (Actor a : s.getUi_stage().getActors()) if (type.isInstance(a)) return type.cast(a);
        return null;
    }

    /** The actor drawing that region on the HUD stage, or null. */
    static Actor region(Actor a, String name) {
        if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                && ((TextureAtlas.AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name.equals(name)) return a;
        // Depth-first. The matching child is searched twice: once to test it and once to return
        // the result.
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) if (region(c, name) != null) return region(c, name);
        return null;
    }

    void tap(String name) {
        h.tap(region(s.getUi_stage().getRoot(), name));
        // One frame so the tap takes effect before the next check.
        step(1);
    }

    void untilStarted() {
        // Up to 200 frames (10 s) while the warning shows; the game must be unpaused after it.
        for (int i = 0; i < 200 && panel(WarningLayer.class) != null; i++) step(1);
        assertFalse(pg.paused);
    }

    @Test
    public void firstPlayTutorialThenPunchesOnEachSideClearTheLevelAndSaveStars() {
        start(x -> x.tryFirstOpen(true));
        long coins = st.getCoin();
        // the first kung fu play teaches tap left, tap right, swipe up, swipe down; the game waits
        assertNotNull(panel(TutorialLayer.class));
        h.back();
        step(1);
        assertNull("the back key does nothing during a tutorial", panel(PauseUI.class));
        // Tap left, tap right, swipe up (stage y 100 to 300), swipe down, with 30 frames (1.5 s)
        // between them.
        touch(200, 240, 200, 240);
        step(30);
        touch(600, 240, 600, 240);
        step(30);
        touch(300, 100, 300, 300);
        step(30);
        // After three of the four gestures the tutorial still holds the game.
        assertTrue(pg.paused);
        touch(500, 300, 500, 100);
        step(30);
        assertNull(panel(TutorialLayer.class));
        WarningLayer briefing = panel(WarningLayer.class);
        assertNotNull(region(briefing, "starX")); // the mission is not complete yet
        assertNotNull(region(briefing, "starO")); // nor has the player revived
        untilStarted();
        h.back();
        step(1);
        assertNotNull(panel(PauseUI.class));
        assertTrue(pg.paused);
        h.back();
        step(10);
        assertNull(panel(PauseUI.class));
        assertFalse(pg.paused);

        // Up to 40 frames (2 s) for the first enemy to be born.
        for (int i = 0; i < 40 && pg.enemies.size == 0; i++) step(1);
        EnemyBehavior first = pg.enemies.first(); // lvK1's first order: kfFighter born at x -60
        assertEquals("kfFighter", first.getCharacterData().id());
        assertEquals(-60, first.getActor().getX(), 10);

        // Up to 1200 frames (60 s). Tracks the enemy nearest the centre x of 400. When it is
        // within 130 px, taps its half of the screen every fourth frame (0.2 s).
        for (int i = 0; i < 1200 && panel(GameOverUI.class) == null; i++) {
            step(1);
            EnemyBehavior near = null;
            for (EnemyBehavior e : pg.enemies)
                if (near == null || Math.abs(e.getActor().getX() - 400) < Math.abs(near.getActor().getX() - 400)) near = e;
            if (near != null && Math.abs(near.getActor().getX() - 400) < 130 && i % 4 == 0) {
                int x = near.getActor().getX() < 400 ? 300 : 500; // a tap on the enemy's half of the screen
                touch(x, 240, x, 240);
            }
        }
        assertEquals(PlaygroundKongfu.GAME_STATE_WIN, pg.state);
        assertEquals(4, pg.es.getKilled());
        assertTrue(first.health.getHp() <= 0);
        step(60); // the panel shows 1.2 s later
        GameOverUI over = panel(GameOverUI.class);
        assertNotNull(region(over, "successTitle"));
        // Each row at x 220 lowers y by 42 before the check, so rows sit at 238, 196 and 154.
        float y = 280; // one star evaluation a row, 42 apart (lvK1's three evaluators)
        for (Actor a : over.getChildren()) if (a.getX() == 220) assertEquals(y -= 42, a.getY(), 0.01f);
        // Ending on 154 proves exactly three rows were found.
        assertEquals(154, y, 0.01f);
        int stars = pg.starEvaluateData.calculateStars();
        assertTrue(stars > 0);
        assertEquals(stars, st.getLvStar(3));
        assertEquals(5, st.getLockedLv()); // level 4 opens
        assertTrue(st.getCoin() > coins); // coins of the kills
    }

    @Test
    public void pauseStopsTheFightAndALostPlayerGetsReviveThenFailure() {
        start(x -> {
            x.tryFirstOpen(true);
            x.tryShowTutorial(Levels.KONGFU);
            // 1000 coins pay for exactly one revive and leave 0, as checked after it.
            x.setCoin(1000);
        });
        untilStarted();
        tap("pause");
        assertNotNull(panel(PauseUI.class));
        step(60);
        // 60 frames = 3 s paused.
        assertEquals(0, pg.enemies.size); // the first order (1 s) waits while paused
        tap("btnResume");
        step(10);
        assertNull(panel(PauseUI.class));
        assertFalse(pg.paused);
        h.back(); // after the resume button the back key pauses again
        step(1);
        assertNotNull(panel(PauseUI.class));
        h.back();
        step(10);
        assertFalse(pg.paused);

        // the player stands still: fighters beat him
        for (int i = 0; i < 1000 && panel(ReviveUI.class) == null; i++) step(1);
        assertNotNull(panel(ReviveUI.class));
        assertFalse(pg.playerBehavior.health.isAlive());
        step(20); // the panel scales in
        tap("c1000");
        assertTrue(pg.playerBehavior.health.isAlive());
        assertEquals(PlaygroundKongfu.GAME_STATE_RUNNING, pg.state);
        assertEquals(0, st.getCoin());

        for (int i = 0; i < 1000 && panel(ReviveUI.class) == null; i++) step(1);
        step(20);
        tap("btnX");
        step(30);
        assertNotNull(region(panel(GameOverUI.class), "failedTitle"));
        assertEquals(0, st.getLvStar(3));
        // Level 3 lost: the locked level stays at 2.
        assertEquals(2, st.getLockedLv());
    }
}
