/*
 * Gives an object's runtime class name, or null when the object is null.
 */
package com.lantelor.xiaozaokjmain.util;

public class ClassUtil {
    /**
     * 获取对象的类名
     */
    public static String getClassName(Object object){
        if(object==null) return null;
        return object.getClass().getName();
    }
}
