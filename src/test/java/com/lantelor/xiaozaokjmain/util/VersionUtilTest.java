/*
 * Checks that VersionUtil.isSdkAtLeast compares with the running API level and treats an equal
 * level as met.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {

    @Test
    public void comparesWithTheRunningApiLevelInclusively() {
        // Robolectric runs at API 35 (robolectric.properties).
        assertTrue(VersionUtil.isSdkAtLeast(21));
        assertTrue(VersionUtil.isSdkAtLeast(35));
        // One above the level the run is configured for, so it must fail.
        assertFalse(VersionUtil.isSdkAtLeast(36));
    }
}
