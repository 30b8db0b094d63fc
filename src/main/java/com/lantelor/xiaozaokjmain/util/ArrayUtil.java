/*
 * Builds new, longer arrays; the array class argument gives Array.newInstance the runtime
 * component type that the erased type T cannot supply.
 */
package com.lantelor.xiaozaokjmain.util;

import java.lang.reflect.Array;

public class ArrayUtil {

    public static <T> T[] append(T[] arr, T element,Class<T[]> clazz) {
        // One extra slot: a 3-element arr yields length 4, with element at index 3.
        final T[] result = (T[])Array.newInstance(clazz.getComponentType(), arr.length + 1);
        System.arraycopy(arr, 0, result, 0, arr.length);
        result[arr.length] = element;
        return result;
    }

    public static <T> T[] concat(T[] first, T[] second, Class<T[]> clazz) {
        T[] result = (T[])Array.newInstance(clazz.getComponentType(),first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
    

}
