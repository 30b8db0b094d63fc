/*
 * Null-tolerant string comparisons and emptiness checks, conversion of String or Number values to
 * text, and a brace-delimited dump of an Android Bundle. Every method is static and keeps no
 * state, and each negated variant simply inverts its positive counterpart.
 */
package com.lantelor.xiaozaokjmain.util;

import android.os.Bundle;

import java.util.Iterator;

import javax.annotation.Nullable;

/**
 * Description : 值检查
 */
public class ValueUtils {

    public static boolean isEqual(String x, String y) {
        // Two nulls count as equal. A null x with a non-null y is unequal, and a non-null x with a
        // null y reaches equals, which returns false.
        if (x == null) {
            return y == null;
        }
        return x.equals(y);
    }

    public static boolean isEqualIgnoreCase(String x, String y) {
        if (x == null) {
            return y == null;
        }
        return x.equalsIgnoreCase(y);
    }

    public static boolean isNotEqual(String x, String y) {
        return !isEqual(x, y);
    }

    public static boolean isNotEqualIgnoreCase(String x, String y) {
        return !isEqualIgnoreCase(x, y);
    }

    public static boolean isEmpty(String x) {
        // Whitespace-only strings such as " " are not treated as empty.
        return x == null || x.equals("");
    }

    public static boolean isNotEmpty(String x) {
        return x != null && !x.equals("");
    }

    @Nullable
    public static String toStringOrNull(@Nullable Object object) {
        if (object instanceof String) {
            return (String) object;
        } else if (object instanceof Number) {
            return object.toString();
        }
        return null;
    }

    public static String toStringOrDefault(@Nullable Object object, @Nullable String dft) {
        String str = toStringOrNull(object);
        return str != null ? str : dft;
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Entries appear in the key set's iteration order, giving for example {name: "a", count:
        // 3}. A null value prints as null without quotes.
        Iterator<String> keys = bundle.keySet().iterator();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        while (keys.hasNext()) {
            String key = keys.next();
            stringBuilder.append(key);
            stringBuilder.append(": ");
            Object value = bundle.get(key);
            if (value instanceof String) {
                stringBuilder.append("\"").append(value).append("\"");
            } else {
                stringBuilder.append(value);
            }
            // Checked after appending so that no comma follows the last entry.
            if (keys.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

}
