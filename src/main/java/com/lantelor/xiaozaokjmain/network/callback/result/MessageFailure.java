/*
 * Carries a fixed failure message and returns it as given, null included.
 */
package com.lantelor.xiaozaokjmain.network.callback.result;

import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;

public class MessageFailure implements FailureInfo {

    private String message;

    public MessageFailure(String message) {
        this.message = message;
    }

    public String getFailMessage() {
        return message;
    }
}
