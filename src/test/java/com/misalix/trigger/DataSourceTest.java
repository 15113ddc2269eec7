/*
 * Unit tests for the trigger data sources. They parse bundle text into string and int lookups,
 * layer sources by priority, put a writable pocket over a read-only chain, merge sources, draw
 * random ints in a range, and check the rate-limited Starter. Each source is built from literal
 * strings, so every expected value can be traced back to the text.
 */
package com.misalix.trigger;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.NoSuchElementException;
import org.junit.Test;

public class DataSourceTest {

    @Test
    public void bundleTextParsesToLookups() {
        // The first string holds string entries and the second int entries; ':' separates entries
        // and the first '=' splits key from value, and the passing "path" lookup shows that the
        // space after ':' is not part of the key.
        MyBundleData b = new MyBundleData("name=bob: path=a=b", "hp=3:speed=-2");
        assertEquals("bob", b.getString("name"));
        assertEquals("a=b", b.getString("path")); // value keeps everything after the first '='
        // The two-argument form returns the stored value boxed, and the default only when the key
        // is missing.
        assertEquals(Integer.valueOf(-2), b.getInt("speed", null));
        assertEquals("def", b.getString("none", "def"));
        assertEquals(new HashSet<String>(Arrays.asList("hp", "speed")), b.getIntKeys());
        try {
            // Without a default, a missing int key throws NoSuchElementException.
            b.getInt("none");
            fail();
        } catch (NoSuchElementException expected) {
        }
        // parse takes its separators as arguments: ',' between entries and ';' between key and
        // value.
        SimpleBundleData s = SimpleBundleData.parse("k;v", "n;5", ',', ';');
        assertEquals("v", s.getString("k"));
        assertEquals(5, s.getInt("n"));
        try {
            // An entry with no separator is rejected with IllegalArgumentException.
            new MyBundleData("novalue", null).getString("x", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void chainAndPocketReadHigherPriorityFirst() {
        MapBundle low = SimpleBundleData.parse("a=low:b=low", "n=1");
        MapBundle high = SimpleBundleData.parse("a=high", "");
        // The first argument has the higher priority: its "a" hides low's, while "b" and "n" come
        // through from low.
        DataSourceChain chain = new DataSourceChain(high, low);
        assertEquals("high", chain.getString("a"));
        assertEquals("low", chain.getString("b"));
        assertEquals(1, chain.getInt("n"));
        // The key set is the union of both layers.
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), chain.getStringKeys());

        DataPocket pocket = new DataPocket(chain);
        // Setters return the pocket, so calls chain; "c" exists only in the pocket.
        pocket.setString("b", "mine").setInt("n", 9).setString("c", "new");
        assertEquals("mine", pocket.getString("b"));
        assertEquals(9, pocket.getInt("n"));
        assertEquals("low", low.getString("b")); // writes never reach the config
        pocket.setString("b", null); // null removes the runtime value, config shows again
        assertEquals("low", pocket.getString("b"));
        // The pocket's keys are the chain's keys plus its own, here "c".
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), pocket.getStringKeys());
        try {
            // A null key throws NullPointerException.
            pocket.setInt(null, 1);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void mergeKeepsExistingKeysAndRandomStaysInRange() {
        MapBundle ctx = SimpleBundleData.parse("a=mine", "");
        // ctx keeps its own "a", and the second source adds the keys ctx lacks.
        DataSource merged = DataSourceUtils.merge(ctx, SimpleBundleData.parse("a=other:b=other", "n=4"));
        assertEquals("mine", merged.getString("a"));
        assertEquals("other", merged.getString("b"));
        assertEquals(4, merged.getInt("n"));

        // "lo2" gives the exclusive upper bound for "lo", so draws fall in 3 to 6; "fix" has no
        // "fix2" and returns 5 unchanged.
        DataRandomI r = new DataRandomI(SimpleBundleData.parse("", "lo=3:lo2=7:fix=5"));
        for (int i = 0; i < 200; i++) {
            int v = r.getInt("lo");
            assertTrue(v >= 3 && v < 7);
        }
        assertEquals(5, r.getInt("fix"));
        assertEquals(Integer.valueOf(8), r.getInt("none", 8));
        assertEquals(2, DataSourceUtils.getIntR(r, "none", 2, "2"));
    }

    @Test
    public void starterTakesOnlyAfterBucketPassesOneAndInterval() {
        // The interpolation returns 4 at any time, so the bucket grows by 4 per second of update:
        // 0.25 s gives 1 and 0.55 s gives 2.2.
        Starter s = new Starter().setBucket(2).setMinimalInterval(0.5f).setInterpolation(new Interpolation() {
            @Override
            public float call(float time) {
                return 4;
            }
        });
        s.update(0.25f); // bucket 1: not more than 1
        assertFalse(s.take());
        s.update(0.2f);  // bucket 1.8 but only 0.45 s elapsed
        assertFalse(s.take());
        s.update(0.1f);  // bucket 2.2, 0.55 s
        assertTrue(s.take());
        // The first take leaves one of the two allowed by setBucket(2).
        assertEquals(1, s.getRemain());
        s.update(0.5f);
        assertTrue(s.take());
        // After two takes the starter is empty, and more time does not allow a third.
        assertTrue(s.empty());
        s.update(1f);
        assertFalse(s.take());
    }
}
