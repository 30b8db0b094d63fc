/*
 * Thin wrappers over android.util.Base64. Encoding uses NO_WRAP, so the text is one line; decoding
 * uses DEFAULT, which also accepts text that contains line breaks.
 */
package com.lantelor.xiaozaokjmain.util;

import android.util.Base64;

/**
 * Standard Base64 text for bytes (no line breaks), and back.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
