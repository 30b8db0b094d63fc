package com.lantelor.xiaozaokjmain.util;

public class FloatUtil {
    /**
     * 将字符串转化为 Float, 如果字符串为 null 或转化失败, 则返回 null
     * @param str : 要转化为 Float 的字符串
     */
    public static Float parseFloatOrNull(String str){
        if(str==null) return null;
        Float result = null;
        try{
            // Any parse failure gives null. Surrounding whitespace, "NaN" and "1e3" are accepted.
            result = Float.parseFloat(str);
        }catch (Exception e){}
        return result;
    }

    /**
     * 是否整数
     */
    public static boolean isWhole(Float flo) {
        // flo must not be null. 3.0 gives true and 3.5 gives false. NaN and infinity give false.
        return flo % 1 == 0;
    }
}
