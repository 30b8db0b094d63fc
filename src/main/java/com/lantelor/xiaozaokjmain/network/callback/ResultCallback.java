/*
 * Final receiver of a request: onSuccess gets the bundle and parsed response, and onFailure the
 * bundle and failure.
 */
package com.lantelor.xiaozaokjmain.network.callback;

import android.os.Bundle;

import com.lantelor.xiaozaokjmain.net.response.ApiResponse;

/**
 * 网络请求对接口
 */
public interface ResultCallback {

    String KEY_CODE = "code";
    String KEY_MSG = "msg";

    void onSuccess(Bundle bundle, ApiResponse result);

    void onFailure(Bundle bundle, FailureInfo failResult);

}
