/*
 * Pins down IntegerUtil's null-aware comparisons and how toInteger converts numbers and text.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntegerUtilTest {

    @Test
    public void comparesByValueAndTreatsNullSafely() {
        // 1000 is outside the default Integer.valueOf cache, so the two boxes are normally
        // separate objects and only a value comparison passes.
        assertTrue(IntegerUtil.equalsNullSafe(Integer.valueOf(1000), Integer.valueOf(1000)));
        assertTrue(IntegerUtil.equalsNullSafe(null, null));
        assertFalse(IntegerUtil.equalsNullSafe(null, 1));
        assertFalse(IntegerUtil.equalsNullSafe(1, null));
        assertTrue(IntegerUtil.notEqualsNullSafe(1, 2));
        assertFalse(IntegerUtil.notEqualsNullSafe(null, null));

        assertTrue(IntegerUtil.isGreaterThan(3, 2));
        assertFalse(IntegerUtil.isGreaterThan(2, 2));
        // Null is never greater than any value, even MIN_VALUE, and never less than any value,
        // even MAX_VALUE.
        assertFalse(IntegerUtil.isGreaterThan(null, Integer.MIN_VALUE));
        assertTrue(IntegerUtil.isLessThan(1, 2));
        assertFalse(IntegerUtil.isLessThan(2, 2));
        assertFalse(IntegerUtil.isLessThan(null, Integer.MAX_VALUE));

        // Null counts as negative here, and the next checks show it is not non-negative either.
        assertTrue(IntegerUtil.isNegativeOrNull(null));
        assertTrue(IntegerUtil.isNegativeOrNull(-1));
        assertFalse(IntegerUtil.isNegativeOrNull(0));
        assertTrue(IntegerUtil.isNonNegative(0));
        assertFalse(IntegerUtil.isNonNegative(-1));
        assertFalse(IntegerUtil.isNonNegative(null));
    }

    @Test
    public void convertsNumbersAndTruncatesNumericText() {
        assertEquals(Integer.valueOf(3), IntegerUtil.toInteger(3.9d));
        // Decimal text is truncated toward zero, so "3.9" gives 3 and "-3.9" gives -3.
        assertEquals(Integer.valueOf(3), IntegerUtil.toInteger("3.9"));
        assertEquals(Integer.valueOf(-3), IntegerUtil.toInteger("-3.9"));
        // A value beyond the int range is clamped: "1e12" gives Integer.MAX_VALUE.
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), IntegerUtil.toInteger("1e12"));
        assertNull(IntegerUtil.toInteger("abc"));
        // A Boolean is not treated as a number, so it gives null instead of 0 or 1.
        assertNull(IntegerUtil.toInteger(true));
        assertNull(IntegerUtil.toInteger(null));

        assertEquals(42, IntegerUtil.toIntOrDefault("42", -1));
        // An empty string can't be converted, so the default -1 is returned.
        assertEquals(-1, IntegerUtil.toIntOrDefault("", -1));
    }
}
