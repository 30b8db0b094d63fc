/*
 * One request parameter, read as a name and a string value.
 */
package com.lantelor.xiaozaokjmain.network.callback;

/**
 * 请求参数的键值对接口
 */
public interface NameValueParam {

    String getName();

    String getValue();
}
