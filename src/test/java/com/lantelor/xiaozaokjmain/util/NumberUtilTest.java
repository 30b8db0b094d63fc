/*
 * Checks NumberUtil's random digit strings, its strict double parsing and its whole-number test
 * across number types.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void randomDigitsHaveTheAskedLength() {
        assertEquals("", NumberUtil.randomDigits(0));
        // A length of zero or below gives an empty string rather than an error.
        assertEquals("", NumberUtil.randomDigits(-3));
        String digits = NumberUtil.randomDigits(40);
        // The regular expression requires exactly 40 characters, all of them digits.
        assertTrue(digits, digits.matches("[0-9]{40}"));
    }

    @Test
    public void parsesDoublesAndTellsWholeNumbers() {
        assertEquals(Double.valueOf(2.5), NumberUtil.parseDoubleOrNull("2.5"));
        // A comma is not accepted as a decimal separator, so "2,5" gives null.
        assertNull(NumberUtil.parseDoubleOrNull("2,5"));
        assertNull(NumberUtil.parseDoubleOrNull(null));

        assertTrue(NumberUtil.isWholeNumber(3.0));
        // Boxed Integer, Double and Float values are all accepted; 7 is whole, while 3.5 and -2.5f
        // are not.
        assertTrue(NumberUtil.isWholeNumber(7));
        assertFalse(NumberUtil.isWholeNumber(3.5));
        assertFalse(NumberUtil.isWholeNumber(-2.5f));
    }
}
