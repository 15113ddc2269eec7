package com.misalix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class PlatformUtilsTest {
    final List<String> got = new ArrayList<String>();
    Boolean focus; // null: the platform leaves message 41 unanswered

    {
        new PlatformDC((m, b) -> {
            got.add(m + ":" + b.i + "," + b.str + "," + b.map);
            if (m == 50) {
                b.str = "answer";
                b.map.put("k", 1);
            }
            if (m == 41 && focus != null) b.b = focus;
            if (m == 6) b.b = true;
        });
    }

    @Test
    public void messagesReachThePlatformEachWithAFreshBundle() {
        assertEquals("answer", PlatformUtils.query(50).str);
        PlatformUtils.call0(7);
        PlatformUtils.buyGoods(3);
        PlatformUtils.closeFullAd();
        assertEquals(Arrays.asList("50:0,null,{}", "7:0,null,{}", "10:3,null,{}", "14:0,null,{}"), got);
    }

    @Test
    public void answersComeBackInTheBundleAndFocusDefaultsWhenUnanswered() {
        assertEquals(1, PlatformUtils.query(50).map.get("k"));
        assertTrue(PlatformUtils.isShowingFullAd());
        assertTrue(PlatformUtils.isFocused(true));
        assertFalse(PlatformUtils.isFocused(false));
        focus = false;
        assertFalse(PlatformUtils.isFocused(true));
        assertEquals("41:0,null,{}", got.get(got.size() - 1));
    }
}
