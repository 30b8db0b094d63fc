/*
 * Checks ValueUtils' null-safe text comparisons, its emptiness checks, its conversion of values to
 * text and bundleToString's rendering; Robolectric supplies a working Bundle.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueUtilsTest {

    @Test
    public void comparesTextNullSafelyWithAndWithoutCase() {
        assertTrue(ValueUtils.isEqual(null, null));
        assertFalse(ValueUtils.isEqual(null, "a"));
        assertFalse(ValueUtils.isEqual("a", null));
        assertTrue(ValueUtils.isEqual(new String("a"), "a"));
        assertFalse(ValueUtils.isEqual("a", "A"));
        assertTrue(ValueUtils.isNotEqual("a", "A"));
        // isNotEqual mirrors isEqual: a difference in case counts as unequal, and two nulls count
        // as equal.
        assertFalse(ValueUtils.isNotEqual(null, null));

        assertTrue(ValueUtils.isEqualIgnoreCase("a", "A"));
        assertTrue(ValueUtils.isEqualIgnoreCase(null, null));
        assertFalse(ValueUtils.isEqualIgnoreCase(null, "a"));
        assertTrue(ValueUtils.isNotEqualIgnoreCase("a", "b"));
        assertFalse(ValueUtils.isNotEqualIgnoreCase("a", "A"));

        assertTrue(ValueUtils.isEmpty(null));
        assertTrue(ValueUtils.isEmpty(""));
        // Only null and the empty string are empty; a single space is not, so nothing is trimmed.
        assertFalse(ValueUtils.isEmpty(" "));
        assertTrue(ValueUtils.isNotEmpty(" "));
        assertFalse(ValueUtils.isNotEmpty(""));
        assertFalse(ValueUtils.isNotEmpty(null));
    }

    @Test
    public void onlyTextAndNumbersBecomeText() {
        assertEquals("a", ValueUtils.toStringOrNull("a"));
        assertEquals("42", ValueUtils.toStringOrNull(42));
        // A boolean is not converted: true gives null, while Integer 42 and Double 1.5 become
        // their decimal text.
        assertNull(ValueUtils.toStringOrNull(true));
        assertEquals("1.5", ValueUtils.toStringOrNull(1.5));
        assertNull(ValueUtils.toStringOrNull(new Object()));

        // Falls back to the default for a boolean, null or a plain Object, and otherwise converts
        // a Long or a String as toStringOrNull does.
        assertEquals("7", ValueUtils.toStringOrDefault(7L, "d"));
        assertEquals("d", ValueUtils.toStringOrDefault(false, "d"));
        assertEquals("d", ValueUtils.toStringOrDefault(null, "d"));
        assertEquals("x", ValueUtils.toStringOrDefault("x", "d"));
        assertEquals("d", ValueUtils.toStringOrDefault(new Object(), "d"));
    }

    @Test
    public void bundleToStringQuotesTextAndSeparatesEntries() {
        assertNull(ValueUtils.bundleToString(null));
        assertEquals("{}", ValueUtils.bundleToString(new Bundle()));

        Bundle one = new Bundle();
        one.putString("name", "a");
        // Keys print bare and string values double-quoted, with a colon and a space between them.
        assertEquals("{name: \"a\"}", ValueUtils.bundleToString(one));

        Bundle two = new Bundle();
        two.putInt("n", 1);
        two.putString("s", null);
        String text = ValueUtils.bundleToString(two);
        // Bundle promises no key order, so either order of the two entries is accepted; a null
        // string prints as bare null, and entries are joined by a comma and a space.
        assertTrue(text, text.equals("{n: 1, s: null}") || text.equals("{s: null, n: 1}"));
    }
}
