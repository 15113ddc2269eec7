/*
 * Exercises SoundPlayer using proxy Music and Sound objects that log each call with its arguments.
 * The instance initializer puts them in slots 0 and 1 of a player whose audio switch starts with
 * both sound and music off. took drains the log so each assertion sees only the calls made since
 * the previous one.
 */
package com.misalix.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SoundPlayerTest {
    final List<String> log = new ArrayList<String>();
    final AudioSwitchImpl audioSwitch = new AudioSwitchImpl(); // both off
    final SoundPlayer player = new SoundPlayer(audioSwitch);

    {
        player.musics[0] = fake(Music.class, "m0");
        player.musics[1] = fake(Music.class, "m1");
        player.sounds[0] = fake(Sound.class, "s0");
        player.sounds[1] = fake(Sound.class, "s1");
    }

    <T> T fake(Class<T> type, String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            log.add(name + "." + m.getName() + (a == null ? "" : Arrays.toString(a)));
            // play and loop return the long 7, which is the id that stopByTag later passes to
            // stop.
            return m.getReturnType() == long.class ? 7L : null;
        }));
    }

    List<String> took() {
        List<String> l = new ArrayList<String>(log);
        log.clear();
        return l;
    }

    @Test
    public void soundsPlayOnlyWhileSwitchedOnAndStopByIdOrTag() {
        player.play(0);
        player.play(1, 5, true);
        // With sound switched off, neither play call reaches a Sound.
        assertTrue(took().isEmpty());
        audioSwitch.toggleSound();
        player.play(0);
        player.play(1, 5, true);
        player.play(0, 6, false);
        // Tag 5 stops the looping s1 by its returned id 7. The second stopByTag(5) logs nothing,
        // so the tag does not stop anything twice.
        player.stopByTag(5);
        player.stopByTag(5);
        player.stop(0);
        // After stop(0) has stopped s0 with no arguments, tag 6 logs nothing.
        player.stopByTag(6);
        assertEquals(Arrays.asList("s0.play", "s1.loop", "s0.play", "s1.stop[7]", "s0.stop"), took());
    }

    @Test
    public void musicLoopsWhileSwitchedOnAndNotPaused() {
        player.playBGM(0);
        // With music off, playBGM only pauses the track.
        assertEquals(Arrays.asList("m0.pause"), took());
        player.toggleMusic(true);
        assertTrue(audioSwitch.shouldPlayMusic());
        // Switching music on sets the track to loop and then starts it.
        assertEquals(Arrays.asList("m0.setLooping[true]", "m0.play"), took());
        player.pauseAll();
        // pauseAll pauses the music first and then each sound slot.
        assertEquals(Arrays.asList("m0.pause", "s0.pause", "s1.pause"), took());
        player.pauseBGM();
        player.resumeAll();
        assertEquals("pauseBGM still holds the music", Arrays.asList("m0.pause", "m0.pause", "s0.resume", "s1.resume"), took());
        player.playBGM(1);
        // Changing tracks stops the old track before the new one is set to loop and started.
        assertEquals(Arrays.asList("m0.stop", "m1.setLooping[true]", "m1.play"), took());
        player.toggleMusic(false);
        assertEquals(Arrays.asList("m1.pause"), took());
        assertEquals(false, audioSwitch.shouldPlayMusic());
    }
}
