package com.misalix.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.entry.Assets;
import com.misalix.entry.Audio;
import com.misalix.entry.SoundPlayer;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.ui.Bundle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The data centre every screen asks: the Platform the phone side handed over, then (from init2)
 * the saved settings, the CSV tables and the sound player; the polygon batch (made on first use,
 * on the GL thread); skeleton data read from spinedata.csv rows, kept by row key when asked.
 */
public class PlatformDC {
    /**
     * Set by the constructor; the last PlatformDC made replaces any earlier one.
     */
    private static PlatformDC instance;

    final Platform platform;
    Settings settings;
    CSV_center csv;
    SoundPlayer player;
    PolygonSpriteBatch polygonSpriteBatch;
    /**
     * Concurrent maps, since cacheSkeletonData fills them off the GL thread while getSkeletonData
     * reads them.
     */
    final ConcurrentHashMap<String, SkeletonData> skeletons = new ConcurrentHashMap<String, SkeletonData>();
    // the atlas each kept row's regions come from; none yet for data read by cacheSkeletonData
    final ConcurrentHashMap<String, TextureAtlas> boundAtlases = new ConcurrentHashMap<String, TextureAtlas>();
    /**
     * One policy for the whole run, so its count lasts across screens.
     */
    final AdPolicy adPolicy = new AdPolicy();
    boolean firstOpen;
    int mainCount;
    int last_played_glv;
    int last_played_endless_index;
    public boolean hasClickDaily;

    /**
     * Counts the breaks in play (game-over panels) where an ad may go.
     */
    public static class AdPolicy {
        int interrupts;

        public void addInterrupt() {
            // Only grows; nothing in this class resets it.
            interrupts++;
        }
    }

    /**
     * Made once at start by the phone (or desktop) side, before the game is created; get() gives
     * it from then on.
     */
    public PlatformDC(Platform platform) {
        this.platform = platform;
        instance = this;
    }

    /**
     * Null until the platform side has made one.
     */
    public static PlatformDC get() {
        return instance;
    }

    public void init2() {
        settings = new Settings().init(Gdx.app.getPreferences("stickboy"));
        // read once: the rest of this run counts as the first open even after first play clears it
        firstOpen = settings.tryFirstOpen(false);
        csv = new CSV_center();
        csv.loadCSVs();
        // The switch reads the settings on each call, so a changed setting takes effect in the
        // player at once.
        player = new SoundPlayer(new Audio.AudioSwitch() {
            @Override
            public boolean shouldPlaySound() {
                return settings.isSoundOn();
            }

            @Override
            public boolean shouldPlayMusic() {
                return settings.isMusicOn();
            }

            @Override
            public void toggleMusic() {
                settings.setMusic(!settings.isMusicOn());
            }

            @Override
            public void toggleSound() {
                settings.setSound(!settings.isSoundOn());
            }
        });
        // Every button sound goes through this player, so buttons stay silent while sounds are
        // off.
        MyBaseButton.soundPlayer = (button, id) -> player.play(id);
    }

    public CSV_center csv() {
        return csv;
    }

    public Settings getSettings() {
        return settings;
    }

    public SoundPlayer getPlayer() {
        return player;
    }

    public PolygonSpriteBatch getPolygonSpriteBatch() {
        // Made lazily because a batch needs the GL context; it is not synchronized, so call this
        // only from the GL thread.
        if (polygonSpriteBatch == null) polygonSpriteBatch = new PolygonSpriteBatch();
        return polygonSpriteBatch;
    }

    /**
     * A new, empty bundle for a screen to fill for its UI.
     */
    public Bundle getBundle() {
        return new Bundle();
    }

    /**
     * The kept skeleton data of the row, else read with the row's atlas (and kept if cache). Kept
     * data gets its regions from the row's atlas whenever that atlas is not the one it drew from
     * (first hand-out of data cached by cacheSkeletonData, or the atlas unloaded and loaded anew).
     */
    public SkeletonData getSkeletonData(SpineData data, boolean cache) {
        // Looked up on every call, so an atlas loaded anew is seen here and the kept data is
        // rebound below.
        TextureAtlas atlas = Utils.load_get(data.spineAtlas());
        SkeletonData sd = skeletons.get(data.key());
        if (sd == null) {
            sd = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(data.skeletonFile()));
            // Uncached data is read anew on each call and is never stored or rebound.
            if (!cache) return sd;
            // If another thread stored data for this key meanwhile, its copy is used and this one
            // is dropped, so all callers share one instance.
            SkeletonData old = skeletons.putIfAbsent(data.key(), sd);
            if (old != null) sd = old;
        }
        // put returns the previous atlas, compared by identity. Only when it differs does every
        // region attachment of every skin look up its path in the current atlas.
        if (boundAtlases.put(data.key(), atlas) != atlas) {
            for (Skin skin : sd.getSkins())
                for (Attachment a : skin.getAttachments())
                    if (a instanceof RegionAttachment)
                        ((RegionAttachment) a).setRegion(atlas.findRegion(((RegionAttachment) a).getPath()));
        }
        return sd;
    }

    /**
     * Reads and keeps the row's skeleton data with the given loader, unless already kept; runs off
     * the GL thread.
     */
    public void cacheSkeletonData(SpineData data, AttachmentLoader loader) {
        // Returning early avoids reading the file again; putIfAbsent still keeps the first copy if
        // two threads read at once.
        if (skeletons.containsKey(data.key())) return;
        skeletons.putIfAbsent(data.key(), new SkeletonJson(loader).readSkeletonData(Gdx.files.internal(data.skeletonFile())));
    }

    /**
     * The bitmap font of that file if the asset manager has it loaded, else null.
     */
    public BitmapFont tryGetBMF(String name) {
        AssetManager am = Utils.getAssetManager();
        // The isLoaded check makes a font that is missing or still loading give null, where get
        // would throw.
        return am.isLoaded(name) ? am.get(name, BitmapFont.class) : null;
    }

    /**
     * Digits 0-9 of the scene UI atlas whose region names start with prefix.
     */
    public TextureString getTextureString(String prefix) {
        TextureAtlas atlas = Utils.load_get(Assets.scene_ui);
        return new TextureString().addDigits(atlas, prefix);
    }

    /**
     * Seconds since the epoch; no time server is asked, the device clock stands for it.
     */
    public long getStartServerTime() {
        // Milliseconds to whole seconds: 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public boolean isNetOpen() {
        // Always reports the network as open.
        return true;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    /**
     * Visits of the main menu in this run.
     */
    public int getMainCount() {
        return mainCount;
    }

    public void incMainCount() {
        // Held in memory only, so it starts at 0 on every run.
        mainCount++;
    }

    /**
     * Level the level map showed last in this run; 0 before any.
     */
    public int last_played_glv() {
        return last_played_glv;
    }

    public void last_played_glv(int glv) {
        // Held in memory only; it is not written to the settings.
        last_played_glv = glv;
    }

    public int last_played_endless_index() {
        return last_played_endless_index;
    }

    public void last_played_endless_index(int index) {
        last_played_endless_index = index;
    }

    public AdPolicy getAdPolicy() {
        return adPolicy;
    }
}
