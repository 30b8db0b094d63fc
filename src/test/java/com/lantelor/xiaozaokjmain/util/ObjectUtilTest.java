/*
 * Checks ObjectUtil's null-safe equality and its varargs test that no argument is empty.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

public class ObjectUtilTest {

    @Test
    public void equalsIsNullSafeAndByValue() {
        assertTrue(ObjectUtil.equalsNullSafe(null, null));
        assertFalse(ObjectUtil.equalsNullSafe(null, "a"));
        assertFalse(ObjectUtil.equalsNullSafe("a", null));
        // new String gives a distinct instance, so a pass shows the comparison uses equals rather
        // than reference identity.
        assertTrue(ObjectUtil.equalsNullSafe(new String("a"), "a"));
    }

    @Test
    public void allNonEmptyRejectsNullAndEmptyTextOnly() {
        assertTrue(ObjectUtil.allNonEmpty());
        // Blank text, zero and an empty list all pass, so only null and the empty string fail;
        // with no arguments at all the result is true.
        assertTrue(ObjectUtil.allNonEmpty("a", " ", 0, Collections.emptyList()));
        assertFalse(ObjectUtil.allNonEmpty("a", null));
        assertFalse(ObjectUtil.allNonEmpty("", "a"));
    }
}
