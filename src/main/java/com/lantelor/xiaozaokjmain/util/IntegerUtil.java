package com.lantelor.xiaozaokjmain.util;

public class IntegerUtil {

    /**
     * 两个Integer对象是否相等, 本方法是 null-safe 的, 即 某一个 Integer 对象是 null时 不抛出异常.
     * @param a : 要比较的数A
     * @param b : 要比较的数B
     */
    public static boolean equalsNullSafe(Integer a,Integer b){
        // Two nulls count as equal.
        if(a==null){
            return b==null;
        }
        return a.equals(b);
    }

    /**
     * 两个Integer对象是否不相等, 本方法是 null-safe 的, 即 某一个 Integer 对象是 null时 不抛出异常.
     * @param a : 要比较的数A
     * @param b : 要比较的数B
     */
    public static boolean notEqualsNullSafe(Integer a,Integer b){
        return !equalsNullSafe(a,b);
    }

    /**
     * a是否不为空, 且 a的值是否大于b的值, 如果a的值为空 或 a不大于 b则返回false
     */
    public static boolean isGreaterThan(Integer a,int b){
        if(a==null) return false;
        return a > b;
    }

    /**
     * a是否不为空, 且 a的值是否小于b的值, 如果a的值为空 或 a不小于 b则返回false
     */
    public static boolean isLessThan(Integer a,int b){
        if(a==null) return false;
        return a < b;
    }

    public static boolean isNegativeOrNull(Integer integer){
        return integer==null||integer < 0;
    }

    /**
     * 将对象转化为int, 失败则返回默认的值,不会发生异常
     * @param o : 如果 null,返回默认值
     * @param defaultValue : 转化失败时返回的默认值
     */
    public static int toIntOrDefault(Object o,int defaultValue){
        Integer result = toInteger(o);
        if(result==null) return defaultValue;
        return result;
    }

    /**
     * 将对象转化为 Integer, 失败则返回 null
     */
    public static Integer toInteger(Object o){
        // A Number outside int range wraps through intValue.
        if(o instanceof Number) return ((Number)o).intValue();
        if(o instanceof String){
            try {
                // Strings are parsed as double and then truncated toward zero: "3.9" gives 3 and
                // "-3.9" gives -3. Out-of-range values clamp to the int limits, and "NaN" gives 0.
                double v = Double.parseDouble((String) o);
                return (int)v;
            } catch (NumberFormatException e){
                return null;
            }
        }
        return null;
    }

    /**
     * integer 是否不为 null 且 >= 0
     */
    public static boolean isNonNegative(Integer integer){
        return integer!=null&&integer>=0;
    }
}
