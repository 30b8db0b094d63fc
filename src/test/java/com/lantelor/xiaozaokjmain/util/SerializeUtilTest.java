/*
 * Checks that SerializeUtil round-trips a serializable object through bytes, and that it gives
 * null instead of throwing when writing or reading fails.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

// Robolectric because failures are reported through Bugly, which writes to android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class SerializeUtilTest {

    @Test
    public void roundTripsAnObject() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("n", 1);
        map.put("list", new ArrayList<>(java.util.Arrays.asList("a", "b")));
        // assertEquals compares with equals, so this passes only if every key, value and list
        // element reads back equal.
        assertEquals(map, SerializeUtil.deserialize(SerializeUtil.serialize(map)));
    }

    @Test
    public void givesNullWhenItCannotWriteOrRead() {
        ArrayList<Object> holdsUnserializable = new ArrayList<>();
        holdsUnserializable.add(new Object());
        // The ArrayList is Serializable but its plain Object element is not, so writing fails
        // partway through the list.
        assertNull(SerializeUtil.serialize((Serializable) holdsUnserializable));
        // Three arbitrary bytes are not a valid serialized stream, so reading fails.
        assertNull(SerializeUtil.deserialize(new byte[]{1, 2, 3}));
    }
}
