package com.lantelor.xiaozaokjmain.util;

public class ObjectUtil {

    /**
     * 两个对象是否相等, 本方法是 null-safe 的, 即 某一个对象是null时，不抛出异常.
     * @param a : 要比较的对象A
     * @param b : 要比较的对象B
     */
    public static boolean equalsNullSafe(Object a,Object b){
        if(a==null){
            return b==null;
        }
        return a.equals(b);
    }

    /**
     * No arguments gives true. Only a String is checked for emptiness, so " " and empty
     * collections pass.
     */
    public static boolean allNonEmpty(Object ... opts){
        for(Object o:opts){
            if(o==null) return false;
            if(o instanceof String && o.equals("")) return false;
        }
        return true;
    }
}
