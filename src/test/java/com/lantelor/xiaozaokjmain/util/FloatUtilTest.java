/*
 * Checks FloatUtil's lenient parsing and its test for finite whole floats.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FloatUtilTest {

    @Test
    public void parsesOrGivesNull() {
        // Whitespace around the number is accepted, and exponent notation such as "1e3" parses to
        // 1000.
        assertEquals(Float.valueOf(1.5f), FloatUtil.parseFloatOrNull(" 1.5 "));
        assertEquals(Float.valueOf(1000f), FloatUtil.parseFloatOrNull("1e3"));
        assertNull(FloatUtil.parseFloatOrNull("abc"));
        assertNull(FloatUtil.parseFloatOrNull(null));
    }

    @Test
    public void wholeOnlyWithoutAFraction() {
        assertTrue(FloatUtil.isWhole(3.0f));
        assertTrue(FloatUtil.isWhole(-2f));
        assertFalse(FloatUtil.isWhole(3.5f));
        // NaN and infinity have no fraction, yet they are not counted as whole; only finite
        // integral values are.
        assertFalse(FloatUtil.isWhole(Float.NaN));
        assertFalse(FloatUtil.isWhole(Float.POSITIVE_INFINITY));
    }
}
