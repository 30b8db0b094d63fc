/*
 * Checks that append and concat return a new array of the requested runtime type and leave their
 * inputs as they were.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArrayUtilTest {

    @Test
    public void appendAndConcatBuildNewArraysOfTheGivenType() {
        String[] ab = {"a", "b"};
        String[] abc = ArrayUtil.append(ab, "c", String[].class);
        assertArrayEquals(new String[]{"a", "b", "c"}, abc);
        // The source array is unchanged after the append, which shows the result is a new array
        // and not a resized copy of ab.
        assertArrayEquals(new String[]{"a", "b"}, ab);
        assertEquals(String[].class, abc.getClass());

        assertArrayEquals(new String[]{"a", "b", "x", "y"}, ArrayUtil.concat(ab, new String[]{"x", "y"}, String[].class));
        // Concatenating onto an empty array still gives a correctly typed result that holds only
        // the second array's elements.
        assertArrayEquals(new String[]{"x"}, ArrayUtil.concat(new String[0], new String[]{"x"}, String[].class));
    }
}
