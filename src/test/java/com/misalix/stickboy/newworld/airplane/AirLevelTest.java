package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.PauseUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.test.GameHarness;

import org.junit.Test;

import static org.junit.Assert.*;

/** Airplane level 2 (cs/lvA1.csv) played through the HUD's scroll bar, fire button and panels. */
public class AirLevelTest {
    GameHarness h;
    ScreenAir s;
    PlaygroundAir pg;
    /**
     * 30 steps make one second.
     */
    final float dt = 1 / 30f;

    void start() {
        h = new GameHarness(st -> st.tryFirstOpen(true));
        h.waitFor(MainMenuScreen.class);
        // The level screen appears on the next step.
        Levels.startLevel(2);
        h.step(1, dt);
        s = (ScreenAir) h.screen();
        pg = s.getPg();
        // the first play's tutorial and then the star warning run by themselves, then the game starts
        for (int i = 0; i < 600 && s.getUi_stage().getRoot().getChildren().size > 2; i++) h.step(1, dt);
        assertEquals(2, s.getUi_stage().getRoot().getChildren().size); // HUD and buff row
    }

    <T> T panel(Class<T> type) {
        for (Actor a : s.getUi_stage().getRoot().getChildren()) if (type.isInstance(a)) return type.cast(a);
        return null;
    }

    Vector2 centre(Actor a) {
        // The input processor takes screen coordinates, with y running down.
        return a.getStage().stageToScreenCoordinates(GameHarness.centre(a));
    }

    InputProcessor touch() {
        return Gdx.input.getInputProcessor();
    }

    /** The living enemy nearest the base (right side), or null. */
    ComponentActor target() {
        ComponentActor t = null;
        for (Actor a : pg.enemy_layer.getChildren()) {
            EnemyBehavior eb = ((ComponentActor) a).getComponentByType(EnemyBehavior.class);
            // x > 0 skips enemies not yet on the field; the largest x is nearest the base.
            if (eb != null && eb.health.isAlive() && a.getX() > 0 && (t == null || a.getX() > t.getX())) t = (ComponentActor) a;
        }
        return t;
    }

    @Test
    public void missilesAimedAlongThePathLineClearTheLevelAndSaveItsStars() {
        start();
        long coins = PlatformDC.get().getSettings().getCoin();
        // Waits up to 2 s for the first enemy.
        for (int i = 0; i < 60 && target() == null; i++) h.step(1, dt);
        ComponentActor first = target(); // the first order after the player: eAirAssault at 150, 480
        assertEquals("eAirAssault", first.getComponentByType(EnemyBehavior.class).getCharacterData().id());
        assertEquals(150, first.getX(), 0.1f);
        assertTrue(first.getY() > 400);

        // drag the scroll bar's handle to the top: the craft climbs to y 395
        Actor handle = s.ui.getChildren().get(4), fire = s.ui.getChildren().get(5);
        Vector2 p = centre(handle), f = centre(fire);
        // The handle is touched with pointer 1 and fire with pointer 0, so the two touches stay
        // apart.
        touch().touchDown((int) p.x, (int) p.y, 1, 0);
        // Screen y 0 is the top, so the handle is dragged as far up as it goes.
        touch().touchDragged((int) p.x, 0, 1);
        touch().touchUp((int) p.x, 0, 1, 0);
        h.step(30, dt);
        assertEquals(395, pg.playerBehavior.getActor().getY(), 1);

        // hold fire while the dotted path lengthens; let go when it crosses the target's centre
        for (int i = 0; i < 200 && pg.getState() == PlaygroundAir.State.Running; i++) {
            ComponentActor t = target();
            if (t == null) {
                h.step(5, dt);
                continue;
            }
            HitBoxComponent box = t.getComponentByType(HitBoxComponent.class);
            // The centre of the target's hit box, in the playground's coordinates.
            float cx = t.getX() + box.offX + box.width / 2, cy = t.getY() + box.offY + box.height / 2;
            // The launch point lies 38 left of the craft, at its height.
            float x0 = pg.playerBehavior.getActor().getX() - 38, y0 = pg.playerBehavior.getActor().getY();
            touch().touchDown((int) f.x, (int) f.y, 0, 0);
            int k = 0;
            do {
                h.step(1, dt);
                assertTrue(pg.pathLine.isVisible());
            } while (++k < 90 && x0 - 300 * Math.sqrt(2 * (y0 - cy) / -pg.pathLine.ay) > cx);
            touch().touchUp((int) f.x, (int) f.y, 0, 0);
            assertFalse(pg.pathLine.isVisible());
            h.step(16, dt); // the launcher reloads in 0.5 s
        }
        assertTrue(pg.enemyStatistics.getKilled() > 0);
        assertEquals(PlaygroundAir.State.Win, pg.getState());
        assertEquals(7, pg.collector.count); // every ordered enemy left the field, killed or through

        h.step(90, dt); // the panel comes 1 s after the win, built 1.2 s later
        GameOverUI over = panel(GameOverUI.class);
        assertNotNull(over);
        assertNotNull(over.findActor("btnNext")); // success
        int stars = pg.starEvaluateData.calculateStars();
        // complete, no revive, and no hurt when no enemy got through (bullets on the craft don't count)
        assertEquals(pg.enemyStatistics.getKilled() == 7 ? 3 : 2, stars);
        h.step(60, dt);
        Settings settings = PlatformDC.get().getSettings();
        // At least 100 coins per star plus one per kill.
        assertTrue(settings.getCoin() >= coins + 100 * stars + pg.enemyStatistics.getKilled());
        // Read back from the store, which proves the result was saved.
        Settings saved = new Settings().init(Gdx.app.getPreferences("stickboy"));
        assertEquals(stars, saved.getLvStar(2));
        assertEquals(4, saved.getLockedLv()); // level 3 is open
    }

    @Test
    public void withoutFireTheBaseFallsThenReviveAndGameOverShow() {
        start();
        h.step(120, dt);

        // the pause button opens PauseUI and stops the playground; resume goes on
        h.tap(s.ui.getChildren().get(2));
        h.step(20, dt);
        PauseUI pause = panel(PauseUI.class);
        assertNotNull(pause);
        ComponentActor e = target();
        float x = e.getX(), y = e.getY();
        h.step(30, dt);
        // While paused, the enemy does not move for 1 s.
        assertEquals(x, e.getX(), 0);
        assertEquals(y, e.getY(), 0);
        MyBaseButton resume = null;
        for (Actor a : pause.getChildren())
            if (a instanceof MyBaseButton && (resume == null || a.getX() > resume.getX())) resume = (MyBaseButton) a;
        h.tap(resume);
        h.step(20, dt);
        assertNull(panel(PauseUI.class));
        assertTrue(e.getX() != x || e.getY() != y);

        // enemies walk through to the base until it falls
        for (int i = 0; i < 1500 && panel(ReviveUI.class) == null; i++) h.step(1, dt);
        assertEquals(PlaygroundAir.State.Lose, pg.getState());
        assertFalse(pg.baseHealth.isAlive());
        h.step(20, dt);
        ReviveUI revive = panel(ReviveUI.class);
        h.tap(revive.getChildren().get(4)); // skip the revive
        h.step(60, dt);
        GameOverUI over = panel(GameOverUI.class);
        assertNotNull(over);
        assertNull(over.findActor("btnNext")); // failure
        assertEquals(0, PlatformDC.get().getSettings().getLvStar(2));
        // A lost level unlocks nothing past level 3.
        assertTrue(PlatformDC.get().getSettings().getLockedLv() < 4);
    }
}
