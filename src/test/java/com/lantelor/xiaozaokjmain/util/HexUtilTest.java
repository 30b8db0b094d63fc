/*
 * Checks HexUtil's upper-case two-digit hex output and its conversion of numbers and numeric text
 * to a byte.
 */
package com.lantelor.xiaozaokjmain.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HexUtilTest {

    @Test
    public void writesTwoUpperCaseDigitsPerByteWithinTheRange() {
        // The byte is read as unsigned, so -1 becomes FF, and small values keep a leading zero, as
        // in 0A.
        assertEquals("FF", HexUtil.toHex((byte) -1));
        assertEquals("0A", HexUtil.toHex((byte) 10));
        assertEquals("7F", HexUtil.toHex((byte) 127));

        byte[] bytes = {0x01, (byte) 0xAB, 0x00, (byte) 0x80};
        assertEquals("01AB0080", HexUtil.bytesToHex(bytes));
        // The two-argument form takes the first n bytes, while the three-argument form takes an
        // offset and a count.
        assertEquals("01AB", HexUtil.bytesToHex(bytes, 2));
        assertEquals("AB00", HexUtil.bytesToHex(bytes, 1, 2));
        // A count that runs past the end is cut at the array's end, so offset 1 with count 10
        // gives the last three bytes.
        assertEquals("AB0080", HexUtil.bytesToHex(bytes, 1, 10));
        assertEquals("", HexUtil.bytesToHex(new byte[0]));
    }

    @Test
    public void convertsNumbersAndNumericTextToAByte() {
        // The value is narrowed to a byte, so 300 wraps to 300 - 256 = 44.
        assertEquals(Byte.valueOf((byte) 44), HexUtil.toByte(300));
        // Numeric text is truncated toward zero, so "12.7" gives 12.
        assertEquals(Byte.valueOf((byte) 12), HexUtil.toByte("12.7"));
        assertEquals(Byte.valueOf((byte) -3), HexUtil.toByte("-3"));
        assertNull(HexUtil.toByte("x"));
        assertNull(HexUtil.toByte(true));
        assertNull(HexUtil.toByte(null));

        // 255 narrows to -1, which is a real value, so the default 9 is used only for input that
        // can't be converted.
        assertEquals(-1, HexUtil.toByteOrDefault(255, (byte) 9));
        assertEquals(9, HexUtil.toByteOrDefault("x", (byte) 9));
    }
}
