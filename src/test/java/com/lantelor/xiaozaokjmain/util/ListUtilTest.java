/*
 * Checks that ListUtil treats null and empty lists alike as empty.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

public class ListUtilTest {

    @Test
    public void nullAndEmptyListsCountAsEmpty() {
        assertTrue(ListUtil.isNullOrEmpty(null));
        assertTrue(ListUtil.isNullOrEmpty(Collections.emptyList()));
        // A list whose only element is null still has size 1, so it is not empty.
        assertFalse(ListUtil.isNullOrEmpty(Collections.singletonList(null)));

        assertFalse(ListUtil.isNotEmpty(null));
        assertFalse(ListUtil.isNotEmpty(Collections.emptyList()));
        assertTrue(ListUtil.isNotEmpty(Collections.singletonList("a")));
    }
}
