package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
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

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

public class RobotLevelTest {
    GameHarness h;
    ScreenRobot s;

    /** Glv row 5 (ROBOT, llv 1) started as the level map starts it; returns once the level runs. */
    PlaygroundRobot start(java.util.function.Consumer<Settings> saved) {
        // Seeded before the harness starts, so each run draws the same MathUtils.random sequence.
        MathUtils.random.setSeed(15);
        h = new GameHarness(saved);
        h.waitFor(MainMenuScreen.class);
        Levels.startLevel(5);
        s = h.waitFor(ScreenRobot.class);
        // Two frames after the screen appears, before the playground is handed back.
        h.step(2, 1 / 30f);
        return s.pg;
    }

    /** The actor drawing that region on the HUD stage (panels, buttons), or null. */
    ScalableAnchorActor ui(String region) {
        return ui(s.getUi_stage().getRoot(), region);
    }

    static ScalableAnchorActor ui(Actor a, String region) {
        if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                && ((TextureAtlas.AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name.equals(region))
            return (ScalableAnchorActor) a;
        // Depth-first; the matching child is searched twice, once to test and once to return.
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) if (ui(c, region) != null) return ui(c, region);
        return null;
    }

    <T> T hud(Class<T> type) {
        // Top-level HUD actors only; panels sit there directly.
        for (Actor a : s.getUi_stage().getActors()) if (type.isInstance(a)) return type.cast(a);
        return null;
    }

    /** Steps frames of delta until done, failing after that many; bullets need short frames. */
    void stepUntil(BooleanSupplier done, int frames, float delta) {
        // Checks before each frame and stops as soon as done holds; the final assert fails the
        // test on timeout.
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) h.step(1, delta);
        assertTrue(done.getAsBoolean());
    }

    /** A finger pressed near the player and dragged back and down: ControlFire's slingshot aims up over the shield. */
    static void fire() {
        InputProcessor p = Gdx.input.getInputProcessor();
        // Screen coordinates: the finger moves 100 px left and, since screen y runs down, 20 px
        // down.
        p.touchDown(300, 240, 0, 0);
        p.touchDragged(200, 260, 0);
        p.touchUp(200, 260, 0, 0);
    }

    @Test
    public void aFirstPlayRunsFromTheTutorialToAWinWithStarsSaved() {
        PlaygroundRobot pg = start(st -> {
            st.tryFirstOpen(true);
            st.addBuf(1, 1); // one ice
        });
        RobotBehavior robot = pg.robot;
        assertEquals(900, robot.getActor().getX(), 10); // lvR1: the boss born at 900
        assertEquals(300, robot.health.getMax()); // robotBoss1's hp

        h.tap(ui("skip")); // the tutorial of a first robot play
        assertNull(hud(TutorialLayer.class));
        assertNotNull(hud(WarningLayer.class));
        h.step(20, 0.1f);
        assertTrue(pg.paused); // nothing moves before the warning goes
        stepUntil(() -> !pg.paused, 100, 0.1f);

        h.tap(ui("pause"));
        assertNotNull(hud(PauseUI.class));
        assertTrue(pg.paused);
        h.step(10, 0.1f); // the panel scales in
        h.tap(ui("btnResume"));
        stepUntil(() -> !pg.paused && hud(PauseUI.class) == null, 10, 0.1f);

        InputProcessor p = Gdx.input.getInputProcessor(); // hold the back button: ControlMove
        float x = pg.player.getActor().getX();
        // Pointer 1 at screen (690, 430), stage y 50. Held 5 frames of 0.1 s, it moves the player
        // 60 px: 120 px per second.
        p.touchDown(690, 430, 1, 0);
        h.step(5, 0.1f);
        p.touchUp(690, 430, 1, 0);
        assertEquals(x - 60, pg.player.getActor().getX(), 1);

        h.tap(ui("bufIce")); // the robot stands frozen for the ice's 8 s
        h.step(2, 0.1f);
        float rx = robot.getActor().getX();
        // 2 + 60 frames = 6.2 s, inside the ice's 8 s, so the robot must not move at all.
        h.step(60, 0.1f);
        assertEquals(rx, robot.getActor().getX(), 0);
        // Within 3 s more (about 9.2 s in all) the robot moves again, so the ice wears off.
        stepUntil(() -> robot.getActor().getX() < rx, 30, 0.1f);

        fire();
        stepUntil(() -> robot.health.getHp() < 300, 30, 1 / 30f);
        // Up to 1200 frames of 1/30 s (40 s), firing every 6th frame (0.2 s).
        for (int i = 0; i < 1200 && hud(GameOverUI.class) == null; i++) {
            if (i % 6 == 0) fire();
            h.step(1, 1 / 30f);
        }
        assertFalse(robot.health.isAlive());
        h.step(30, 0.1f);
        assertNotNull(ui("successTitle"));
        Settings st = PlatformDC.get().getSettings();
        int stars = st.getLvStar(5);
        assertTrue(stars > 0);
        assertEquals(500 + stars * 100, st.getCoin());
        assertEquals(7, st.getLockedLv()); // level 6 opens
    }

    @Test
    public void runningOutOfTimeOffersARevive_thenTheGameIsLost() {
        PlaygroundRobot pg = start(st -> {
            st.tryFirstOpen(true);
            st.tryShowTutorial(Levels.ROBOT);
            st.addCoin(1000);
        });
        stepUntil(() -> !pg.paused, 100, 0.1f);
        // the time runs out well before its 60 s: each hit of the robot costs 15 s
        stepUntil(() -> hud(ReviveUI.class) != null, 400, 0.1f);
        assertTrue(pg.gameover);
        h.step(10, 0.1f);
        h.tap(ui("c1000")); // revive for coins
        assertNull(hud(ReviveUI.class));
        assertFalse(pg.gameover);
        // The revive refills the timer.
        assertEquals(1f, pg.timer.getLeftPercent(), 0.01f);
        assertEquals(500, PlatformDC.get().getSettings().getCoin());

        // Up to 700 frames (70 s), longer than the full 60 s timer.
        stepUntil(() -> hud(ReviveUI.class) != null, 700, 0.1f);
        h.step(10, 0.1f);
        h.tap(ui("btnX"));
        stepUntil(() -> ui("failedTitle") != null, 30, 0.1f);
        Settings st = PlatformDC.get().getSettings();
        assertEquals(0, st.getLvStar(5));
        // A lost level must not open level 6.
        assertTrue(st.getLockedLv() < 7);
    }
}
