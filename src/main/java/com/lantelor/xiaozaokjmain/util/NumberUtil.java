/*
 * Numeric helpers: random digit strings, null-returning double parsing and a whole-number test.
 */
package com.lantelor.xiaozaokjmain.util;

import java.util.Random;

public class NumberUtil {
    /**
     * 生成指定长度的数字字符串，可带前导 0
     * @param length 数字个数（位数）
     * @return 随机数字字符串
     */
    public static String randomDigits(int length) {
        if (length <= 0) return "";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position is an independent digit 0–9, so leading zeros are kept, as in "0427".
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 将字符串转化为 Double, 如果字符串为 null 或转化失败, 则返回 null
     */
    public static Double parseDoubleOrNull(String str) {
        if (str == null) return null;
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 是否整数
     */
    public static boolean isWholeNumber(Number num) {
        double value = num.doubleValue();
        // Subtracting the truncated long leaves the fraction: 2.5 gives 0.5 and false, 3.0 gives 0
        // and true.
        return value - num.longValue() == 0.0D;
    }
}
