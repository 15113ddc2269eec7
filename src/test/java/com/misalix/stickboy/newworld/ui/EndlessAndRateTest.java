/*
 * Drives the game through a test harness to check the endless-mode entry screen and the rate offer
 * after a won level. menu builds a saved player, waits for the main menu and runs a couple of
 * frames. openEndless taps the endless button and casts the new screen, and locks turns each
 * page's lock flag into a short string for assertions. The first test walks the star thresholds,
 * taps on a locked page, one tower endless run and its kept high score. The second shows a win
 * panel twice and checks that the rate layer appears only the first time.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.actor.FontActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.tower.ScreenTower;
import com.misalix.test.GameHarness;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

public class EndlessAndRateTest {
    /** A player with 3 stars on each of levels 1-3 (9 stars), levels up to 7 open, on the menu. */
    static GameHarness menu() {
        // The lambda fills in the saved settings before the game starts, so the menu opens on this
        // player's progress.
        GameHarness h = new GameHarness(s -> {
            s.tryFirstOpen(true);
            s.finish(6);
            for (int lv = 1; lv <= 3; lv++) s.updateLvStar(lv, 3);
            // Stores the current Unix time in seconds under the daily-bonus key.
            s.getPreferences().putLong(DailyBonusLayer.TAG_BONUS_TIME, System.currentTimeMillis() / 1000);
            s.flush();
        });
        h.waitFor(MainMenuScreen.class);
        // Two frames at 30 fps let the menu settle before anything is tapped.
        h.step(2, 1 / 30f);
        return h;
    }

    static EndlessLevelEntry2 openEndless(GameHarness h) {
        h.tap(h.find(MyBaseButton.class, "endless"));
        h.step(2, 1 / 30f);
        // The cast throws ClassCastException if the tap led to any screen other than the endless
        // entry.
        return (EndlessLevelEntry2) h.screen();
    }

    static String locks(EndlessLevelEntry2 e) {
        StringBuilder b = new StringBuilder();
        // One character per page in page order, 'O' for open and 'X' for locked; "OXXXXX" means
        // six pages with only the first open.
        for (EndlessLevelEntry2.LevelPage p : e.pages) b.append(p.locked ? 'X' : 'O');
        return b.toString();
    }

    static MyBaseButton button(Group g, String region) {
        for (Actor a : g.getChildren())
            if (a instanceof MyBaseButton && ((AtlasRegion) ((MyBaseButton) a).getTextureRegion()).name.equals(region)) return (MyBaseButton) a;
        // Null when no child button draws that region, so a later tap on the result fails.
        return null;
    }

    @Test
    public void pagesUnlockAtTheStarThresholdsALockedOneDoesNotStartAndEndlessGameOverKeepsTheHighScore() throws Exception {
        GameHarness h = menu();
        Settings s = PlatformDC.get().getSettings();
        EndlessLevelEntry2 e = openEndless(h);
        // The 9 stars come from the three 3-star levels set up in menu.
        assertEquals("OXXXXX", locks(e)); // 9 stars: the first page (5) only
        assertEquals("GET 10 STARS", ((FontActor) e.pages[1].infoTop).getStr());

        h.back(); // back key: to the menu
        h.step(2, 1 / 30f);
        assertTrue(h.screen() instanceof MainMenuScreen);
        // One star on level 4 raises the total from 9 to 10, the count the second page's text asks
        // for.
        s.updateLvStar(4, 1);
        e = openEndless(h);
        assertEquals("OOXXXX", locks(e)); // 10 stars

        LevelMapTest.tap(e.pages[2]); // a locked page comes to the centre, but does not start
        h.step(30, 1 / 30f);
        assertEquals(2, e.levelGroup.currentIndex());
        // The second tap lands on the now-centred page, and a locked page still does not start.
        LevelMapTest.tap(e.pages[2]);
        h.step(30, 1 / 30f);
        assertSame(e, h.screen());

        // Page 0 is open: the first tap centres it and the second starts it.
        LevelMapTest.tap(e.pages[0]);
        h.step(30, 1 / 30f);
        LevelMapTest.tap(e.pages[0]);
        h.step(1, 1 / 30f);
        assertTrue(h.screen() instanceof TransmitGame);
        ScreenTower t = h.waitFor(ScreenTower.class);
        // glv is private to CommonScreen, so reflection reads which game level the running screen
        // plays.
        Field glv = CommonScreen.class.getDeclaredField("glv");
        glv.setAccessible(true);
        assertEquals(Levels.getEndlessGLV(Levels.TOWER), glv.get(t));

        h.step(10, 1 / 30f);
        // Reports a failed endless run with a score of 1234 directly, without playing the level.
        CommonScreen.showFailed(Levels.getEndlessGLV(Levels.TOWER), 1234);
        Group ui = t.getUi_stage().getRoot();
        // Runs at most 200 steps of 0.1 s, about 20 s of game time, stopping as soon as the
        // game-over panel exists.
        for (int i = 0; i < 200 && ui.findActor(GameOverUI.TAG) == null; i++) h.step(1, 1 / 10f); // the revive offer runs out
        h.step(30, 1 / 10f);
        assertEquals(1234, s.getHighScore(Levels.TOWER));
        h.tap(button(ui.findActor(GameOverUI.TAG), "btnMenu"));
        h.step(1, 1 / 30f);
        // Back on the endless entry, page 0's bottom text shows the stored high score.
        assertEquals("1234", ((FontActor) ((EndlessLevelEntry2) h.screen()).pages[0].infoBottom).getStr());
    }

    @Test
    public void aWonLevelOffersToRateOnceAndTheRateSendsItsMessage() {
        GameHarness h = menu();
        Settings s = PlatformDC.get().getSettings();
        // Starts level 7 directly, without going through the map.
        Levels.startLevel(7);
        ScreenTower t = h.waitFor(ScreenTower.class);
        Group ui = t.getUi_stage().getRoot();
        // Round 0 expects the rate offer and accepts it; round 1 expects no offer, because the
        // player has already rated.
        for (int round = 0; round < 2; round++) {
            Bundle b = PlatformDC.get().getBundle();
            b.put("starN", 3);
            b.putObject("starEvaluator", t.getStarEvaluateData());
            GameOverUI over = new GameOverUI(7).setup(b, true);
            ui.addActor(over);
            h.step(60, 1 / 10f); // panel and star animation
            // The layer is looked up by actor name, so it is null in round 1 when no offer was
            // made.
            RateUI rate = ui.findActor("rate-layer");
            if (round == 1) {
                assertNull(rate);
                break;
            }
            assertEquals(2, s.getLockedEndlessIndex()); // 12 stars now: two endless pages open
            h.tap(button(rate, "OK"));
            h.step(5, 1 / 10f);
            // Accepting the rating posts message 7 to the harness.
            assertTrue(h.messages.contains(7));
            assertTrue(s.hasRate());
            assertNull(rate.getParent());
            // The panel is removed so that round 1 adds a fresh one to the same stage.
            over.remove();
        }
    }
}
