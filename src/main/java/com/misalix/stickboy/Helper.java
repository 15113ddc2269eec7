/*
 * Static helpers shared across the game. They load CSV rows into objects, spawn one-shot Spine
 * effect actors, build skeleton components, lay out actors in rows and columns, build coin and
 * score counters from an atlas, and scale characters together with their hitboxes. Several helpers
 * read global state through PlatformDC.get() and StickScreen.tryGet(), and the message-sending
 * ones do nothing when no screen is active. Each counter builder adds a coinValueBg bar and an
 * icon to the parent, then returns the TexStringActor whose text the caller sets later.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.prileren.util.lcsv.ObjectCSVParser;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class Helper {
    public static final int factor_size = 10000;

    /**
     * Returns a 1x1 region at offset (1, 1) inside the maskPlane region of sceneui.atlas; the
     * offset is relative to that region, not to the atlas page.
     */
    public static TextureRegion getDebugMask() {
        TextureAtlas atlas = Utils.getTextureAtlas("sceneui.atlas");
        return new TextureRegion(atlas.findRegion("maskPlane"), 1, 1, 1, 1);
    }

    /**
     * Parses an internal asset file into a list of clazz instances with ObjectCSVParser. Any
     * failure while opening or parsing is printed and rethrown inside a RuntimeException, so
     * callers never get a partial list. The stream is closed whenever it was opened, and a failure
     * to close is only logged, so it cannot replace the original error.
     */
    public static <T> List<T> loadCSV(Class<T> clazz, String filename) {
        ObjectCSVParser<T> parser = new ObjectCSVParser<T>(clazz);
        InputStream in = null;
        try {
            in = Gdx.files.internal(filename).read();
            List<T> lst = parser.parse(in);
            return lst;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ex) {
                    Gdx.app.log("StickBoy", "in.close() failed", ex);
                }
            }
        }
    }

    /**
     * Spawns a one-shot Spine effect at (x, y). The named spine row gives the skeleton and its
     * animation column, the animation plays once on track 0, and a delay equal to the animation's
     * duration then removes the actor. The caller must add the returned actor to a stage or group,
     * since its actions only advance while it is acted on.
     */
    public static ComponentActor playAnimation(String spine, float x, float y) {
        PlatformDC theDC = PlatformDC.get();
        SpineData data = theDC.csv().getSpineData(spine);
        TextureAtlas atlas = Utils.getTextureAtlas(data.spineAtlas());
        SkeletonData skelData = theDC.getSkeletonData(data, false);
        SkeletonComponent comp = Objects.skeletonDataToComponent(skelData);
        comp.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        ComponentActor ca = Objects.getCA();
        ca.setPosition(x, y);
        ca.addComponent(comp);
        String action = data.s("animation");
        // Resets slots to the setup pose before starting, so the effect begins from the skeleton's
        // default look.
        comp.getSkeleton().setSlotsToSetupPose();
        comp.getAnimationState().setAnimation(0, data.s("animation"), false);
        // remove the actor once the animation has played through
        ca.addAction(Actions.delay(skelData.findAnimation(action).getDuration(), Actions.removeActor()));
        return ca;
    }

    /**
     * Recomputes the star count for score s0. Only when it differs from stars0 is it broadcast as
     * the share message's integer with id 120 on the active screen's hub. The new count is
     * returned either way, so the caller can keep it as the next stars0.
     */
    public static int updateStars(int[] starTs, int s0, int stars0) {
        int s = getStars(starTs, s0);
        if (s != stars0) {
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                MessageChannels.Message message = screen.getShareMessage();
                message.i = s;
                screen.getHub().sendMessage(message, 120);
            }
        }
        return s;
    }

    /**
     * Counts thresholds from the start of starTs until the first one above s0; with ascending
     * thresholds this is the number of stars reached. Example: {100, 200, 300} with s0 = 200 gives
     * 2, since equality counts, while s0 = 50 gives 0 and an empty array always gives 0.
     */
    public static int getStars(float[] starTs, float s0) {
        int starIndex = 0;
        for (; starIndex < starTs.length; starIndex++) {
            float t = starTs[starIndex];
            if (t > s0) {
                break;
            }
        }
        return starIndex;
    }

    /**
     * Integer twin of the float version, with the same rule of stopping at the first threshold
     * greater than s0.
     */
    public static int getStars(int[] starTs, int s0) {
        int starIndex = 0;
        for (; starIndex < starTs.length; starIndex++) {
            int t = starTs[starIndex];
            if (t > s0) {
                break;
            }
        }
        return starIndex;
    }

    /**
     * Float twin of the int updateStars, with the same change check and message id.
     */
    public static int updateStars(float[] starTs, float s0, int stars0) {
        int s = getStars(starTs, s0);
        if (s != stars0) {
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                MessageChannels.Message message = screen.getShareMessage();
                message.i = s;
                screen.getHub().sendMessage(message, 120);
            }
        }

        return s;
    }

    /**
     * Uses US grouping whatever the device locale, e.g. 1234567 becomes 1,234,567 and -1500
     * becomes -1,500.
     */
    public static String formatNumberThousandSeparator(long diamond) {
        String sdiamond = String.format(Locale.US, "%,d", diamond);
        return sdiamond;
    }

    public static void add(Group parent, Actor actor, float x, float y) {
        actor.setPosition(x, y);
        parent.addActor(actor);
    }

    /**
     * Places actors left to right from x, stepping by deltaX. A null entry is skipped but still
     * takes its slot, so the remaining actors keep their spacing; e.g. x = 0, deltaX = 50 with (a,
     * null, c) puts a at 0 and c at 100.
     */
    public static void addRow(Group parent, float x, float deltaX, float y, Actor... actors) {
        for (Actor actor : actors) {
            if (actor != null) {
                actor.setPosition(x, y);
                parent.addActor(actor);
            }
            x += deltaX;
        }
    }

    /**
     * Centres the row on xCenter by starting at xCenter - deltaX * (n - 1) / 2, where n counts
     * null slots too. For example, three actors with xCenter = 100 and deltaX = 50 land at 50, 100
     * and 150. An empty array adds nothing.
     */
    public static void addRowCenter(Group parent, float xCenter, float deltaX, float y, Actor... actors) {
        int n = actors.length;
        if (n > 0) {
            float x = xCenter - deltaX * (n - 1) / 2;
            addRow(parent, x, deltaX, y, actors);
        }
    }

    /**
     * Column version of addRow: y steps by deltaY per slot, and null entries are skipped but still
     * spaced.
     */
    public static void addCol(Group parent, float x, float y, float deltaY, Actor... actors) {
        for (Actor actor : actors) {
            if (actor != null) {
                actor.setPosition(x, y);
                parent.addActor(actor);
            }
            y += deltaY;
        }
    }

    /**
     * Centres the column on yCenter with the same formula as addRowCenter; e.g. 4 slots, yCenter 0
     * and deltaY 20 give -30, -10, 10, 30.
     */
    public static void addColCenter(Group parent, float x, float yCenter, float deltaY, Actor... actors) {
        int n = actors.length;
        if (n > 0) {
            float y = yCenter - deltaY * (n - 1) / 2;
            addCol(parent, x, y, deltaY, actors);
        }
    }

    /**
     * Full-size coin counter at scale 1; addCoinValueSmall below uses 0.76.
     */
    public static TexStringActor addCoinValue(Group parent, TextureAtlas atlas, float x, float y) {
        return addCoinValue(parent, atlas, x, y, 1);
    }

    public static TexStringActor addCoinValueSmall(Group parent, TextureAtlas atlas, float x, float y) {
        return addCoinValue(parent, atlas, x, y, 0.76f);
    }

    /**
     * Builds a coin counter whose right edge is at x. The bar has unscaled width 189 and is
     * anchored on its right side, the coinIcon sits near the bar's left end, and the number label
     * is 16 units in from the right, anchored right so digits grow leftward. Offsets are
     * multiplied by s to match the scale set on each actor at the end; e.g. s = 0.76 puts the icon
     * at x - 142.88. The label's glyph set holds the coin digits plus comma and slash.
     */
    public static TexStringActor addCoinValue(Group parent, TextureAtlas atlas, float x, float y, float s) {
        final float width = 189f;
        XpatchActor valueBar = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17));
        valueBar.setWidth(width);
        valueBar.setAnchorX(1);
        add(parent, valueBar, x, y);
        ScalableAnchorActor coinIcon = UI.makeSprite(atlas, "coinIcon");
        add(parent, coinIcon, x - (width - 1) * s, y);
        TextureString value = new TextureString();
        value.addDigits(atlas, "coin");
        value.add(',', atlas.findRegion("coinComma"));
        value.add('/', atlas.findRegion("coinSlash"));
        TexStringActor nbr = new TexStringActor(value);
        add(parent, nbr, x - 16 * s, y - 2 * s);
        nbr.setAnchor(1, 0.5f);

        valueBar.setScale(s);
        nbr.setScale(s);
        coinIcon.setScale(s);
        return nbr;
    }

    /**
     * Same layout as addCoinValue but with a caller-chosen icon. The bar is 170 wide, and the icon
     * sits (170 - 7) * s left of x and 4 units higher, a lift that is not multiplied by s.
     */
    public static TexStringActor addIconValue(Group parent, TextureAtlas atlas, String icon, float x, float y,
            float s) {
        final float width = 170f;
        int up = 4;
        XpatchActor valueBar = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17));
        valueBar.setWidth(width);
        valueBar.setAnchorX(1);
        add(parent, valueBar, x, y);
        ScalableAnchorActor sign = UI.makeSprite(atlas, icon);
        add(parent, sign, x - (width - 7) * s, y + up);
        TextureString value = new TextureString();
        value.addDigits(atlas, "coin");
        value.add(',', atlas.findRegion("coinComma"));
        value.add('/', atlas.findRegion("coinSlash"));
        TexStringActor nbr = new TexStringActor(value);
        add(parent, nbr, x - 16 * s, y - 2 * s);
        nbr.setAnchor(1, 0.5f);

        valueBar.setScale(s);
        nbr.setScale(s);
        sign.setScale(s);
        return nbr;
    }

    /**
     * Counter laid out from its left edge. The bar is anchored on its left side at x with the
     * given width, headIcon sits at the same point, and the right-anchored label ends (width - 16)
     * * s to the right of x; e.g. width 200 and s 0.5 put it at x + 92.
     */
    public static TexStringActor addEnemyValue(Group parent, TextureAtlas atlas, float x, float y, float width, float s) {
        XpatchActor valueBar = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17));
        valueBar.setWidth(width);
        valueBar.setAnchorX(0);
        add(parent, valueBar, x, y);

        add(parent, UI.makeSprite(atlas, "headIcon"), x, y);

        TextureString value = new TextureString();
        value.addDigits(atlas, "coin");
        value.add(',', atlas.findRegion("coinComma"));
        value.add('/', atlas.findRegion("coinSlash"));
        TexStringActor nbr = new TexStringActor(value);
        add(parent, nbr, x + (-16 + width) * s, y - 2 * s);
        nbr.setAnchorX(1);

        valueBar.setScale(s);
        nbr.setScale(s);
        return nbr;
    }

    /**
     * Like addEnemyValue but shows "score/max": a fixed actor holds "/max" and the returned actor,
     * for the score, is placed right-aligned just before it; it shares the same glyph set.
     */
    public static TexStringActor addSubScores(Group parent, TextureAtlas atlas, float x, float y, float width, float s,
            int maxScores) {
        XpatchActor valueBar = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17));
        valueBar.setWidth(width);
        valueBar.setAnchorX(0);
        add(parent, valueBar, x, y);
        add(parent, UI.makeSprite(atlas, "headIcon"), x, y);

        TextureString value = new TextureString();
        value.addDigits(atlas, "coin");
        value.add(',', atlas.findRegion("coinComma"));
        value.add('/', atlas.findRegion("coinSlash"));
        TexStringActor nbr = new TexStringActor(value);
        // The /max text is set before the label is placed, so the width read below to position the
        // score already covers that text.
        nbr.setString("/" + maxScores);
        add(parent, nbr, x + (-16 + width) * s, y - 2 * s);
        nbr.setAnchorX(1);

        valueBar.setScale(s);
        nbr.setScale(s);

        // placed right-aligned just left of the "/max" label
        TexStringActor score = new TexStringActor(value);
        score.setScale(s);
        add(parent, score, nbr.getX() - nbr.getWidth() * nbr.getScaleX(), nbr.getY());
        score.setAnchorX(1);
        return score;
    }

    /**
     * Same layout as addEnemyValue, with a caller-chosen icon in place of headIcon; returns the
     * label for the caller to fill.
     */
    public static TexStringActor addInfo(Group parent, TextureAtlas atlas, String icon, float x, float y, float width,
            float s) {
        XpatchActor valueBar = new XpatchActor(Xpatch.create(atlas.findRegion("coinValueBg"), 17, 17));
        valueBar.setWidth(width);
        valueBar.setAnchorX(0);
        add(parent, valueBar, x, y);

        add(parent, UI.makeSprite(atlas, icon), x, y);

        TextureString value = new TextureString();
        value.addDigits(atlas, "coin");
        value.add(',', atlas.findRegion("coinComma"));
        value.add('/', atlas.findRegion("coinSlash"));
        TexStringActor nbr = new TexStringActor(value);
        add(parent, nbr, x + (-16 + width) * s, y - 2 * s);
        nbr.setAnchorX(1);

        valueBar.setScale(s);
        nbr.setScale(s);
        return nbr;
    }

    /**
     * Plays a sound by id through the platform's player.
     */
    public static void play(int soundId) {
        PlatformDC theDC = PlatformDC.get();
        theDC.getPlayer().play(soundId);
    }

    /**
     * Builds a skeleton component from the Spine data and binds it to the platform's shared
     * polygon sprite batch, the same steps playAnimation takes.
     */
    public static SkeletonComponent buildSkeletonComponent(SpineData spineData) {
        PlatformDC theDC = PlatformDC.get();
        SkeletonData data = theDC.getSkeletonData(spineData, false);
        SkeletonComponent comp = Objects.skeletonDataToComponent(data);
        comp.setPolygonSpriteBatch(theDC.getPolygonSpriteBatch());
        return comp;
    }

    /**
     * Resolves the spine row by name from the platform's CSV tables first.
     */
    public static SkeletonComponent buildSkeletonComponent(String dataName) {
        PlatformDC theDC = PlatformDC.get();
        SpineData spineData = theDC.csv().getSpineData(dataName);
        return buildSkeletonComponent(spineData);
    }

    /**
     * Puts f into the active screen's share message and sends it with id what; does nothing when
     * no screen is active.
     */
    public static void trySendF(float f, int what) {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            MessageChannels.Message message = screen.getShareMessage();
            message.f = f;
            screen.getHub().sendMessage(message, what);
        }
    }

    /**
     * Sends the health fraction with id 2, e.g. 30 of 120 hp sends 0.25. The cast makes this float
     * division, so a max of 0 sends Infinity or NaN instead of throwing.
     */
    public static void trySendHpUpdate(Health health) {
        int hp = health.getHp();
        int hpMax = health.getMax();
        trySendF(hp / (float) hpMax, 2);
    }

    /**
     * Reads the scale as an integer percentage (default 100, i.e. 1.0; 150 gives 1.5) and scales
     * the actor. It then sizes the hitbox from the character data times that scale, adding a
     * HitBoxComponent if the actor has none. The hitbox is recomputed from the data each time, so
     * repeated calls do not compound; e.g. hit_width 40 at 1.5 gives 60.
     */
    public static void setCharacterScales(CharacterBehavior self, DataSource ds) {
        ComponentActor ca = self.getActor();
        int _scale = ds.getInt("scale", 100);
        float scale = _scale / 100f;
        ca.setScale(scale);
        CharacterData data = self.getCharacterData();
        HitBoxComponent hit = (HitBoxComponent) ca.getComponent(Subsystem.HIT);
        if (hit == null) {
            hit = Objects.<HitBoxComponent> getComponent(HitBoxComponent.class);
            ca.addComponent(hit);
        }
        hit.offX = data.hit_x * scale;
        hit.offY = data.hit_y * scale;
        hit.width = data.hit_width * scale;
        hit.height = data.hit_height * scale;
    }

    /**
     * Same hitbox sizing as setCharacterScales, with the scale passed directly instead of read as
     * a percentage.
     */
    public static void setSpineActorScale(ComponentActor ca, CharacterData data, float scale) {
        ca.setScale(scale);
        HitBoxComponent hit = (HitBoxComponent) ca.getComponent(Subsystem.HIT);
        if (hit == null) {
            hit = Objects.<HitBoxComponent> getComponent(HitBoxComponent.class);
            ca.addComponent(hit);
        }
        hit.offX = data.hit_x * scale;
        hit.offY = data.hit_y * scale;
        hit.width = data.hit_width * scale;
        hit.height = data.hit_height * scale;
    }

    /**
     * Passes the actor's scale on to the bullet box so both use the same factor.
     */
    public static void setBulletScale(ComponentActor ca, BulletBox data, float scale) {
        ca.setScale(scale);
        data.setScale(scale);
    }

    public static void debugResource() {
    }

}
