package com.lantelor.xiaozaokjmain.util;

/**
 * long 工具类
 */
public class LongUtil {
    /**
     * 将字符串转化为 long
     * @param str ： 要转化长整数的字符串
     * @return : 失败返回null
     */
    public static Long parseLongOrNull(String str){
        // Any failure, including null input, gives null.
        try {
            return Long.parseLong(str);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 将对象转化为 long, 失败则返回null
     */
    public static Long toLong(Object o){
        if(o instanceof Number) return ((Number)o).longValue();
        if(o instanceof String){
            try {
                // Unlike IntegerUtil.toInteger, parsing is strict, so "3.5" gives null here.
                return Long.parseLong((String) o);
            } catch (NumberFormatException e){
                return null;
            }
        }
        return null;
    }

    /**
     *
     * @param l  : 本参数可以为空,如果为空返回 false
     * @return : 如果该整数大于等于0,则返回true
     */
    public static boolean isNonNegative(Long l) {
        return l!=null&&(l>=0);
    }

    /**
     * 两个Long对象是否相等, 本方法是 null-safe 的, 即 某一个 Long 对象是 null时 不抛出异常.
     */
    public static boolean equalsNullSafe(Long a,Long b){
        if(a==null) return b==null;
        return a.equals(b);
    }

    public static boolean isNegativeOrNull(Long l){
        return l==null||l<0;
    }
}
