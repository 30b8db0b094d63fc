/*
 * Checks that Base64Util encodes without line breaks and decodes its own output, including text
 * that has a line break in it.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Base64UtilTest {

    @Test
    public void encodesOnOneLineAndDecodesBack() {
        assertEquals("aGk=", Base64Util.encode("hi".getBytes(StandardCharsets.UTF_8)));
        byte[] data = new byte[200];
        // Multiplying i by 7 and casting to byte wraps past 127, so the 200 bytes include negative
        // values as well.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        String text = Base64Util.encode(data);
        assertFalse(text.contains("\n"));
        assertArrayEquals(data, Base64Util.decode(text));
        // A newline inserted at position 76 must be ignored by decode, so text wrapped in
        // 76-character lines still round-trips.
        assertArrayEquals(data, Base64Util.decode(text.substring(0, 76) + "\n" + text.substring(76)));

        // A single character cannot be a full Base64 group, so decode throws rather than returning
        // partial bytes.
        assertThrows(IllegalArgumentException.class, () -> Base64Util.decode("a"));
    }
}
