/*
 * Sends a GET, a plain POST or, after setupUpload, a POST with a JSON body through ApiFactory.API,
 * passing itself as the task that receives the reply. Unlike JsonRequestTask it adds no token and
 * doesn't inspect the reply: any body given to onSuccess becomes a success, with the raw text
 * under "responseBody" and a null ApiResponse. Errors in execute and failures passed to onFailure
 * go to the callback through notifyFailure.
 */
package com.lantelor.xiaozaokjmain.net;

import android.os.Bundle;

import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.RequestTask;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.MessageFailure;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

import java.util.ArrayList;
import java.util.List;

public class UploadRequestTask implements RequestTask {

	private static final String TAG = "cift";

	private String url;
	private List<NameValueParam> params;
	private Integer timeout;
	/**
	 * Sent as the request body by postUpload and unused on other paths.
	 */
	private String jsonData;
	private String method;
	/**
	 * Set only by setupUpload and never cleared, so a later setupPost on the same task still sends
	 * jsonData through postUpload.
	 */
	private boolean useUpload;
	private final ResultCallback callback;

	public UploadRequestTask(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void execute() {
		try {
			// If params is null this throws, and the exception is reported and handed to the
			// callback as a failure.
			List<NameValueParam> paramList = new ArrayList<>(params);
			// Null becomes "" so it reaches the default branch and 执行错误#2, instead of throwing in
			// the switch.
			if (method == null) {
				method = "";
			}

			switch (method) {
				case "POST":
					// useUpload matters only for POST. A GET ignores jsonData.
					if (useUpload) {
						ApiFactory.API.postUpload(url, timeout, paramList, jsonData, this);
					} else {
						ApiFactory.API.post(url, timeout, paramList, this);
					}
					break;
				case "GET":
					ApiFactory.API.get(url, timeout, paramList, this);
					break;
				default:
					// Any method other than exact "POST" or "GET" fails without a request.
					onFailure(new Bundle(), new MessageFailure("执行错误#2"));
					break;
			}
		} catch (Exception e) {
			XLog.reportException(e);
			onFailure(new Bundle(), new MessageFailure("执行错误#1"));
		}
	}

	@Override
	public void onFailure(Bundle bundle, FailureInfo failure) {
		notifyFailure(callback, bundle, failure);
	}

	@SuppressWarnings({"unchecked", "InvocationProblem"})
	@Override
	public void onSuccess(String responseBody) {
		Bundle bundle = new Bundle();
		bundle.putString("responseBody", responseBody);
		// No ApiResponse is parsed here, so the callback gets null as its result and can read the
		// body only from the bundle.
		ApiResponse apiResponse = null;
		onSuccess(bundle, apiResponse);
	}

	private void onSuccess(Bundle bundle, ApiResponse response) {
		notifySuccess(callback, bundle, response);
	}

	private void notifySuccess(final ResultCallback callback, final Bundle bundle, final ApiResponse result) {
		MainThreads.post(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onSuccess(bundle, result);
				} catch (Exception e) {
					// Exceptions thrown by the callback are logged and reported, not passed on.
					XLog.error(TAG, "onSuccessOfWebCallback Exception");
					XLog.reportException(e);
				}
			}
		});
	}

	private void notifyFailure(final ResultCallback callback, final Bundle bundle, final FailureInfo webFailResult) {
		MainThreads.post(new Runnable() {
			@Override
			public void run() {
				try {
					XLog.logVerbose(TAG, "onFailureOfWebCallback webFailResult.getFailMessage() = " + webFailResult.getFailMessage());
					callback.onFailure(bundle, webFailResult);
				} catch (Exception e) {
					XLog.reportException(e);
				}
			}
		});
	}

	// 公共方法过程
	public UploadRequestTask setupRequest(
			String method,
			String url,
			List<NameValueParam> params,
			Integer timeout) {
		// Leaves useUpload and jsonData as they were.
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		return this;
	}

	/**
	 * Sets every field and turns on the JSON-body POST. With method "GET", jsonData is ignored.
	 */
	public UploadRequestTask setupUpload(
			String method,
			String url,
			List<NameValueParam> params,
			Integer timeout,
			String jsonData) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.jsonData = jsonData;
		this.useUpload = true;
		return this;
	}

	public RequestTask setupGet(String url, List<NameValueParam> params) {
		this.method = "GET";
		this.url = url;
		this.params = params;
		return this;
	}

	/**
	 * Keeps timeout and any earlier useUpload and jsonData.
	 */
	public UploadRequestTask setupPost(String url, List<NameValueParam> params) {
		this.method = "POST";
		this.url = url;
		this.params = params;
		return this;
	}
}
