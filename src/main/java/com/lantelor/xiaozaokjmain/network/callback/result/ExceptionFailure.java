/*
 * Keeps the exception that ended a request. getFailMessage returns the given message, or 请求出错 when
 * none was given or it was null.
 */
package com.lantelor.xiaozaokjmain.network.callback.result;

import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;

public class ExceptionFailure implements FailureInfo {

    protected Exception exception;
    private String failMessage;

    public ExceptionFailure(Exception exception) {
        this.exception = exception;
    }

    public String getFailMessage() {
        // The one-argument constructor leaves failMessage null, so it always takes the fallback.
        if (failMessage != null) {
            return failMessage;
        } else {
            return "请求出错";
        }
    }

    public ExceptionFailure(Exception exception, String failMessage) {
        this.exception = exception;
        this.failMessage = failMessage;
    }
}
