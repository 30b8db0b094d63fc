/*
 * Checks max and min over int arrays, varargs and Integer iterators, with fixed limits returned
 * for empty input.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class IntArrayUtilTest {

    @Test
    public void findsExtremesOfArraysWithLimitsForNone() {
        assertEquals(7, IntArrayUtil.max(new int[]{-5, 7, 3}));
        assertEquals(-5, IntArrayUtil.min(3, -5, 7));
        assertEquals(-2, IntArrayUtil.max(new int[]{-9, -2}));
        // An empty input gives the opposite extreme: MIN_VALUE for max and MAX_VALUE for min.
        assertEquals(Integer.MIN_VALUE, IntArrayUtil.max(new int[0]));
        assertEquals(Integer.MAX_VALUE, IntArrayUtil.min());
    }

    @Test
    public void findsExtremesOfIteratorsAndConsumesThem() {
        Iterator<Integer> it = Arrays.asList(4, -1, 9, 2).iterator();
        assertEquals(9, IntArrayUtil.max(it));
        // max reads the iterator to its end, so the same iterator can't be used again afterwards.
        assertFalse(it.hasNext());
        assertEquals(-1, IntArrayUtil.min(Arrays.asList(4, -1, 9, 2).iterator()));
        assertEquals(Integer.MIN_VALUE, IntArrayUtil.max(Collections.<Integer>emptyIterator()));
        assertEquals(Integer.MAX_VALUE, IntArrayUtil.min(Collections.<Integer>emptyIterator()));
    }
}
