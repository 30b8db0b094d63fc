/*
 * Queries the server for an order's payment result and reports it either to a React Native
 * callback or with a toast on mainActivity. fetchPayResult sends one queryByOrderNo request, and
 * its handler parses the response data as a map. Status 1 with a non-empty message invokes the
 * callback, and any other outcome shows a toast. A failure carrying code 1012 re-sends the same
 * query three seconds later with the same handler, so the retry counter carries across attempts.
 * Most outcomes also set mainActivity.payCallback to null.
 */
package com.lantelor.xiaozaokjmain.payment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.Callback;
import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.module.pay.alipay.PayHelper;
import com.lantelor.xiaozaokjmain.util.IntegerUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;

public class PayResultFetcher {
	private static final String TAG = "wpu";

	public static void fetchPayResult(final MainActivity mainActivity, final String orderNo, final Callback callback) {
		ResultCallback responseHandler = new ResultCallback() {

			// Every attempt shares this counter because retries reuse this handler instance.
			// Starting at 1 with the <= 3 check gives three retries: the values 1, 2 and 3 each
			// retry and bump it, and the fourth 1012 failure (count 4) falls through to the
			// failure toast.
			int retryCount = 1;

			@Override
			public void onSuccess(Bundle params, ApiResponse response) {
				LinkedTreeMap<String, Object> map = JsonUtils.parseMap(response.getData());
				if (map == null) {
					Toast.makeText(mainActivity, "获取支付结果失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Any status other than 1, including the default 0, takes the final else branch
				// and shows the payment-failed toast.
				int status = IntegerUtil.toIntOrDefault(map.get("status"), 0);
				if (status == 1) {
					String message = (map.get("message") instanceof String) ? (String) map.get("message") : null;
					if (ValueUtils.isNotEmpty(message)) {
						if (callback != null) {
							callback.invoke(message);
							mainActivity.payCallback = null;
						}
					} else {
						Toast.makeText(mainActivity, "未获取到支付结果, 若已付款, 请稍后在我的订单确认", Toast.LENGTH_SHORT).show();
						mainActivity.payCallback = null;
					}
				} else {
					Toast.makeText(mainActivity, "微信支付失败", Toast.LENGTH_SHORT).show();
					mainActivity.payCallback = null;
				}
			}

			@Override
			public void onFailure(Bundle params, FailureInfo failInfo) {
				// code为1012时每3秒重试一次, 最多3次
				if (params.containsKey("code") && params.getInt("code") == 1012) {
					if (retryCount <= 3) {
						retryCount++;
						// Captured so the delayed Runnable re-queries with this same handler,
						// which keeps retryCount, rather than with a new one.
						ResultCallback retryCallback = this;
						MainThreads.postDelayed(new Runnable() {
							@Override
							public void run() {
								ApiFactory.getFileService().queryByOrderNo(orderNo, retryCallback);
							}
						}, 3000L);
						return;
					}
				}
				MainThreads.post(() -> {
					Toast.makeText(mainActivity, "支付结果获取失败", Toast.LENGTH_SHORT).show();
					mainActivity.payCallback = null;
				});
			}
		};
		ApiFactory.getFileService().queryByOrderNo(orderNo, responseHandler);
	}

    public static boolean hasPermission(final Activity activity, int requestCode) {
        return true;
    }

    public static boolean hasFragmentPermission(Fragment fragment, int requestCode) {
        return true;
    }

	public static String resolvePermissions(String[] permissions, int[] grantResults) {
        return null;
    }

    public interface PayCallback {

		void onSuccess(String result);

		void onError(String msg);
	}

	public void pollPayResult(Activity activity, final String orderNo, final PayHelper.PayCallback callback) {
	}
}
