/*
 * Checks where the common actors and Xpatch draw and what they hit, using a SpriteBatch that
 * records each drawn box instead of drawing it. The texture and the recording batch are static and
 * built once, after HeadlessGdx.start, and every test shares them. Each call to outer reports only
 * the boxes drawn since the previous call, so every draw is followed by one assertBox on it.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.FloatArray;
import com.misalix.common.TextureString;
import com.misalix.common.Xpatch;
import com.misalix.test.HeadlessGdx;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ActorsTest {
    /** Keeps the box (x0, y0, x1, y1) of every unrotated region drawn. */
    static class Boxes extends SpriteBatch {
        final FloatArray b = new FloatArray();

        @Override
        public void draw(TextureRegion r, float x, float y, float ox, float oy, float w, float h, float sx, float sy, float rot) {
            // The box is scaled about the origin (ox, oy), counted from (x, y), and rotation is
            // ignored; x 60, ox 20, w 40, sx 2 gives 40 to 120.
            float x0 = x + ox - ox * sx, y0 = y + oy - oy * sy;
            b.addAll(x0, y0, x0 + w * sx, y0 + h * sy);
        }

        @Override
        public void draw(TextureRegion r, float x, float y, float w, float h) {
            // TexStringActor.drawMe uses this overload with widths already scaled, so the box is
            // taken as given.
            b.addAll(x, y, x + w, y + h);
        }

        /** Outer box of all drawn, then forgets them. */
        float[] outer() {
            // Needs at least one box recorded since the last call, because b.get(0) reads the
            // first one.
            float[] o = {b.get(0), b.get(1), b.get(2), b.get(3)};
            for (int i = 4; i < b.size; i += 4) {
                o[0] = Math.min(o[0], b.get(i));
                o[1] = Math.min(o[1], b.get(i + 1));
                o[2] = Math.max(o[2], b.get(i + 2));
                o[3] = Math.max(o[3], b.get(i + 3));
            }
            // Clearing here keeps the next outer from mixing in earlier draws.
            b.clear();
            return o;
        }
    }

    static Texture texture;
    static Boxes batch;

    @BeforeClass
    public static void gdx() {
        HeadlessGdx.start();
        texture = new Texture(64, 64, Pixmap.Format.RGBA8888);
        batch = new Boxes();
    }

    static TextureRegion region(int w, int h) {
        return new TextureRegion(texture, 0, 0, w, h);
    }

    static void assertBox(float[] box, float x0, float y0, float x1, float y1) {
        assertEquals(x0, box[0], 1e-3);
        assertEquals(y0, box[1], 1e-3);
        assertEquals(x1, box[2], 1e-3);
        assertEquals(y1, box[3], 1e-3);
    }

    @Test
    public void scalableAnchorActorIsDrawnAndHitAroundItsAnchor() {
        ScalableAnchorActor a = new ScalableAnchorActor(region(40, 20));
        a.setAnchor(1, 0.5f);
        a.setPosition(100, 100);
        Group g = new Group();
        g.addActor(a);
        a.draw(batch, 1);
        // With anchor (1, 0.5) at (100, 100), the 40 by 20 box runs from 100 - 40 = 60 to 100, and
        // from 100 - 10 = 90 to 110.
        assertBox(batch.outer(), 60, 90, 100, 110);
        assertNull("takes no touches until made touchable", g.hit(80, 100, true));
        a.setTouchable(Touchable.enabled);
        // The point (61, 91) is local (-39, -9) from the anchor; AnchorActor.hit adds 40 and 10,
        // giving (1, 1), inside.
        assertSame(a, g.hit(61, 91, true));
        assertNull(g.hit(101, 100, true));

        a.setScale(2); // about the centre of its box, (80, 100)
        a.draw(batch, 1);
        assertBox(batch.outer(), 40, 80, 120, 120);
        assertSame(a, g.hit(41, 81, true));
        assertSame(a, g.hit(119, 119, true));
        assertNull(g.hit(39, 100, true));

        a.setScale(1);
        a.setRotation(90); // now 20 wide and 40 high around (80, 100)
        // Taken about (80, 100), the point (75, 118) is (-5, 18), which turns to (18, 5) and lies
        // within half sizes 20 and 10. The point (65, 100) turns to (0, 15), outside.
        assertSame(a, g.hit(75, 118, true));
        assertNull(g.hit(65, 100, true));
    }

    @Test
    public void texStringActorIsAsWideAsItsTextInTheTextureString() {
        TextureString ts = new TextureString();
        ts.add('1', region(10, 16));
        ts.add('2', region(14, 20)); // space: the mean glyph width, 12
        StringBuilder sb = new StringBuilder("12");
        TexStringActor t = new TexStringActor(ts, sb);
        // Width is 10 + 14; with " 1" appended it becomes 10 + 14 + 12 + 10 = 46.
        assertEquals(24, t.getWidth(), 0);
        assertEquals(20, t.getHeight(), 0);
        sb.append(" 1"); // the actor shows the builder as it is now
        assertEquals(46, t.getWidth(), 0);

        t.setAnchor(1, 0);
        t.setPosition(200, 50);
        t.setScale(0.5f);
        t.draw(batch, 1);
        // At scale 0.5 the text is 23 by 10, and anchor (1, 0) puts its lower right corner at
        // (200, 50).
        assertBox(batch.outer(), 177, 50, 200, 60);
        Group g = new Group();
        g.addActor(t); // touched where it is drawn
        assertSame(t, g.hit(178, 51, true));
        assertSame(t, g.hit(199, 59, true));
        assertNull(g.hit(176, 55, true));
        assertNull(g.hit(190, 61, true));
    }

    @Test
    public void xpatchIsDrawnAsWideAsAsked() {
        Xpatch p = Xpatch.create(region(30, 8), 10, 10);
        p.draw(batch, 100, 50, 200);
        // Entries 4 and 6 are the x bounds of the second box, the middle: 200 minus two 10-pixel
        // ends.
        assertEquals(180, batch.b.get(6) - batch.b.get(4), 1e-3); // the stretched middle
        assertBox(batch.outer(), 0, 46, 200, 54);
        p.draw(batch, 100, 50, 10); // narrower than both ends: they shrink
        assertBox(batch.outer(), 95, 46, 105, 54);
        p.setAnchorXY(0, 0);
        p.drawCut(batch, 0, 0, 200, 50, 1, 1, 0);
        assertBox(batch.outer(), 0, 0, 50, 8);

        XpatchActor xa = new XpatchActor(p);
        xa.setWidth(189);
        xa.setAnchorX(1);
        xa.setPosition(700, 40);
        xa.setScale(0.5f); // about its anchor, the right end
        xa.draw(batch, 1);
        // At scale 0.5 the width is 94.5, so the box ends at 700 and starts at 605.5. The height
        // is 4, centred on y 40.
        assertBox(batch.outer(), 605.5f, 38, 700, 42);
    }
}
