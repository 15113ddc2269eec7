package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;
import com.misalix.test.GameHarness;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Boxing levels played through the game's own input processor, from the menu to the game-over
 * panel.
 */
public class BoxingLevelTest {
    GameHarness h;
    FooScreen s;

    <T> Array<T> ui(Class<T> type, Actor a, Array<T> found) {
        // Depth first, a parent before its children, so every actor of the type in the tree is
        // collected.
        if (type.isInstance(a)) found.add(type.cast(a));
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) ui(type, c, found);
        return found;
    }

    <T> T ui(Class<T> type) {
        Array<T> all = ui(type, s.getUi_stage().getRoot(), new Array<T>());
        // The first match in that depth-first order, or null when the HUD stage holds none.
        return all.size == 0 ? null : all.first();
    }

    /** The HUD / panel actor drawing that region of its atlas, or null. */
    ScalableAnchorActor ui(String region) {
        // Only actors drawing an atlas region can match; a plain TextureRegion has no name to
        // compare.
        for (ScalableAnchorActor a : ui(ScalableAnchorActor.class, s.getUi_stage().getRoot(), new Array<ScalableAnchorActor>()))
            if (a.getTextureRegion() instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion) a.getTextureRegion()).name.equals(region)) return a;
        return null;
    }

    /** Tutorial, then the warning, each dismissed by a touch on the screen's middle, until the fight runs. */
    void enter() {
        h.step(1, 1 / 30f);
        s = (FooScreen) h.screen();
        // Up to 300 frames (10 s). Every 15th frame (i = 14, 29, …) taps (400, 240), the middle of
        // the 800 x 480 screen, to dismiss whichever layer shows.
        for (int i = 0; i < 300 && s.group.getState() != GameState.RUNNING; i++) {
            h.step(1, 1 / 30f);
            if (i % 15 == 14) {
                Gdx.input.getInputProcessor().touchDown(400, 240, 0, 0);
                Gdx.input.getInputProcessor().touchUp(400, 240, 0, 0);
            }
        }
        assertEquals(GameState.RUNNING, s.group.getState());
    }

    /** A finger on the stick ball, dragged 40 px toward the first enemy. */
    void steer() {
        // Unit vector from the player to the first enemy, times 40: an enemy straight to the right
        // gives (40, 0). There must be at least one enemy.
        drag(s.group.enemies.first().hitBody.getPosition().cpy().sub(s.group.player.hitBody.getPosition()).nor().scl(40));
    }

    /** A finger put on the stick ball's middle and dragged by d. */
    void drag(Vector2 d) {
        Actor ball = ui("ballBg");
        Vector2 c = GameHarness.centre(ball);
        InputProcessor input = Gdx.input.getInputProcessor();
        // Lifts pointer 1 before pressing again, so each drag starts a fresh touch instead of
        // continuing the last steer. Pointer 1 keeps clear of the pointer-0 taps. Screen y runs
        // down: stage y 100 becomes screen y 380.
        input.touchUp((int) c.x, 480 - (int) c.y, 1, 0);
        input.touchDown((int) c.x, 480 - (int) c.y, 1, 0);
        input.touchDragged((int) (c.x + d.x), 480 - (int) (c.y + d.y), 1);
    }

    /** Steers at the enemies (as long as there are some) until a panel of that type shows. */
    <T> T fightUntil(Class<T> panel) {
        // Up to 4000 frames (about 133 s), re-aiming every 10 frames (1/3 s) while enemies remain.
        for (int i = 0; i < 4000 && ui(panel) == null; i++) {
            if (i % 10 == 0 && s.group.enemies.size > 0) steer();
            h.step(1, 1 / 30f);
        }
        assertNotNull(ui(panel));
        h.step(45, 1 / 30f); // the panel is built (GameOverUI waits 1.2 s) and scales in
        return ui(panel);
    }

    @Test
    public void theStickWinsTheLevelAndItsStarsAndCoinsAreSaved() {
        h = new GameHarness(st -> {
            st.tryFirstOpen(true);
            st.addBuf(3, 1);
            st.addBuf(4, 1);
        });
        h.waitFor(MainMenuScreen.class);
        Settings settings = PlatformDC.get().getSettings();
        long coin = settings.getCoin();
        Levels.startLevel(6); // the first BOX row of Glv.csv: lvB1, the player with a sword and two enemies
        h.step(10, 1 / 30f);
        s = (FooScreen) h.screen();
        assertNotNull(ui(TutorialLayer.class)); // first boxing play
        enter();
        assertEquals(2, s.group.enemies.size);
        assertEquals(1, s.group.player.weapons.size);
        assertEquals(0, settings.getLvStar(6));
        h.tap(ui("bufShield"));
        h.tap(ui("bufStimulant"));
        h.step(2, 1 / 30f);
        assertEquals(2f, s.group.player.getPowerFactor(), 0);

        // Passes only if the panel shows within the frame limit.
        fightUntil(GameOverUI.class);
        assertEquals(GameState.WINNING, s.group.getState());
        assertEquals(0, s.group.enemies.size);
        assertEquals(2, s.group.es.getKilled());
        assertNotNull(ui("successTitle"));
        int stars = settings.getLvStar(6);
        assertTrue(stars > 0);
        assertEquals(8, settings.getLockedLv()); // level 7 opens
        assertEquals(coin + 2 * 5, settings.getCoin()); // 5 a kill
        h.step(90, 1 / 30f); // the stars fly in
        assertEquals(coin + 2 * 5 + stars * 100, settings.getCoin()); // and 100 a new star
    }

    @Test
    public void aBeatenPlayerIsOfferedARevive_thenTheLevelFails() {
        h = new GameHarness(st -> {
            st.tryFirstOpen(true);
            st.tryShowTutorial(Levels.BOX);
            st.addCoin(1000);
        });
        h.waitFor(MainMenuScreen.class);
        Settings settings = PlatformDC.get().getSettings();
        long coin = settings.getCoin();
        // No frame is stepped here; enter() steps one before it reads the screen.
        Levels.startLevel(12); // lvB2: three enemies, one holding a sword
        enter();
        assertEquals(3, s.group.enemies.size);
        assertEquals(1, s.group.weapons.size);

        StickPlayer p = s.group.player;
        // addHP(1 - hp) leaves exactly 1 HP, so the next hit kills; from 100 HP that is
        // addHP(-99).
        p.health.addHP(1 - p.health.getHp());
        fightUntil(ReviveUI.class);
        assertFalse(p.health.isAlive());
        assertEquals(GameState.REVIVING, s.group.getState());
        // Reviving for coins refills health to the maximum and takes 1000 coins (checked below).
        h.tap(ui("c1000"));
        h.step(5, 1 / 30f);
        assertEquals(GameState.RUNNING, s.group.getState());
        assertEquals(p.health.getMax(), p.health.getHp());
        assertEquals(coin - 1000, settings.getCoin());

        // A second beating; this time the revive is declined.
        p.health.addHP(1 - p.health.getHp());
        fightUntil(ReviveUI.class);
        h.tap(ui("btnX"));
        h.step(60, 1 / 30f);
        assertNotNull(ui(GameOverUI.class));
        assertNotNull(ui("failedTitle"));
        assertEquals(0, settings.getLvStar(12));
        // A failed level must not open the one after it.
        assertTrue(settings.getLockedLv() <= 12);
    }
}
