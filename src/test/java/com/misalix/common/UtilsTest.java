/*
 * Tests the asset helpers and the rotated rectangle check in Utils. The class setup writes a 4 by
 * 4 PNG and a one-region atlas into local files, so the atlas can be loaded on the headless
 * backend.
 */
package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.misalix.test.HeadlessGdx;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilsTest {
    static final String ATLAS = "target/test-assets/u.atlas";

    @BeforeClass
    public static void gdx() {
        HeadlessGdx.start();
        PixmapIO.writePNG(Gdx.files.local("target/test-assets/u.png"), new Pixmap(4, 4, Pixmap.Format.RGBA8888));
        Gdx.files.local(ATLAS).writeString("\nu.png\nsize: 4,4\nformat: RGBA8888\nfilter: Nearest,Nearest\n"
                + "repeat: none\nr\n  rotate: false\n  xy: 0, 0\n  size: 4, 4\n  orig: 4, 4\n  offset: 0, 0\n  index: -1\n", false);
    }

    @Test
    public void loadAndUnloadGoThroughTheAssetManager() {
        // load_get loads the atlas at once and hands back the same object on later calls, holding
        // a single reference.
        new BaseGame().create();
        AssetManager am = Utils.getAssetManager();
        TextureAtlas atlas = Utils.load_get(ATLAS);
        assertNotNull(atlas.findRegion("r"));
        assertSame("loaded once", atlas, Utils.load_get(ATLAS));
        assertEquals(1, am.getReferenceCount(ATLAS));

        // A second load raises the count to 2, so the first unload keeps the atlas and the second
        // frees it.
        Utils.load(ATLAS, TextureAtlas.class);
        Utils.finishLoading();
        assertEquals(2, am.getReferenceCount(ATLAS));
        Utils.unload(ATLAS);
        assertSame(atlas, Utils.getTextureAtlas(ATLAS));
        Utils.unload(ATLAS);
        assertFalse(am.isLoaded(ATLAS));
        Utils.unload(ATLAS); // not held any more: ignored
    }

    @Test
    public void rectanglesIntersectAsTurnedAboutTheirPivots() {
        // a spans x 0 to 10 and b spans x 15 to 25; each pivot is a fraction of width and height,
        // and the angles are in degrees.
        Rectangle a = new Rectangle(0, 0, 10, 2), b = new Rectangle(15, 0, 10, 2);
        assertFalse(Utils.isIntersect(a, 0, 0, 0, b, 0, 0.5f, 0));
        assertTrue("turned about its left end it reaches back over a", Utils.isIntersect(a, 0, 0, 0, b, 0, 0.5f, 180));
        assertFalse("turned about its centre it stays", Utils.isIntersect(a, 0, 0, 0, b, 0.5f, 0.5f, 180));
        // a turned 90 about its right end (10, 1) covers x 9 to 11, inside the 5 to 15 that b
        // reaches when turned about its left end.
        assertTrue(Utils.isIntersect(a, 1, 0.5f, 90, b, 0, 0.5f, 180));
    }
}
