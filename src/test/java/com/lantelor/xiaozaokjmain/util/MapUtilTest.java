/*
 * Covers MapUtil.ParamMap, a chainable wrapper over a map whose typed getters convert stored
 * values or give null.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MapUtilTest {

    @Test
    public void wrapWritesThroughToTheCallersMapAndCreateStartsEmpty() {
        Map<String, Object> own = new HashMap<>();
        MapUtil.ParamMap<String, Object> wrapped = MapUtil.wrap(own).put("a", 1).put("b", "x");
        // wrap keeps the caller's own map, so values put through the wrapper appear directly in
        // own.
        assertSame(own, wrapped.getMap());
        assertEquals(2, own.size());

        assertEquals(0, MapUtil.create().getMap().size());
        assertEquals("v", MapUtil.create().put("k", "v").getMap().get("k"));
        // Wrapping null does not fail; a fresh map is used, and it holds the one entry that was
        // put.
        assertEquals(1, MapUtil.wrap(null).put("k", 1).getMap().size());
    }

    @Test
    public void gettersConvertStoredValuesOrGiveNull() {
        MapUtil.ParamMap<String, Object> map = MapUtil.create()
                .put("bool", true).put("boolText", "true").put("dec", "3.9")
                .put("num", 12.0).put("long", "9000000000").put("text", "hi");

        assertEquals(Boolean.TRUE, map.getBoolean("bool"));
        // getBoolean does not convert text, so "true" stored as a String reads as null.
        assertNull(map.getBoolean("boolText"));
        // getInteger truncates decimal text, so "3.9" gives 3, while getLongValue of the same text
        // gives null.
        assertEquals(Integer.valueOf(3), map.getInteger("dec"));
        assertEquals(Integer.valueOf(12), map.getInt("num"));
        assertEquals(Long.valueOf(9000000000L), map.getLong("long"));
        assertNull(map.getLongValue("dec"));
        // getString turns a stored double into text such as "12.0" but gives null for a stored
        // Boolean.
        assertEquals("12.0", map.getString("num"));
        assertEquals("hi", map.getString("text"));
        assertNull(map.getString("bool"));
        assertNull(map.getInteger("missing"));
        assertNull(map.getLong("missing"));
    }
}
