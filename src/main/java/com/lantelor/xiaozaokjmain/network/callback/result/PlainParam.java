/*
 * Holds a name and string value unchanged. JsonRequestTask uses it to add the token parameter.
 */
package com.lantelor.xiaozaokjmain.network.callback.result;

import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;

/**
 * 普通键值对
 */
public class PlainParam implements NameValueParam {

    private final String name;
    private final String value;

    public PlainParam(String name, String value) {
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
}
