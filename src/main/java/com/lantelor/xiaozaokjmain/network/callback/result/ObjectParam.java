/*
 * Holds one request parameter. The Object constructor stores String.valueOf of the value, so 5
 * becomes "5", while null stays null.
 */
package com.lantelor.xiaozaokjmain.network.callback.result;

import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;

/**
 * 普通对象转化为键值对
 */
public class ObjectParam implements NameValueParam {

    private final String name;
    private final String value;

    public ObjectParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public ObjectParam(String name, Object value) {
        this.name = name;
        // Without this check, String.valueOf on a null Object would store the text "null".
        if (value == null) {
            this.value = null;
        } else {
            this.value = String.valueOf(value);
        }
    }

}
