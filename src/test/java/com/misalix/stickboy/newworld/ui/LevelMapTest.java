/*
 * Checks the level map: where it opens, which pictures each level draws, drag and snap behaviour,
 * coin boxes, leaving for the menu or the shop, and that tapping an open level starts the matching
 * game screen. toMap builds a player who cleared levels 1 to 6 and taps play. tap sends a
 * touchDown and touchUp at an actor's origin through the installed input processor, so the touch
 * is hit-tested by the real stage. level picks a level group from the map layer by 1-based number,
 * and regions lists the atlas region names it draws. EndlessAndRateTest reuses tap.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.ShopScreen;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.boxing.FooScreen;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.tower.ScreenTower;
import com.misalix.test.GameHarness;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

public class LevelMapTest {
    /** A player who cleared levels 1-6 (so 1-7 are open), with 3 stars on level 1, taps play. */
    static GameHarness toMap() {
        GameHarness h = new GameHarness(s -> { s.tryFirstOpen(true); s.finish(6); s.updateLvStar(1, 3); s.flush(); });
        h.waitFor(MainMenuScreen.class);
        h.step(30, 1 / 30f);
        h.tap(h.find(MyBaseButton.class, "play"));
        h.step(1, 1 / 30f);
        return h;
    }

    /** A tap at the actor's origin (a level's centre). */
    static void tap(Actor a) {
        // The local origin goes to stage coordinates and then to screen coordinates, where libGDX
        // flips y so that it grows downward, as the input processor expects.
        Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2()));
        // Pointer 0 and button 0 stand for a single left click or finger.
        Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
    }

    static Group level(GameHarness h, int glv) {
        // Layer children are in level order, so level 1 is child 0; a number past the child count
        // makes Array.get throw.
        return (Group) ((LevelScreen) h.screen()).layer.getChildren().get(glv - 1);
    }

    /** The atlas regions a level's pictures draw, in order. */
    static String regions(Group g) {
        StringBuilder b = new StringBuilder();
        // Skips actors without an atlas region and joins the names with single spaces, for example
        // "lvIconOT lvStar3".
        for (Actor a : g.getChildren())
            if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() instanceof AtlasRegion)
                b.append(b.length() > 0 ? " " : "").append(((AtlasRegion) ((ScalableAnchorActor) a).getTextureRegion()).name);
        return b.toString();
    }

    @Test
    public void theMapOpensAtTheLastOpenLevelShowsLocksAndStarsDragsAndSnapsOpensCoinBoxesAndGoesBack() {
        GameHarness h = toMap();
        MapLayer4 map = ((LevelScreen) h.screen()).layer;
        // The asserted positions fit 140 px per level, with level n centred at x = -140·(n−1):
        // level 7 at -840 and level 5 at -560.
        assertEquals(-840, map.getX(), 0); // level 7 centred
        assertEquals("lvIconOT lvStar3", regions(level(h, 1)));
        assertEquals("lvIconOT lvStar0", regions(level(h, 7)));
        assertEquals("lvIconXA", regions(level(h, 8))); // locked: dark, no stars
        assertEquals("lvIconXS xbx1", regions(level(h, 10))); // and a closed coin box

        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown(400, 240, 0, 0);
        // Fifteen 20 px moves carry the finger from 400 to 700, 300 px in all, and the map follows
        // one to one, from -840 to -540.
        for (int x = 420; x <= 700; x += 20) in.touchDragged(x, 240, 0);
        assertEquals(-540, map.getX(), 0);
        for (int i = 0; i < 30; i++) in.touchDragged(700, 240, 0); // held still: no fling
        in.touchUp(700, 240, 0, 0);
        h.step(30, 1 / 30f);
        // -540 lies between level 5 (-560) and level 4 (-420); the nearer one, level 5, wins the
        // snap.
        assertEquals(-560, map.getX(), 0); // snapped to level 5

        Settings settings = PlatformDC.get().getSettings();
        long coins = settings.getCoin();
        // The first MySimpleButton on the stage is level 5's closed coin box, which the next line
        // confirms.
        MySimpleButton box = h.findAll(MySimpleButton.class).first();
        assertSame(level(h, 5), box.getParent());
        h.tap(box);
        // Opening the box adds 500 coins, records it as open and removes the button.
        assertEquals(coins + 500, settings.getCoin());
        assertTrue(settings.isCoinBoxOpen(5));
        assertNull(box.getParent());
        h.step(40, 1 / 30f); // both coin bursts play

        h.tap(h.find(MyBaseButton.class, "btnBack"));
        h.step(1, 1 / 30f);
        assertTrue(h.screen() instanceof MainMenuScreen);
        h.step(30, 1 / 30f);
        h.tap(h.find(MyBaseButton.class, "play"));
        h.step(1, 1 / 30f);
        // Play reopens the map at the level it was left on, not at the last open level.
        assertEquals(-560, ((LevelScreen) h.screen()).layer.getX(), 0); // back at level 5
        assertNotNull(h.find(ScalableAnchorActor.class, "xbx3")); // its box stays open

        LevelScreen ls = (LevelScreen) h.screen();
        h.tap(h.find(MyBaseButton.class, "btnShop"));
        h.step(1, 1 / 30f);
        // The shop keeps the map as the screen to go back to.
        assertSame(ls, ((ShopScreen) h.screen()).getOldScreen());
    }

    @Test
    public void anOpenLevelOfEachTypeStartsItsScreenALockedOneDoesNotAndBackKeyGoesToTheMenu() throws Exception {
        GameHarness h = toMap();
        Field glv = CommonScreen.class.getDeclaredField("glv");
        glv.setAccessible(true);
        // Indexed by (lv − 1) % 6, so level 7 maps to index 0 (tower), level 2 to 1 (air), and so
        // on up to level 6 at 5.
        Class<?>[] types = {ScreenTower.class, ScreenAir.class, ScreenKongFu.class, ScreenSubmarine.class, ScreenRobot.class, FooScreen.class};
        for (int lv : new int[]{7, 2, 3, 4, 5, 6}) { // 7 is a tower level, centred on the map play opens
            // Level 7 is already centred by toMap; each other level needs a new map centred on it,
            // because the previous pass left a game screen running.
            if (lv < 7) h.game.setScreen(new LevelScreen(h.game).setup(lv)); // as the main menu opens it
            h.step(1, 1 / 30f);
            tap(level(h, lv));
            h.step(1, 1 / 30f);
            assertTrue(h.screen() instanceof TransmitGame);
            // waitFor returns once the expected screen type is running, and reflection then reads
            // its private glv.
            assertEquals(lv, glv.get(h.waitFor(types[(lv - 1) % 6])));
        }

        h.game.setScreen(new LevelScreen(h.game).setup(8));
        h.step(1, 1 / 30f);
        tap(level(h, 8));
        // Thirty frames give a locked level time to react; the screen must still be the map.
        h.step(30, 1 / 30f);
        assertTrue(h.screen() instanceof LevelScreen);
        h.back();
        h.step(2, 1 / 30f);
        assertTrue(h.screen() instanceof MainMenuScreen);
    }
}
