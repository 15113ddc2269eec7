/*
 * Checks that Settings stores coins, level stars, the level unlock, buff counts, first-play and
 * first-win flags, one-time flags and the daily bonus claim check. open builds a new Settings over
 * the same preferences file each time, so a second object shows only what has been written to the
 * store.
 */
package com.misalix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {
    /**
     * Each test gets a new folder, so each test starts from default values.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The settings as a new run reads them from the store. */
    Settings open() {
        // Each call reads the file again instead of reusing an earlier Settings object.
        return new Settings().init(new HeadlessPreferences(new FileHandle(new File(dir.getRoot(), "stickboy"))));
    }

    @Test
    public void coinsStartAt500AndOnlySetCoinSavesAtOnce() {
        Settings s = open();
        assertEquals(500, s.getCoin());
        s.setCoin(800);
        // 800 minus 900 gives -100, because the balance is not held at zero.
        s.addCoin(-900);
        assertEquals(-100, s.getCoin());
        // addCoin leaves the store at the 800 that setCoin wrote until flush is called.
        assertEquals("addCoin waits for a flush", 800, open().getCoin());
        s.flush();
        assertEquals(-100, open().getCoin());
    }

    @Test
    public void starsOnlyRiseAndFinishingALevelUnlocksTheNext() {
        Settings s = open();
        assertEquals(2, s.getLockedLv());
        assertEquals(3, s.updateLvStar(1, 3));
        // updateLvStar returns the stars kept, and a lower score leaves the 3 in place.
        assertEquals(3, s.updateLvStar(1, 1));
        // A level past the story levels returns 0 stars.
        assertEquals("no stars past the story levels", 0, s.updateLvStar(Levels.level_count() + 1, 3));
        s.finish(1);
        // Finishing level 1 raises the value to 3, two above the finished level.
        assertEquals(3, s.getLockedLv());
        s.updateLvStar(2, 2);
        s.finish(0);
        assertEquals("never lowered", 3, s.getLockedLv());
        // 3 stars from level 1 plus 2 from level 2 make 5.
        assertEquals(5, s.getTotalStar());
        s.flush();
        Settings t = open();
        assertEquals(3, t.getLockedLv());
        assertEquals(3, t.getLvStar(1));
        assertEquals(2, t.getLvStar(2));
        assertEquals(5, t.getTotalStar());
    }

    @Test
    public void buffsAreCountedAndUsedDownToZero() {
        Settings s = open();
        // addBuf returns the new count. Two uses succeed, the third fails, and the count stays at
        // 0.
        assertEquals(2, s.addBuf(4, 2));
        assertTrue(s.tryUseBuf(4));
        assertTrue(s.tryUseBuf(4));
        assertFalse(s.tryUseBuf(4));
        assertEquals(0, s.getBufNumber(4));
        s.addBuf(5, 1);
        s.flush();
        assertEquals(1, open().getBufNumber(5));
    }

    @Test
    public void firstPlayAndFirstWinAreTrueOncePerLevelAndSavedAtOnce() {
        int endless = Levels.level_count() + 1;
        Settings s = open();
        assertTrue(s.testAndSetFirstPlay(5));
        assertFalse(s.testAndSetFirstPlay(5));
        // A level below one already played counts as played.
        assertFalse("an earlier level", s.testAndSetFirstPlay(3));
        // Winning keeps its own flag, so the first win of a played level is still true.
        assertTrue(s.testAndSetFirstWon(5));
        assertTrue(s.testAndSetFirstPlay(endless));
        assertFalse(s.testAndSetFirstPlay(endless));
        assertTrue(s.testAndSetFirstWon(endless + 5));
        // Only the six entries from endless to endless + 5 have a flag; endless + 6 returns false.
        assertFalse("six endless entries are tracked", s.testAndSetFirstWon(endless + 6));
        // t is opened without a flush, so the answers below prove each test-and-set wrote its flag
        // at once.
        Settings t = open();
        assertFalse(t.testAndSetFirstPlay(5));
        assertTrue(t.testAndSetFirstPlay(6));
        assertFalse(t.testAndSetFirstWon(5));
        assertFalse(t.testAndSetFirstPlay(endless));
        assertFalse(t.testAndSetFirstWon(endless + 5));
        // Endless entry 1 was never won, so it is still a first win.
        assertTrue(t.testAndSetFirstWon(endless + 1));
    }

    @Test
    public void onceOnlyAndDailyFlags() {
        Settings s = open();
        assertTrue(s.tryShowTutorial(Levels.TOWER));
        assertFalse(s.tryShowTutorial(Levels.TOWER));
        assertTrue(s.tryShowTutorial(Levels.AIR));
        assertTrue(s.tryFirstOpen(false));
        // The call with false did not record the first open, so the call with true returns true
        // and records it.
        assertTrue(s.tryFirstOpen(true));
        assertFalse(s.tryFirstOpen(true));
        assertTrue(s.setGuideShopping());
        assertFalse(s.setGuideShopping());
        Settings t = open();
        assertFalse(t.tryShowTutorial(Levels.AIR));
        // After being recorded, the first open is false even in a new object.
        assertFalse(t.tryFirstOpen(false));
        assertTrue(t.hasGuideShopping());

        PlatformDC dc = new PlatformDC(null);
        // The claim checks below read t's preferences after t is installed on a new PlatformDC.
        dc.settings = t;
        assertFalse("never claimed", DailyBonusLayer.isClaimedToday());
        t.getPreferences().putLong(DailyBonusLayer.TAG_BONUS_TIME, dc.getStartServerTime() - 86400);
        // A claim one day, 86400 seconds, before the start server time does not count as today.
        assertFalse(DailyBonusLayer.isClaimedToday());
        t.getPreferences().putLong(DailyBonusLayer.TAG_BONUS_TIME, dc.getStartServerTime());
        assertTrue(DailyBonusLayer.isClaimedToday());
    }
}
