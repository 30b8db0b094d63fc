/*
 * Builds a GET or POST from a method, URL and parameter list, adds the stored access token unless
 * that is turned off, and passes itself to ApiFactory.API as the RequestTask that receives the raw
 * reply. onSuccess parses the body as an ApiResponse. The reply counts as a success only when its
 * success flag is true and its code is 2000. Code 2001 with a message starting with "http" re-runs
 * execute against that URL instead. execute reads the fields that the setup methods fill, so
 * without a setup call params is null and the task fails with 执行错误#1.
 */
package com.lantelor.xiaozaokjmain.net;

import android.os.Bundle;

import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.xiaozaokjmain.download.UserStore;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.RequestTask;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.MessageFailure;
import com.lantelor.xiaozaokjmain.network.callback.result.PlainParam;
import com.lantelor.xiaozaokjmain.network.errorcode.ErrorCode2;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.util.BooleanUtil;
import com.lantelor.xiaozaokjmain.util.IntegerUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.json.JsonUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one JSON request and unwraps the ApiResponse. Results reach the ResultCallback through
 * MainThreads.post.
 */
public class JsonRequestTask implements RequestTask {

	private static final String TAG = "cift";

	private String url;
	private List<NameValueParam> params;
	/**
	 * Null unless setupRequest sets it, and passed as it is to ApiFactory.API.
	 */
	private Integer timeout;
	/**
	 * Matched exactly and case-sensitively against "POST" and "GET".
	 */
	private String method;
	/**
	 * Starts true. It is cleared by disableToken or by a redirect to another origin, and stays
	 * cleared for any later execute of this task.
	 */
	private boolean useToken = true;
	private final ResultCallback callback;

	public JsonRequestTask(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void execute() {
		try {
			// The copy keeps the token out of the caller's list, and stops it being added twice
			// when a redirect re-runs execute. If params is null this throws, and the exception is
			// reported and handed to the callback as a failure.
			List<NameValueParam> paramList = new ArrayList<>(params);
			if (useToken) {
				String token = UserStore.getAccessToken();
				if (ValueUtils.isNotEmpty(token)) {
					paramList.add(new PlainParam("token", token));
				}
			}

			// A switch on a null String throws NullPointerException, which would end in the catch
			// as 执行错误#1. Mapping null to "" sends it to the default branch and 执行错误#2 instead.
			if (method == null) {
				method = "";
			}

			switch (method) {
				case "POST":
					// This task is passed as the callback argument, so the reply is handed back
					// through its onSuccess(String) or onFailure.
					ApiFactory.API.post(url, timeout, paramList, this);
					break;
				case "GET":
					ApiFactory.API.get(url, timeout, paramList, this);
					break;
				default:
					// Any other method fails without sending a request, for example "post" in
					// lower case.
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
		// Parsed before the ApiResponse check, but put in the bundle under "map" only on success.
		LinkedTreeMap<String, Object> map = JsonUtils.parseMap(responseBody);
		ApiResponse response = ApiResponse.getInstance(responseBody);
		if (response == null) {
			XLog.error(TAG, "数据错误 " + responseBody);
			onFailure(bundle, new MessageFailure("数据错误"));
			return;
		}

		String message = response.getMessage();
		Integer statusCode = response.getCode();
		// Both must hold. Success true with code 2001 fails this test and may redirect, and
		// success false with code 2000 is a failure too.
		if (!BooleanUtil.isTrue(response.getSuccess())
				|| !IntegerUtil.equalsNullSafe(statusCode, 2000)) {
			bundle.putString("responseBody", responseBody);
			if (statusCode == null) {
				// A missing code becomes -1001, so the comparison with 2001 and putInt below never
				// unbox a null Integer.
				statusCode = ErrorCode2.NETWORK_ERROR_NEG_1001;
			}
			// 2001 表示跳转: 以返回的地址重新请求
			if (statusCode == 2001 && ValueUtils.isNotEmpty(message) && message.startsWith("http")) {
				// A redirect to another scheme, host or port stops the token being sent, while a
				// same-origin redirect keeps it.
				if (!isSameOrigin(url, message)) {
					useToken = false;
				}
				url = message;
				// Re-runs the whole request with the same params, method and timeout, so the
				// callback hears only the outcome of the last round.
				execute();
				return;
			}
			bundle.putInt("code", statusCode);
			if (message != null) {
				bundle.putString("msg", "操作失败，" + message);
			} else {
				bundle.putString("msg", "操作失败");
			}
			// The ApiResponse itself is passed as the FailureInfo, and the bundle holds "code",
			// "msg" and "responseBody".
			onFailure(bundle, response);
			return;
		}

		bundle.putSerializable("map", map);
		bundle.putString("responseBody", responseBody);
		bundle.putInt("code", statusCode);
		onSuccess(bundle, response);
	}

	// 公共方法过程
	public JsonRequestTask setupRequest(
			String method,
			String url,
			List<NameValueParam> params,
			Integer timeout) {
		// Overwrites all four fields and returns this for chaining.
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		return this;
	}

	public JsonRequestTask setupPost(
			String url,
			List<NameValueParam> params) {
		// Leaves timeout at its earlier value, which is null if none was set.
		this.method = "POST";
		this.url = url;
		this.params = params;
		return this;
	}

	public RequestTask setupGet(String url, List<NameValueParam> params) {
		// Returns RequestTask, so disableToken can't be chained after it without a cast.
		this.method = "GET";
		this.url = url;
		this.params = params;
		return this;
	}

	public RequestTask disableToken() {
		// Applies to every later execute of this task.
		this.useToken = false;
		return this;
	}

	private void onSuccess(Bundle bundle, ApiResponse response) {
		notifySuccess(callback, bundle, response);
	}

	private static boolean isSameOrigin(String first, String second) {
		try {
			URI a = new URI(first);
			URI b = new URI(second);
			return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
					&& a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
					&& a.getPort() == b.getPort();
		} catch (URISyntaxException | NullPointerException e) {
			// A null or unparseable URL gives false, which turns the token off for the redirect.
			return false;
		}
	}

	private void notifySuccess(final ResultCallback callback, final Bundle bundle, final ApiResponse result) {
		MainThreads.post(new Runnable() {
			@Override
			public void run() {
				try {
					// An exception from the callback is logged and reported here, not thrown out
					// of the posted Runnable.
					callback.onSuccess(bundle, result);
				} catch (Exception e) {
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
}
