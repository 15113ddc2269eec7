package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;

/**
 * Sounds by their Assets id, through the sound player of PlatformDC.
 */
public class S {
    public static void play(int id) {
        PlatformDC.get().getPlayer().play(id);
    }

    /**
     * The tag groups sounds, so stopByTag can stop all of them at once.
     */
    public static void play(int id, int tag, boolean loop) {
        PlatformDC.get().getPlayer().play(id, tag, loop);
    }

    public static void stop(int id) {
        PlatformDC.get().getPlayer().stop(id);
    }

    public static void stopByTag(int tag) {
        PlatformDC.get().getPlayer().stopByTag(tag);
    }
}
