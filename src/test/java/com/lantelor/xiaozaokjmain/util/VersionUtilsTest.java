/*
 * Checks VersionUtils' two extractors, which keep version text from the first digit onward, and
 * isVersionEqual, which compares part by part while ignoring letters, any prefix before the first
 * digit and trailing zero parts.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void numericVersionKeepsDigitsAndDotsFromTheFirstDigit() {
        assertEquals("3.8.3", VersionUtils.extractNumericVersion("v3.8.3-beta"));
        // The first character that is neither a digit nor a dot ends extraction: in 3.8a.1 the a
        // stops it at 3.8.
        assertEquals("3.8", VersionUtils.extractNumericVersion("3.8a.1"));
        // An empty part becomes 0 and a trailing dot is dropped, so 3..5 gives 3.0.5 and 3. gives
        // 3; dots before the first digit are skipped, so ..12 gives 12.
        assertEquals("3.0.5", VersionUtils.extractNumericVersion("3..5"));
        assertEquals("3", VersionUtils.extractNumericVersion("3."));
        assertEquals("12", VersionUtils.extractNumericVersion("..12"));
        assertEquals("", VersionUtils.extractNumericVersion("beta"));
        assertNull(VersionUtils.extractNumericVersion(null));
    }

    @Test
    public void versionAlsoKeepsLowerCaseLettersAfterTheFirstDigit() {
        assertEquals("3.8.3a", VersionUtils.extractVersion("3.8.3a-rc"));
        assertEquals("3.20.5", VersionUtils.extractVersion("v3.20.5"));
        // Lower-case letters are kept but the first upper-case one ends extraction: 3bB2 gives 3b.
        assertEquals("3b", VersionUtils.extractVersion("3bB2"));
        assertEquals("2.0.1", VersionUtils.extractVersion("2..1."));
        assertEquals("", VersionUtils.extractVersion("none"));
        assertNull(VersionUtils.extractVersion(null));
    }

    @Test
    public void equalVersionsIgnoreLettersAndTrailingZeros() {
        assertTrue(VersionUtils.isVersionEqual("3.8", "3.8.0a"));
        assertTrue(VersionUtils.isVersionEqual("3.8.0.0", "v3.8"));
        assertTrue(VersionUtils.isVersionEqual("3.20.5", "3.20.5"));
        assertFalse(VersionUtils.isVersionEqual("3.8.1", "3.8"));
        assertFalse(VersionUtils.isVersionEqual("3.8", "3.8.1"));
        assertFalse(VersionUtils.isVersionEqual("3.9", "3.8"));
        // Text without digits never equals anything, not even identical text, and a null first
        // argument also gives false.
        assertFalse(VersionUtils.isVersionEqual("beta", "beta"));
        assertFalse(VersionUtils.isVersionEqual(null, "3.8"));
    }
}
