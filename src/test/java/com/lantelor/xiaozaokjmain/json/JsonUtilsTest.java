/*
 * Checks JsonUtils' conversions between JSON text, maps and plain objects, and what each gives for
 * null, wrongly shaped or broken input.
 */
package com.lantelor.xiaozaokjmain.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// Robolectric because failures are reported through Bugly, which writes to android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /**
     * Package-private fields and no getters: serialisation reads the fields in declaration order,
     * as the expected JSON shows.
     */
    static class Item {
        String name;
        int count;

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    @Test
    public void parsesJsonObjectsIntoMapsAndGivesNullForAnythingElse() {
        Map<String, Object> map = JsonUtils.toMap("{\"a\":1,\"b\":\"x\",\"c\":{\"d\":true}}");
        // JSON numbers come back as Double, so 1 reads as 1.0.
        assertEquals(1.0, map.get("a"));
        assertEquals("x", map.get("b"));
        assertEquals(Collections.singletonMap("d", true), map.get("c"));
        // toMap given a Map instead of a string yields null.
        assertNull(JsonUtils.toMap(Collections.singletonMap("a", 1)));
        assertNull(JsonUtils.toMap(null));

        assertNull(JsonUtils.parseMap(null));
        // A JSON array, or text cut off part way, gives null rather than an exception.
        assertNull(JsonUtils.parseMap("[1,2]"));
        assertNull(JsonUtils.parseMap("{\"a\":"));
    }

    @Test
    public void convertsObjectsThroughJson() {
        Item item = new Item("book", 3);
        assertEquals("{\"name\":\"book\",\"count\":3}", JsonUtils.toJson(item));
        // toJson(null) is the text "null", while toJsonOrNull gives a Java null.
        assertEquals("null", JsonUtils.toJson(null));
        assertNull(JsonUtils.toJsonOrNull(null));

        Map<String, Object> asMap = JsonUtils.toMapFromObject(item);
        assertEquals("book", asMap.get("name"));
        // The object goes through JSON, so the int 3 comes back as 3.0.
        assertEquals(3.0, asMap.get("count"));
        assertNull(JsonUtils.toMapFromObject(null));

        Item parsed = JsonUtils.fromJson("{\"name\":\"pen\",\"count\":2}", Item.class);
        assertEquals("pen", parsed.name);
        assertEquals(2, parsed.count);
        // An array where an object is expected gives null.
        assertNull(JsonUtils.fromJson("[1]", Item.class));

        Map<String, Object> source = new LinkedHashMap<>();
        source.put("name", "cup");
        source.put("count", 5);
        // The LinkedHashMap's key order carries into the output.
        assertEquals("{\"name\":\"cup\",\"count\":5}", JsonUtils.mapToJson(source));
        // mapToObject goes through JSON, so the Integer 5 lands in the int field.
        assertEquals(5, JsonUtils.mapToObject(source, Item.class).count);
        assertEquals("[1,\"a\"]", JsonUtils.listToJson(Arrays.asList(1, "a")));
    }

    @Test
    public void fieldIsGivenAsItsJsonTextOrNullWhenAbsent() {
        String json = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"id\":7}}";
        // getJsonField returns the value's raw JSON text: strings keep their quotes and objects
        // stay as text.
        assertEquals("0", JsonUtils.getJsonField(json, "code"));
        assertEquals("\"ok\"", JsonUtils.getJsonField(json, "msg"));
        assertEquals("{\"id\":7}", JsonUtils.getJsonField(json, "data"));
        assertNull(JsonUtils.getJsonField(json, "missing"));
    }
}
