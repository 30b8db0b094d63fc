/*
 * Checks that TimingUtils.logExecutionTime runs the supplied task exactly once and passes its
 * return value back unchanged.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimingUtilsTest {

    @Test
    public void runsTheTaskOnceAndReturnsItsResult() {
        final int[] runs = {0};
        assertEquals("done", TimingUtils.logExecutionTime(() -> {
            runs[0]++;
            return "done";
        }));
        assertEquals(1, runs[0]);
    }
}
