/*
 * Checks that PaddingUtil.padWithZeros left-pads text with zeros up to the given length.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaddingUtilTest {

    @Test
    public void padsOnTheLeftUpToTheLengthAndNeverCuts() {
        assertEquals("000123", PaddingUtil.padWithZeros("123", 6));
        assertEquals("05", PaddingUtil.padWithZeros("5", 2));
        assertEquals("00", PaddingUtil.padWithZeros("", 2));
        assertEquals("123", PaddingUtil.padWithZeros("123", 3));
        // Text already longer than the length comes back whole: 12345 at length 2 stays 12345.
        assertEquals("12345", PaddingUtil.padWithZeros("12345", 2));
    }
}
