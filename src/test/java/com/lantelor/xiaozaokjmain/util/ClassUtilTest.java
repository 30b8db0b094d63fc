/*
 * Checks that ClassUtil.getClassName gives a nested class's binary name and returns null for null.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ClassUtilTest {

    static class Inner {
    }

    @Test
    public void givesTheBinaryNameOrNullForNull() {
        // The binary name joins a nested class to its outer class with "$" rather than ".", so the
        // expected text ends in "ClassUtilTest$Inner".
        assertEquals("com.lantelor.xiaozaokjmain.util.ClassUtilTest$Inner", ClassUtil.getClassName(new Inner()));
        assertNull(ClassUtil.getClassName(null));
    }
}
