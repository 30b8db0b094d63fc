/*
 * Pins down which values BooleanUtil.toBoolean accepts and how its null-aware predicates treat
 * null. Booleans pass through unchanged. Numbers count by their whole part, where 0 is false and 1
 * is true. Only the listed spellings of text are recognised. Everything else gives null, and
 * toBooleanOrDefault swaps that null for the caller's default.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BooleanUtilTest {

    @Test
    public void toBooleanReadsBooleansNumbersZeroOrOneAndTheListedSpellings() {
        assertEquals(Boolean.TRUE, BooleanUtil.toBoolean(true));
        assertEquals(Boolean.FALSE, BooleanUtil.toBoolean(0));
        assertEquals(Boolean.TRUE, BooleanUtil.toBoolean(1L));
        // Fractional numbers are judged by their whole part, so 0.7 reads as false and 1.9 as
        // true, while 2 is neither and gives null.
        assertEquals(Boolean.FALSE, BooleanUtil.toBoolean(0.7));
        assertEquals(Boolean.TRUE, BooleanUtil.toBoolean(1.9));
        assertNull(BooleanUtil.toBoolean(2));
        for (String s : new String[]{"0", "false", "False", "FALSE", "f", "F"}) {
            assertEquals(s, Boolean.FALSE, BooleanUtil.toBoolean(s));
        }
        for (String s : new String[]{"1", "true", "True", "TRUE", "t", "T"}) {
            assertEquals(s, Boolean.TRUE, BooleanUtil.toBoolean(s));
        }
        // The text is not trimmed, so a leading space makes an otherwise valid "true"
        // unrecognised.
        assertNull(BooleanUtil.toBoolean(" true"));
        assertNull(BooleanUtil.toBoolean("yes"));
        assertNull(BooleanUtil.toBoolean(new Object()));
        assertNull(BooleanUtil.toBoolean(null));

        assertTrue(BooleanUtil.toBooleanOrDefault("T", false));
        assertFalse(BooleanUtil.toBooleanOrDefault(0, true));
        // The default is used only when the value can't be read at all, as with "yes"; a
        // recognised value always wins over it.
        assertTrue(BooleanUtil.toBooleanOrDefault("yes", true));
        assertFalse(BooleanUtil.toBooleanOrDefault(null, false));
    }

    @Test
    public void nullIsNeitherTrueNorFalseButIsNotTrue() {
        assertTrue(BooleanUtil.isTrue(true));
        assertFalse(BooleanUtil.isTrue(false));
        assertFalse(BooleanUtil.isTrue(null));

        assertTrue(BooleanUtil.isFalse(false));
        assertFalse(BooleanUtil.isFalse(true));
        assertFalse(BooleanUtil.isFalse(null));

        // isNotTrue is not the same as isFalse, because null counts as not true while it does not
        // count as false.
        assertTrue(BooleanUtil.isNotTrue(null));
        assertTrue(BooleanUtil.isNotTrue(false));
        assertFalse(BooleanUtil.isNotTrue(true));
    }
}
