/*
 * Wraps a String-keyed map in ParamMap, whose getters convert stored values on read through
 * IntegerUtil, LongUtil and ValueUtils instead of casting; wrap keeps the caller's map, create
 * starts from a fresh HashMap, and put returns the wrapper for chaining.
 */
package com.lantelor.xiaozaokjmain.util;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {

    /**
     * 将Map包装为ParamMap
     */
    public static ParamMap<String,Object> wrap(Map<String,Object> map){
        return new ParamMap<>(map);
    }

    /**
     * 本方法返回一个ParamMap对象。内部的map是一个 HashMap 对象
     */
    public static ParamMap<String,Object> create(){
        return new ParamMap<>(null);
    }
    /**
     * Map包装类。 这一个类的不同与一般的map在于以下特点：
     * 1、提供了一系列getInteger(K key)、getLong(K key)、getString(K key)方法帮助取值。避免外层多出一个try{}catch(){}
     * 2、如果map是null，则自动创建
     */
    public static class ParamMap<K,V>{
        private Map<K, V> map;
        
        /**
         * Package-private, so outside code reaches it through wrap or create; a non-null map is
         * kept as the same object, so writes through put show up in the caller's map.
         */
        ParamMap(Map<K, V> map) {
            if (map != null) {
                this.map = map;
            } else {  // Map 为空, 则自动创建 HashMap
                this.map = new HashMap<K,V>();
            }
        }

        public Boolean getBoolean(K key){
            V value = map.get(key);
            // Unlike the numeric getters this does no conversion: a stored "true" string or 1
            // yields null.
            if(value instanceof Boolean){
                return (Boolean)value;
            }
            return null;
        }

        public Integer getInteger(K key) {
            V value = map.get(key);
            // getInt does the same; a stored "3.9" string yields 3 because IntegerUtil parses it
            // as a double and truncates.
            return IntegerUtil.toInteger(value);
        }

        public Integer getInt(K key) {
            V value = map.get(key);
            return IntegerUtil.toInteger(value);
        }

        public Long getLong(K key) {
            V value = map.get(key);
            return LongUtil.toLong(value);
        }

        public Long getLongValue(K key) {
            V value = map.get(key);
            return LongUtil.toLong(value);
        }

        public String getString(K key) {
            V value = map.get(key);
            return ValueUtils.toStringOrNull(value);
        }

        /**
         * 向Map中put键值对.
         */
        public ParamMap<K,V> put(K key, V value) {
            map.put(key, value);
            return this;
        }

        /**
         * 获取当前的map对象(如果在外部调用了本类的构造器, 传入的就是传递给map对象)
         */
        public Map<K,V> getMap(){
            return map;
        }
    }
}
