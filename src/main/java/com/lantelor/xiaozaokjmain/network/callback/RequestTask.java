/*
 * Starts a request with execute, then takes the raw reply or a failure.
 */
package com.lantelor.xiaozaokjmain.network.callback;

import android.os.Bundle;

/**
 * 请求任务
 **/
public interface RequestTask {

	/**
	 * 执行请求
	 **/
	void execute();

	void onFailure(Bundle bundle, FailureInfo failResult);

	void onSuccess(String responseBody);
}
