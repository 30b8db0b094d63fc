package com.lantelor.xiaozaokjmain.util;

public class PaddingUtil {
    /**
     * 例如, "123" 补0为 长度为 6 ,则返回 "000123"
     * @param str : 要补0的字符串
     * @param toLen : 要让它的长度为多长
     * @return 如果字符串长度已经大于或等于 toLen, 则原样返回。
     */
    public static String padWithZeros(String str,int toLen){
        // str must not be null. Longer strings are returned as they are, not truncated.
        if(str.length()>=toLen) return str;
        StringBuilder sb = new StringBuilder(str);
        // The bound uses str, which never changes, so "123" padded to 6 takes exactly 3 inserts.
        for(int i=0;i<toLen-str.length();i++) sb.insert(0,'0');
        return sb.toString();
    }
}
