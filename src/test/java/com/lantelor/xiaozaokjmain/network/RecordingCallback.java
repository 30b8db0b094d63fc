/*
 * Records the single answer of an API call. Both callback methods set bundle, so await polls the
 * main looper through TestHost.idleUntil until bundle is non-null, and fails with "no answer" if
 * it stays null. result stays null on failure and failure stays null on success, which the tests
 * use to tell the two apart.
 */
package com.lantelor.xiaozaokjmain.network;

import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;

/** Keeps the one answer of an API call (on the main looper), for the tests. */
public class RecordingCallback implements ResultCallback {
    /**
     * bundle doubles as the answered flag that await waits on, since both paths set it.
     */
    public Bundle bundle;
    public ApiResponse result;
    public FailureInfo failure;

    @Override
    public void onSuccess(Bundle bundle, ApiResponse result) {
        this.bundle = bundle;
        this.result = result;
    }

    @Override
    public void onFailure(Bundle bundle, FailureInfo failResult) {
        this.bundle = bundle;
        this.failure = failResult;
    }

    public RecordingCallback await() throws InterruptedException {
        TestHost.idleUntil(() -> bundle != null);
        assertNotNull("no answer", bundle);
        return this;
    }
}
