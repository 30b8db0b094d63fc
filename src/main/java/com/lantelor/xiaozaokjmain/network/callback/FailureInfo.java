/*
 * Lets a failed request hand its callback one text message.
 */
package com.lantelor.xiaozaokjmain.network.callback;

/**
 * 联网执行失败时返回
 */
public interface FailureInfo {

    String getFailMessage();

}
