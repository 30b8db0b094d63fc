/*
 * Checks that LongUtil parses only whole numbers from text, and checks its null-aware comparisons.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LongUtilTest {

    @Test
    public void parsesWholeNumbersStrictly() {
        // The value is larger than an int can hold, which shows the parse is not limited to the
        // int range.
        assertEquals(Long.valueOf(9000000000L), LongUtil.parseLongOrNull("9000000000"));
        assertNull(LongUtil.parseLongOrNull("3.5"));
        assertNull(LongUtil.parseLongOrNull(null));

        // A Double is truncated to 3, but decimal text such as "3.5" is rejected with null, unlike
        // IntegerUtil.toInteger.
        assertEquals(Long.valueOf(3), LongUtil.toLong(3.9d));
        assertEquals(Long.valueOf(-12), LongUtil.toLong("-12"));
        assertNull(LongUtil.toLong("3.5"));
        assertNull(LongUtil.toLong(new Object()));
    }

    @Test
    public void comparesByValueAndTreatsNullSafely() {
        // 5000 is outside the default Long.valueOf cache, so equality must be checked by value and
        // not by identity.
        assertTrue(LongUtil.equalsNullSafe(Long.valueOf(5000L), Long.valueOf(5000L)));
        assertTrue(LongUtil.equalsNullSafe(null, null));
        assertFalse(LongUtil.equalsNullSafe(null, 1L));
        assertFalse(LongUtil.equalsNullSafe(1L, 2L));

        assertTrue(LongUtil.isNonNegative(0L));
        assertFalse(LongUtil.isNonNegative(-1L));
        assertFalse(LongUtil.isNonNegative(null));
        // Null counts as negative or null but not as non-negative, so the two predicates are not
        // opposites for null.
        assertTrue(LongUtil.isNegativeOrNull(null));
        assertTrue(LongUtil.isNegativeOrNull(-1L));
        assertFalse(LongUtil.isNegativeOrNull(0L));
    }
}
