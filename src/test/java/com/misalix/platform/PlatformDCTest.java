/*
 * Checks how PlatformDC hands out SkeletonData for a SpineData row. Data is read afresh on each
 * call unless it is kept, data can be cached with an attachment loader built on an empty region,
 * and attachments resolve to regions of the row's atlas. The setup runs once: it writes an 8 by 8
 * PNG, an atlas with three regions and a one-row spine CSV, then loads and initialises that row as
 * the shared stick. Each test gets its own PlatformDC.
 */
package com.misalix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.test.HeadlessGdx;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlatformDCTest {
    static final String ATLAS = "target/test-assets/stick.atlas";
    static SpineData stick;
    /**
     * The listener ignores every message.
     */
    final PlatformDC dc = new PlatformDC((message, data) -> {});

    @BeforeClass
    public static void gdx() {
        HeadlessGdx.start();
        new BaseGame().create();
        PixmapIO.writePNG(Gdx.files.local("target/test-assets/stick.png"), new Pixmap(8, 8, Pixmap.Format.RGBA8888));
        // The atlas has one page with three regions, body, fist and weapon/sword, each placed by
        // its bounds on the 8 by 8 image.
        Gdx.files.local(ATLAS).writeString("\nstick.png\nsize: 8,8\nformat: RGBA8888\nfilter: Nearest,Nearest\nrepeat: none\n"
                + "body\n  bounds: 0,0,4,8\nfist\n  bounds: 4,0,4,4\nweapon/sword\n  bounds: 4,4,4,4\n", false);
        // The row holds the name, the skeleton JSON, the atlas path, "default" and a name map
        // whose pairs s() reads back in the first test.
        Gdx.files.local("target/test-assets/spine.csv").writeString(
                "A,B,C,D,E\nstick,src/test/resources/spine/stick.json," + ATLAS + ",default,go=walk:strike=attack\n", false);
        stick = Helper.loadCSV(SpineData.class, "target/test-assets/spine.csv").get(0);
        stick.init();
    }

    static TextureRegion region(SkeletonData sd, int slot, String name) {
        // Looks up the default skin's attachment by slot index and name, then returns the region
        // it draws.
        return ((RegionAttachment) sd.getDefaultSkin().getAttachment(slot, name)).getRegion();
    }

    @Test
    public void rowNamesGiveTheActualNameAndUnlistedNamesThemselves() {
        assertEquals("walk", stick.s("go"));
        assertEquals("attack", stick.s("strike"));
        // A name that is not in the map comes back unchanged.
        assertEquals("walk", stick.s("walk"));
    }

    @Test
    public void dataIsKeptOnlyWhenAskedAndReadWithTheRowsAtlas() {
        TextureAtlas atlas = Utils.load_get(ATLAS);
        SkeletonData once = dc.getSkeletonData(stick, false);
        // Without keep, each call reads new SkeletonData.
        assertNotSame(once, dc.getSkeletonData(stick, false));
        // The sword attachment in slot 1 resolves to the atlas region at the path weapon/sword.
        assertSame(atlas.findRegion("weapon/sword"), region(once, 1, "sword"));
        SkeletonData kept = dc.getSkeletonData(stick, true);
        // Once data has been kept, later calls return the same object even when they pass keep
        // false.
        assertSame(kept, dc.getSkeletonData(stick, false));
        dc.cacheSkeletonData(stick, new DoomyAttachmentLoader(new TextureRegion()));
        // Caching again with an empty-region loader does not replace the data that was already
        // kept.
        assertSame("kept data is not read again", kept, dc.getSkeletonData(stick, true));
        assertSame(atlas.findRegion("body"), region(kept, 0, "body"));
    }

    @Test
    public void dataCachedWithAPlaceholderGetsTheAtlasRegionsWhenHandedOut() {
        // The data is read with an empty TextureRegion for every attachment. The assertions below
        // show that handing it out swaps in the atlas's real regions.
        dc.cacheSkeletonData(stick, new DoomyAttachmentLoader(new TextureRegion()));
        SkeletonData sd = dc.getSkeletonData(stick, false);
        assertSame(sd, dc.getSkeletonData(stick, true));
        TextureAtlas atlas = Utils.load_get(ATLAS);
        assertSame(atlas.findRegion("body"), region(sd, 0, "body"));
        assertSame(atlas.findRegion("fist"), region(sd, 1, "fist"));
        assertSame("by its atlas path", atlas.findRegion("weapon/sword"), region(sd, 1, "sword"));
    }

    @Test
    public void keptDataDrawsFromItsAtlasAfterAnotherCallerUnloadedIt() {
        SkeletonData kept = dc.getSkeletonData(stick, true);
        // Unloading the atlas drops its regions. The kept data must still come back and point at
        // regions of the reloaded atlas.
        Utils.unload(ATLAS); // as GuideLayer.dispose does with the finger's atlas
        assertSame(kept, dc.getSkeletonData(stick, true));
        assertSame(Utils.load_get(ATLAS).findRegion("body"), region(kept, 0, "body"));
    }
}
