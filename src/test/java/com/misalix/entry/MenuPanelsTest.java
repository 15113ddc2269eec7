/*
 * Drives the main menu through GameHarness with a returning player's saved state. It checks the
 * daily bonus panel, the settings toggles together with the sound player, and the order in which
 * the back key works. menu seeds the preferences before the game starts and then waits for
 * MainMenuScreen. recorder swaps the libGDX audio objects for proxies that log method names. count
 * tallies the message codes the harness collected from the game.
 */
package com.misalix.entry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.test.GameHarness;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class MenuPanelsTest {
    /** A player back for more, on the main menu; last daily claim (seconds) as given, none if 0. */
    static GameHarness menu(long lastClaim, int count) {
        // The setup runs against the settings before the game starts, and flush stores the values.
        // A lastClaim of 0 writes no bonus time at all, so the bonus has never been claimed.
        GameHarness h = new GameHarness(s -> {
            s.tryFirstOpen(true);
            if (lastClaim > 0) s.getPreferences().putLong(DailyBonusLayer.TAG_BONUS_TIME, lastClaim);
            s.getPreferences().putInteger(DailyBonusLayer.TAG_BONUS_COUNT, count);
            s.flush();
        });
        h.waitFor(MainMenuScreen.class);
        return h;
    }

    static long now() {
        // Seconds since the epoch, the unit the bonus time is stored in.
        return System.currentTimeMillis() / 1000;
    }

    /** Records the names of the methods called on it. */
    static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName());
            Class<?> r = m.getReturnType();
            // A proxy that returns null for a primitive return type throws a NullPointerException.
            // Zero or false is therefore returned for long, int, float and boolean, and null is
            // returned for objects and void.
            return r == long.class ? 0L : r == int.class ? 0 : r == float.class ? 0f : r == boolean.class ? false : null;
        }));
    }

    @Test
    public void theDailyBonusOpensOnceADayAndGrantsThatDaysRewardOnce() {
        // 86400 seconds is one day, so the last claim falls exactly a day before now.
        GameHarness h = menu(now() - 86400, 6); // claimed yesterday, six days in: day 7 pays 3000 coins
        Settings s = PlatformDC.get().getSettings();
        // Thirty steps of 1/30 s is 1 s, which is still before the panel's 1.1 s delay. Ten more
        // steps bring the total to about 1.33 s.
        h.step(30, 1 / 30f);
        assertNull(h.find(DailyBonusLayer.class));
        h.step(10, 1 / 30f); // it opens 1.1 s after the menu shows
        assertNotNull(h.find(DailyBonusLayer.class));
        h.step(10, 1 / 30f);
        h.tap(h.find(MyBaseButton.class, "btnClaim"));
        // The 500 is the starting coin balance a fresh store gives.
        assertEquals(500 + 3000, s.getCoin());
        assertEquals(7, DailyBonusLayer.getBonusCountDay(s));
        assertTrue(DailyBonusLayer.isClaimedToday());
        assertEquals(1, count(h, 21)); // the bonus notification is rescheduled
        h.step(60, 1 / 30f);
        assertNull(h.find(DailyBonusLayer.class));

        // Opening the panel a second time and claiming again must change nothing: the coins, the
        // day and the notification count stay the same.
        h.tap(h.find(MyBaseButton.class, "sevenDays")); // its button still shows it
        h.step(10, 1 / 30f);
        assertNotNull(h.find(DailyBonusLayer.class));
        h.tap(h.find(MyBaseButton.class, "btnClaim"));
        h.step(10, 1 / 30f);
        assertNull(h.find(DailyBonusLayer.class));
        assertEquals(500 + 3000, s.getCoin());
        assertEquals(7, DailyBonusLayer.getBonusCountDay(s));
        assertEquals(1, count(h, 21));

        h.tap(h.find(MyBaseButton.class, "moregames")); // the button beside it
        assertTrue(h.messages.contains(8));
    }

    static int count(GameHarness h, int message) {
        int n = 0;
        // The harness keeps messages as int codes, so they are compared with ==.
        for (int i = 0; i < h.messages.size; i++) if (h.messages.get(i) == message) n++;
        return n;
    }

    @Test
    public void eachSettingsToggleIsSavedAndTheSoundPlayerFollowsAtOnce() {
        // The last claim is set to now, so the bonus already counts as claimed for today.
        GameHarness h = menu(now(), 1);
        SoundPlayer player = PlatformDC.get().getPlayer();
        List<String> music = new ArrayList<String>(), sound = new ArrayList<String>();
        // The entries are replaced before any button is tapped, so every later call on those slots
        // is recorded.
        player.musics[2] = recorder(Music.class, music); // the menu's music
        player.sounds[4] = recorder(Sound.class, sound); // the buttons' click
        h.step(2, 1 / 30f);
        h.tap(h.find(MyBaseButton.class, "shezhi"));
        h.step(10, 1 / 30f);
        Array<MyBaseButton> toggles = new Array<MyBaseButton>();
        for (MyBaseButton b : h.findAll(MyBaseButton.class))
            if (((AtlasRegion) b.getTextureRegion()).name.equals("checkBox")) toggles.add(b);
        MyBaseButton notification = toggles.get(0), sound_ = toggles.get(1), music_ = toggles.get(2); // bottom up
        Settings s = PlatformDC.get().getSettings();

        h.tap(music_);
        assertFalse(s.isMusicOn());
        // Only the most recent call matters, because earlier steps may already have called the
        // music.
        assertEquals("pause", music.get(music.size() - 1));
        h.tap(music_);
        assertTrue(s.isMusicOn());
        assertEquals("play", music.get(music.size() - 1));

        h.tap(sound_);
        assertFalse(s.isSoundOn());
        // The log is cleared so that any click played while tapping the notification toggle would
        // show up.
        sound.clear();
        h.tap(notification);
        assertTrue(sound.isEmpty()); // no click sound now
        assertFalse(s.isNotificationOn());
        // Turning notifications off leaves message 31 as the newest one the game sent.
        assertEquals(31, h.messages.peek());

        // all saved: a new store reads them back
        Settings saved = new Settings().init(s.getPreferences());
        // A Settings object built over the same preferences reads the toggles back, which proves
        // each tap saved its change.
        assertTrue(saved.isMusicOn());
        assertFalse(saved.isSoundOn());
        assertFalse(saved.isNotificationOn());
    }

    @Test
    public void theBackKeyClosesTheTopPanelFirstThenAsksToExit() {
        // With no claim on record, the bonus panel opens by itself within 45 steps, that is 1.5 s.
        GameHarness h = menu(0, 0);
        h.step(45, 1 / 30f);
        assertNotNull(h.find(DailyBonusLayer.class));
        // The first back press closes only the bonus panel, does not claim the bonus and does not
        // open the exit layer.
        h.back();
        h.step(2, 1 / 30f);
        assertNull(h.find(DailyBonusLayer.class));
        assertNull(h.find(MainMenuScreen.ExitLayer.class));
        assertFalse(DailyBonusLayer.isClaimedToday());

        // With no panel left open, back opens ExitLayer and sends message 13.
        h.back();
        h.step(2, 1 / 30f);
        assertNotNull(h.find(MainMenuScreen.ExitLayer.class));
        assertTrue(h.messages.contains(13)); // the exit ad
        // A further back press closes the exit layer and leaves the game on the main menu.
        h.back();
        h.step(2, 1 / 30f);
        assertNull(h.find(MainMenuScreen.ExitLayer.class));
        assertTrue(h.screen() instanceof MainMenuScreen);
    }
}
