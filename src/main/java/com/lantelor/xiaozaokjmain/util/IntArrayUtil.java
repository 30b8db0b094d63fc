/*
 * Linear scans for the largest or smallest int in an array or Integer iterator, each seeded with
 * the opposite extreme value.
 */
package com.lantelor.xiaozaokjmain.util;

import java.util.Iterator;

public class IntArrayUtil {
    /**
     * 寻找数组中的最大值.
     */
    public static int max(int[] arr){
        // An empty array returns Integer.MIN_VALUE, since no element replaces the seed; min
        // likewise returns Integer.MAX_VALUE.
        int max = Integer.MIN_VALUE;
        for(int i:arr) if(i>max) max = i;
        return max;
    }

    /**
     * 寻找数组中的最小值.
     */
    public static int min(int... arr){
        int min = Integer.MAX_VALUE;
        for(int i:arr) if(i<min) min = i;
        return min;
    }

    /**
     * 寻找迭代器中的最大值.
     */
    public static int max(Iterator<Integer> iterator){
        int max = Integer.MIN_VALUE;
        int value;
        while (iterator.hasNext()){
            // Unboxing here throws NullPointerException if the iterator yields null.
            value = iterator.next();
            if(value>max) max = value;
        }
        return max;
    }

    /**
     * 寻找迭代器中的最小值.
     */
    public static int min(Iterator<Integer> iterator){
        int min = Integer.MAX_VALUE;
        int value;
        while (iterator.hasNext()){
            value = iterator.next();
            if(value<min) min = value;
        }
        return min;
    }
}
