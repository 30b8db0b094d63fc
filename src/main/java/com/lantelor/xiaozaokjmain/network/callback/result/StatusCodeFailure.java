/*
 * Maps a status code to a failure message. 404 and 500 each get their own text, and any other
 * code, such as 403, gets 服务异常#2.
 */
package com.lantelor.xiaozaokjmain.network.callback.result;

import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;

public class StatusCodeFailure implements FailureInfo {

    private int statusCode;

    public StatusCodeFailure(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getFailMessage() {
        switch (statusCode) {
            case 404:
                return "服务异常";
            case 500:
                return "服务异常#3";
            default:
                return "服务异常#2";
        }
    }
}
