/*
 * An ExceptionFailure for an IOException whose message is always 网络不佳, 请求超时.
 */
package com.lantelor.xiaozaokjmain.network.callback.result;

import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;

import java.io.IOException;

public class TimeoutFailure extends ExceptionFailure implements FailureInfo {

    public TimeoutFailure(IOException exception) {
        super(exception, "网络不佳, 请求超时");
    }
}
