package com.misalix.stickboy.newworld;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringDecoderTest {

    @Test
    public void checkAcceptsCountedGroupsOnly() {
        assertTrue(StringDecoder.check(null));
        assertTrue(StringDecoder.check(""));
        assertTrue(StringDecoder.check("ab"));
        assertTrue(StringDecoder.check("12[ab]"));
        assertTrue(StringDecoder.check("2[a3[bc]]d"));
        assertFalse(StringDecoder.check("3[a"));   // unclosed
        assertFalse(StringDecoder.check("a]"));    // close without open
        assertFalse(StringDecoder.check("[a]"));   // '[' needs a count
        assertFalse(StringDecoder.check("12a"));   // count not followed by '['
    }

    @Test
    public void decodeRepeatsNestedGroupsAndJoinsText() {
        assertEquals("ab", StringDecoder.decode("ab"));
        assertEquals("xyxyxyxyxyxyxyxyxyxyxyxy", StringDecoder.decode("12[xy]"));
        assertEquals("abccabcc", StringDecoder.decode("2[ab2[c]]"));
        assertEquals("qzzwzzwr", StringDecoder.decode("q2[zzw]r"));
    }

    @Test
    public void decodeRejectsUnmatchedClose() {
        try {
            StringDecoder.decode("a]");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
