/*
 * Null-tolerant Boolean checks plus a lenient conversion: toBoolean maps Boolean, Number and a
 * fixed set of strings to true or false, and toBooleanOrDefault replaces its null result with a
 * fallback.
 */
package com.lantelor.xiaozaokjmain.util;

import javax.annotation.Nullable;

public class BooleanUtil {
    /**
     * 是否非 true
     */
    public static boolean isNotTrue(Boolean b){
        // null counts as not true, so isNotTrue(null) is true while isFalse(null) is false.
        return b==null||b==false;
    }

    /**
     * 是否false
     */
    public static boolean isFalse(Boolean b){
        return b!=null&&b==false;
    }

    /**
     * 是否 true
     */
    public static boolean isTrue(Boolean b){
        return b!=null&&b;
    }

    /**
     * 将对象转化为布尔值, 失败则返回默认值
     * @param o : 如果 null,返回默认值
     */
    public static boolean toBooleanOrDefault(@Nullable Object o,boolean defaultValue){
        Boolean result = toBoolean(o);
        return result!=null?result:defaultValue;
    }

    /**
     * 将一个对象转化为Boolean对象.
     */
    public static @Nullable
    Boolean toBoolean(@Nullable Object object){
        if(object instanceof Boolean) return (Boolean)object;
        if(object instanceof Number){
            // intValue truncates, so 0.7 becomes 0 and maps to false, while 2 or -1 fall through
            // to null.
            int integer = ((Number)object).intValue();
            if(integer==0) return false;
            if(integer==1) return true;
        }
        else if(object instanceof String){
            // Matching is exact and limited to the listed spellings; "yes", "tRue" or " true"
            // return null.
            switch ((String)object) {
                case "0":
                case "false":
                case "False":
                case "FALSE":
                case "f":
                case "F":
                    return false;
                case "1":
                case "true":
                case "True":
                case "TRUE":
                case "t":
                case "T":
                    return true;
            }
        }
        return null;
    }

}
