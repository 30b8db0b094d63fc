package com.lantelor.xiaozaokjmain.util;

import java.util.List;

public class ListUtil {

    /** 列表是否未空, 如果列表是null 则返回 true */
    public static boolean isNullOrEmpty(List<?> list){
        return list==null||list.isEmpty();
    }

    /** 列表是否不空, 如果列表是null 则返回 false */
    public static boolean isNotEmpty(List<?> list){
        return list!=null&&!list.isEmpty();
    }

}
