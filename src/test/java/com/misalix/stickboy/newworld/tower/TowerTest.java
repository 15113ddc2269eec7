/*
 * Drives tower levels from the main menu through the harness; start dismisses any tutorial and the
 * warning by tapping their last child, then asserts the game runs. One test keeps a finger dragged
 * onto the first enemy's hitbox each frame, records enemy ids in order of appearance against the
 * rows of cs/lvT1.csv, and checks the win, kills, star rows, unlock, coins and that stars were
 * flushed. The other restarts level 7 from the pause panel, lets the enemies break the tower,
 * revives for 1000 coins, falls again, declines and returns to the level screen.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.PauseUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.test.GameHarness;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.*;

public class TowerTest {
    GameHarness h;
    /**
     * Replaced after a retry, since restarting builds a new PlaygroundTower.
     */
    PlaygroundTower pg;

    /** Starts tower level glv from the menu as the level map does, runs until the level has begun. */
    void start(int glv, Consumer<Settings> saved) {
        h = new GameHarness(saved);
        h.waitFor(MainMenuScreen.class);
        Levels.startLevel(glv);
        h.step(5, 0.1f);
        pg = ((ScreenTower) h.screen()).tower;
        TutorialLayer tutorial = ui(TutorialLayer.class, null);
        // peek() is the last child, the one drawn on top.
        if (tutorial != null) h.tap(tutorial.getChildren().peek()); // its background button ends it
        h.step(5, 0.1f);
        // The game stays paused while the warning shows.
        assertTrue(pg.isPaused());
        h.tap(ui(WarningLayer.class, null).getChildren().peek()); // a tap skips the warning
        h.step(20, 0.1f);
        assertNull(ui(WarningLayer.class, null));
        assertFalse(pg.isPaused());
    }

    /** Every actor of that type on the UI stage (drawing that region when one is named). */
    <T extends Actor> Array<T> uiAll(Class<T> type, String region) {
        // Stack-based walk: pop() takes the last-pushed actor, so later children are visited
        // first, and ui() returns the first match in that order.
        Array<T> found = new Array<T>();
        Array<Actor> all = new Array<Actor>();
        all.add(((StickScreen) h.screen()).getUi_stage().getRoot());
        while (all.size > 0) {
            Actor a = all.pop();
            if (type.isInstance(a) && (region == null || a instanceof ScalableAnchorActor
                    && ((ScalableAnchorActor) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                    && ((TextureAtlas.AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name.equals(region)))
                found.add(type.cast(a));
            if (a instanceof Group) all.addAll(((Group) a).getChildren());
        }
        return found;
    }

    <T extends Actor> T ui(Class<T> type, String region) {
        Array<T> found = uiAll(type, region);
        return found.size == 0 ? null : found.first();
    }

    void stepUntil(Class<? extends Actor> panel, int frames, float delta) {
        for (int i = 0; i < frames && ui(panel, null) == null; i++) h.step(1, delta);
        assertNotNull(panel.getSimpleName(), ui(panel, null));
    }

    @Test
    public void theLevelFileSendsEnemiesThePlayersShotsKillThemAndTheWinSavesStars() {
        start(1, s -> s.tryFirstOpen(true));
        Settings settings = PlatformDC.get().getSettings();
        long coins = settings.getCoin();

        h.tap(ui(ScalableAnchorActor.class, "pause")); // the pause button opens the pause panel
        h.step(10, 0.1f);
        assertTrue(pg.isPaused());
        assertNotNull(ui(PauseUI.class, null));
        h.tap(ui(ScalableAnchorActor.class, "btnResume"));
        h.step(5, 0.1f);
        assertFalse(pg.isPaused());
        assertNull(ui(PauseUI.class, null));

        // a finger held on the playfield, dragged onto the first enemy each frame
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown(600, 200, 0, 0);
        List<String> appeared = new ArrayList<String>();
        Array<ComponentActor> before = new Array<ComponentActor>();
        int hurt = 0;
        for (int i = 0; i < 1500 && ui(GameOverUI.class, null) == null; i++) {
            for (ComponentActor e : pg.enemies) {
                EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
                // contains(e, true) compares by identity, so an enemy counts as new only on the
                // first frame it is in the list.
                if (!before.contains(e, true)) appeared.add(eb.getCharacterData().id());
                // Counts frames spent below full health, not distinct enemies.
                if (eb.getHealth().getHp() < eb.getHealth().getMax()) hurt++;
            }
            before.clear();
            before.addAll(pg.enemies);
            if (pg.enemies.size > 0) {
                ComponentActor e = pg.enemies.first();
                HitBoxComponent b = e.getComponentByType(HitBoxComponent.class);
                // The hitbox centre in stage coordinates, flipped for the screen; for an enemy at
                // (500, 100) with offX 10, width 40, offY 0, height 60 the drag goes to (530,
                // 350).
                in.touchDragged((int) (e.getX() + b.offX + b.width / 2), (int) (480 - e.getY() - b.offY - b.height / 2), 0);
            }
            h.step(1, 1 / 30f);
        }
        // Lifts the pointer pressed at the start of the loop.
        in.touchUp(0, 0, 0, 0);

        List<String> ordered = new ArrayList<String>();
        for (EnemyOrderItem item : Helper.loadCSV(EnemyOrderItem.class, "cs/lvT1.csv")) ordered.add(item.getCharacterName());
        // subList(1, ...) drops the player row; the rest must match the appearance order exactly,
        // so a duplicate or reordered spawn fails.
        assertEquals(ordered.subList(1, ordered.size()), appeared); // row 0 is the player
        assertTrue(hurt > 0);
        assertTrue(pg.isPlayerWin());
        assertEquals(appeared.size(), pg.es.getKilled());

        h.step(60, 0.1f); // the panel builds after 1.2 s, then scales in and plays its stars
        assertNotNull(ui(ScalableAnchorActor.class, "successTitle"));
        int stars = settings.getLvStar(1);
        assertTrue(stars > 0);
        Array<ScalableAnchorActor> checks = uiAll(ScalableAnchorActor.class, "check"); // one per star, each on its row
        assertEquals(stars, checks.size);
        // Absolute difference, since the stack walk may return rows bottom-up.
        for (int i = 1; i < checks.size; i++) assertEquals(42, Math.abs(checks.get(i).getY() - checks.get(i - 1).getY()), 0.01f);
        assertEquals(3, settings.getLockedLv()); // level 2 unlocked
        assertTrue(settings.getCoin() > coins + appeared.size());
        // A fresh Settings over the stored preferences must already hold the stars.
        assertEquals(stars, new Settings().init(Gdx.app.getPreferences("stickboy")).getLvStar(1)); // flushed
    }

    @Test
    public void theTowerFallsRevivesForCoinsFallsAgainAndTheGameIsOver() {
        start(7, s -> {
            s.tryFirstOpen(true);
            s.tryShowTutorial(Levels.TOWER);
            s.setCoin(1500);
            s.setGuideShopping(); // no shop guide over the game-over panel
        });
        Settings settings = PlatformDC.get().getSettings();
        h.tap(ui(ScalableAnchorActor.class, "pause"));
        h.step(10, 0.1f);
        // btnRetry restarts the level; 60 frames of 0.1 s cover the warning's 4 s.
        h.tap(ui(ScalableAnchorActor.class, "btnRetry")); // the pause panel restarts the level
        h.step(60, 0.1f); // the warning leaves by itself after 4 s
        assertNotSame(pg, ((ScreenTower) h.screen()).tower);
        pg = ((ScreenTower) h.screen()).tower;
        assertFalse(pg.isPaused());
        PlayerBehavior player = pg.getPlayer();

        // Up to 90 s of game time.
        stepUntil(ReviveUI.class, 900, 0.1f); // nobody shoots: the enemies break the tower
        assertFalse(player.health.isAlive());
        assertTrue(pg.isEnemyWin());
        h.step(10, 0.1f);
        h.tap(ui(ScalableAnchorActor.class, "c1000"));
        // The revive costs 1000 of the 1500 preset coins.
        assertEquals(500, settings.getCoin());
        assertEquals(player.health.getMax(), player.health.getHp());
        assertNull(ui(ReviveUI.class, null));
        h.step(5, 0.1f);
        assertFalse(pg.isPaused());
        assertFalse(pg.isEnemyWin());

        stepUntil(ReviveUI.class, 900, 0.1f);
        h.step(10, 0.1f);
        h.tap(ui(ScalableAnchorActor.class, "btnX"));
        h.step(40, 0.1f);
        assertNotNull(ui(ScalableAnchorActor.class, "failedTitle"));
        assertEquals(0, settings.getLvStar(7));
        // Losing level 7 leaves the unlocked level at 2.
        assertEquals(2, settings.getLockedLv());

        h.tap(ui(ScalableAnchorActor.class, "btnMenu"));
        h.step(1, 0.1f);
        // One frame after btnMenu the harness must show the level screen.
        assertTrue(h.screen() instanceof LevelScreen);
    }
}
