/*
 * Pulls a dotted version number out of free text and compares two versions numerically. Both
 * extractors scan left to right and start collecting at the first digit. An empty segment after a
 * digit counts as 0, and the scan stops at the first disallowed character once digits have begun.
 * isVersionEqual builds on the numeric extractor and IntegerUtil parsing to compare segment by
 * segment, treating missing trailing segments as zero.
 */
package com.lantelor.xiaozaokjmain.util;

/**
 * Description : 版本工具
 */
public class VersionUtils {

    public static final String TAG = "vu";

    /**
     * 提取纯数字版本格式 (例如: 3.8.3 或 3)
     */
    public static String extractNumericVersion(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        StringBuilder tmp = new StringBuilder();
        boolean digitSeen = false;
        char c;
        // Characters before the first digit are skipped, so "v3.8.3 beta" yields 3.8.3: the space
        // after the last 3 ends the scan.
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                if (!digitSeen) {
                    digitSeen = true;
                }
                tmp.append(c);
            } else if (c == '.') {
                // A dot with no pending digits becomes a 0 segment once digits have been seen, so
                // "3..5" gives 3.0.5. A dot before any digit is dropped.
                if (tmp.length() != 0) {
                    result.append(tmp).append('.');
                    tmp.delete(0, tmp.length());
                } else {
                    if (digitSeen) {
                        result.append('0').append('.');
                    }
                }
            } else if (digitSeen) {
                break;
            }
        }
        if (tmp.length() != 0) {
            result.append(tmp);
        }
        // Removes the single trailing dot left when the text ends on a dot, so "3.8." becomes 3.8.
        // Text with no digits gives an empty string, not null.
        if (result.length() > 0 && result.charAt(result.length() - 1) == '.') {
            result.delete(result.length() - 1, result.length());
        }
        return result.toString();
    }

    /**
     * 提取版本 (例如: 3.8.3a 或 3b)
     */
    public static String extractVersion(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        StringBuilder tmp = new StringBuilder();
        boolean digitSeen = false;
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                if (!digitSeen) {
                    digitSeen = true;
                }
                tmp.append(c);
            } else if (c == '.') {
                if (tmp.length() != 0) {
                    result.append(tmp).append('.');
                    tmp.delete(0, tmp.length());
                } else {
                    if (digitSeen) {
                        result.append('0').append('.');
                    }
                }
            } else if (c >= 'a' && c <= 'z') {
                if (digitSeen) {
                    tmp.append(c);
                }
            } else {
                if (digitSeen) {
                    break;
                }
            }
        }
        if (tmp.length() != 0) {
            result.append(tmp);
        }
        if (result.length() > 0 && result.charAt(result.length() - 1) == '.') {
            result.delete(result.length() - 1, result.length());
        }
        return result.toString();
    }

    /**
     * 比较版本号是否相同 (数字忽略字母)
     */
    public static boolean isVersionEqual(String v1, String v2) {
        String a1 = extractNumericVersion(v1);
        String a2 = extractNumericVersion(v2);
        // Null input, or text without digits, is never equal to anything, not even to itself.
        if (a1 == null || a2 == null || a1.equals("") || a2.equals("")) {
            return false;
        }
        String[] s1 = a1.split("\\.");
        String[] s2 = a2.split("\\.");

        int t1, t2, i;
        int min = Math.min(s2.length, s1.length);
        for (i = 0; i < min; i++) {
            t1 = IntegerUtil.toIntOrDefault(s1[i], -1);
            t2 = IntegerUtil.toIntOrDefault(s2[i], -1);
            // Segments that match but both came back as the -1 default still make the versions
            // unequal.
            if (t1 == t2) {
                if (t1 == -1) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // The first loop leaves i at the shorter length, and the longer array's extra segments
        // must all parse to zero. For example, "3.8" vs "v3.8.0" compares 3 and 8 and then
        // requires 0, giving true, while 3.8 vs 3.8.1 gives false.
        if (s1.length > s2.length) {
            s2 = s1;
        }
        for (int i2 = i; i2 < s2.length; i2++) {
            if (IntegerUtil.toIntOrDefault(s2[i2], -1) != 0) {
                return false;
            }
        }
        return true;
    }


    public static void main(String[] args) {
    }

    private static Void runEqualsTest(MapUtil.ParamMap pm) {
        String s1 = pm.getString("arg1");
        String s2 = pm.getString("arg2");
        System.out.println(String.format("equalsIgnoreLetter(%s, %s) = %s",
                s1, s2,
                isVersionEqual(s1, s2))
        );
        return null;
    }
}
