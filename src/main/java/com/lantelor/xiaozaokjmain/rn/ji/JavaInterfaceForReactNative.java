/*
 * Exposes app services to React Native JavaScript: build and device constants, HTTP requests,
 * permission checks, window and system bar control, push alias and tag setup, badges, toasts,
 * upgrades and payment. Most bridged methods that need an Activity read the current one first and
 * return early when it is missing or invalid, so such a call then has no effect. Both HTTP methods
 * follow one pattern. They collect the common parameters plus the token, run an UploadRequestTask,
 * and post its result through a Handler on the calling thread to the JS success or failure
 * callback.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.hzqszx.ddyk.wxapi.WXPayEntryActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.config.model.AppConfig;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.ListParam;
import com.lantelor.xiaozaokjmain.network.callback.result.MessageFailure;
import com.lantelor.xiaozaokjmain.network.callback.result.PlainParam;
import com.lantelor.xiaozaokjmain.network.callback.result.StringParam;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.net.UploadRequestTask;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;
import com.lantelor.xiaozaokjmain.module.pay.alipay.PayHelper;
import com.lantelor.xiaozaokjmain.download.AppUpgrader;
import com.lantelor.xiaozaokjmain.framework.jpush.MyJPushMessageService;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.support.system.device.BadgeHelper;
import com.lantelor.xiaozaokjmain.device.DeviceInfo;
import com.lantelor.xiaozaokjmain.base.common.debug.DebugFlags;
import com.lantelor.xiaozaokjmain.util.NumberUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.util2.DownloadHelper;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class JavaInterfaceForReactNative extends JavaInterfaceForReactNativeBase
{
	public static final String TAG = "";

	private static final String NET_ENV_TAG = "NET_ENV_TAG";
	private static final String CHANNEL_TAG = "CHANNEL_TAG";
	private static final String VERSION_TAG = "VERSION_TAG";
	private static final String BASE_URL = "BASE_URL";
	private static final String DEBUG = "DEBUG";
	private static final String CLIENT_VERSION = "CLIENT_VERSION";
	private static final String HAS_CUTOUT = "HAS_CUTOUT";

	/**
	 * Kept for getCurrentActivity() lookups; the same context is also passed to the superclass.
	 */
	private ReactApplicationContext reactContext;

	public JavaInterfaceForReactNative(ReactApplicationContext reactContext) {
		super(reactContext);
		this.reactContext = reactContext;
	}

	@Override
	public String getName() {
		return "";
	}

	/**
	 * Builds a fresh map that React Native exposes to JS as this module's constants. It combines
	 * names from the util.config AppConfig, cutout support and the device API level, for example
	 * 29 on Android 10.
	 */
	@Override
	@Nullable
	public Map<String, Object> getConstants() {
		HashMap<String, Object> constants = new HashMap<>();

		constants.put(NET_ENV_TAG, com.lantelor.xiaozaokjmain.util.config.AppConfig.getNetEnvName());
		constants.put(CHANNEL_TAG, com.lantelor.xiaozaokjmain.util.config.AppConfig.getChannelName());
		constants.put(VERSION_TAG, com.lantelor.xiaozaokjmain.util.config.AppConfig.getVersionTag());

		constants.put(BASE_URL, "");
		constants.put(DEBUG, false);
		constants.put(CLIENT_VERSION, com.lantelor.xiaozaokjmain.util.config.AppConfig.getVersionName());

		constants.put(HAS_CUTOUT, MyApplication.hasCutout());
		constants.put("ANDROID_SDK_VERSION_CODE", android.os.Build.VERSION.SDK_INT);
		constants.put("", DeviceInfo.isSupported() && "".equals(DeviceInfo.getModel()));

		return constants;
	}

	/**
	 * Each call creates its own Handler and result callback, so concurrent requests do not share
	 * state.
	 */
	@ReactMethod
	public void httpRequest(String url, String method, ReadableMap paramsArg, String token, Dynamic timeoutArg, final Callback successCallback, final Callback failureCallback) {
		// The timeout is divided by 1000 with integer division, so 2500 becomes 2 and 999 becomes
		// 0; a null result stays null and is passed on unchanged.
		Integer timeoutMs = ReactBridgeUtils.dynamicToInteger(timeoutArg);
		if (timeoutMs != null) {
			timeoutMs = timeoutMs / 1000;
		}

		// A Handler built without arguments binds to the calling thread's Looper and throws if
		// there is none, so one is prepared first; both result callbacks post onto it.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		final Handler handler = new Handler();

		ResultCallback resultCallback = new ResultCallback() {
			// JS receives the raw responseBody string from metaInfo, not the parsed ApiResponse,
			// with "{}" given to the helper as the fallback value.
			@Override
			public void onSuccess(final Bundle metaInfo, ApiResponse okResult) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						String responseBody = ValueUtils.toStringOrDefault(metaInfo.get("responseBody"), "{}");
						successCallback.invoke(responseBody);
					}
				});
			}

			@Override
			public void onFailure(final Bundle metaInfo, final FailureInfo webFailResult) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// metaInfo is null when the request was never sent
						Object rawResponseBody = metaInfo != null ? metaInfo.get("responseBody") : null;
						// A failure that still carries a string body goes to successCallback, so
						// JS handles server error bodies itself. failureCallback, with the message
						// and null, is used only when no body string exists, as in the null-method
						// exit below.
						if (rawResponseBody instanceof String) {
							String responseBody = (String) rawResponseBody;
							successCallback.invoke(responseBody);
						} else {
							failureCallback.invoke(webFailResult.getFailMessage(), null);
						}
					}
				});
			}
		};

		// List order is the common parameters, then every paramsArg entry, then the token.
		List<NameValueParam> nvps = CommonParams.buildCommonParams();

		if (paramsArg != null) {
			for (Map.Entry<String, Object> param : paramsArg.toHashMap().entrySet()) {
				Object value = param.getValue();
				if (value instanceof List) {
					nvps.add(new ListParam(param.getKey(), (List) value));
				} else {
					// whole numbers are sent as long values
					if (value instanceof Number) {
						Number number = (Number) value;
						// toHashMap yields JS numbers as Double, so 5 arrives as 5.0 and is sent
						// as 5 once converted to long, while 2.5 stays a Double.
						if (NumberUtil.isWholeNumber(number)) {
							value = number.longValue();
						}
					}
					nvps.add(new StringParam(param.getKey(), value));
				}
			}
		}
		nvps.add(new PlainParam("token", token));

		// A null method fails synchronously through the same callback with null metaInfo, before
		// any task exists, so no request is made.
		if (method == null) {
			resultCallback.onFailure(null, new MessageFailure(""));
			return;
		}

		UploadRequestTask uploadRequestTask = new UploadRequestTask(resultCallback);
		uploadRequestTask.setupRequest(method, url, nvps, timeoutMs).execute();
	}

	/**
	 * Same flow and callbacks as httpRequest. Only the common parameters and the token go into the
	 * list, and jsonStringData is handed separately to setupUpload.
	 */
	@ReactMethod
	public void httpRequestSendJsonData(String url, String method, String jsonStringData, String token, Dynamic timeoutArg, final Callback successCallback, final Callback failureCallback) {
		Integer timeoutMs = ReactBridgeUtils.dynamicToInteger(timeoutArg);
		if (timeoutMs != null) {
			timeoutMs = timeoutMs / 1000;
		}

		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		final Handler handler = new Handler();

		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onSuccess(final Bundle metaInfo, ApiResponse okResult) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						String responseBody = ValueUtils.toStringOrDefault(metaInfo.get("responseBody"), "{}");
						successCallback.invoke(responseBody);
					}
				});
			}

			@Override
			public void onFailure(final Bundle metaInfo, final FailureInfo webFailResult) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// metaInfo is null when the request was never sent
						Object rawResponseBody = metaInfo != null ? metaInfo.get("responseBody") : null;
						if (rawResponseBody instanceof String) {
							String responseBody = (String) rawResponseBody;
							successCallback.invoke(responseBody);
						} else {
							failureCallback.invoke(webFailResult.getFailMessage(), null);
						}
					}
				});
			}
		};

		List<NameValueParam> nvps = CommonParams.buildCommonParams();
		nvps.add(new PlainParam("token", token));

		if (method == null) {
			resultCallback.onFailure(null, new MessageFailure(""));
			return;
		}

		UploadRequestTask uploadRequestTask = new UploadRequestTask(resultCallback);
		uploadRequestTask.setupUpload(method, url, nvps, timeoutMs, jsonStringData).execute();
	}

	/**
	 * Each permission check answers false when no Activity is attached; otherwise it returns the
	 * boolean from PermissionUtils.hasPermissions.
	 */
	@ReactMethod
	public void checkHasAlbumPermissions(Callback handler) {
		Activity activity = reactContext.getCurrentActivity();
		if (activity == null) {
			handler.invoke(false);
			return;
		}
		handler.invoke(PermissionUtils.hasPermissions(activity, new String[]{}));
	}

	@ReactMethod
	public void checkHasStoragePermissions(Callback handler) {
		Activity activity = reactContext.getCurrentActivity();
		if (activity == null) {
			handler.invoke(false);
			return;
		}
		handler.invoke(PermissionUtils.hasPermissions(activity, new String[]{}));
	}

	@ReactMethod
	public void checkHasCameraPermissions(Callback handler) {
		Activity activity = reactContext.getCurrentActivity();
		if (activity == null) {
			handler.invoke(false);
			return;
		}
		handler.invoke(PermissionUtils.hasPermissions(activity, new String[]{}));
	}

	/**
	 * Arguments go unchanged to DownloadHelper, and nothing is reported back to JS.
	 */
	@ReactMethod
	public void downloadFile2DownloadDir(String fileType, String fileUrl) {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		DownloadHelper.download(activity, fileType, fileUrl);
	}

	@ReactMethod
	public void setUserIdForFramework(Dynamic dynamic) {
		String userId = ReactBridgeUtils.dynamicToString(dynamic);
		if (ValueUtils.isEmpty(userId)) {
			userId = "";
		}
		CrashReport.setUserId(userId);
	}

	/**
	 * Bridged methods do not run on the UI thread, so the window change is posted with
	 * runOnUiThread. With a display cutout, the status bar stays and only the navigation bar is
	 * hidden; otherwise both bars are hidden.
	 */
	@ReactMethod
	public void hideAndroidStatusBarAndNavigationBar() {
		final Activity activity = reactContext.getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (MyApplication.hasCutout(activity)) {
						StatusBarUtil.showStatusBarHideNavBar(activity.getWindow().getDecorView());
					} else {
						StatusBarUtil.hideSystemBars(activity.getWindow().getDecorView());
					}
				}
			});
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@ReactMethod
	public void toPortrait() {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Passing true moves the whole task to the back even when this activity is not its root; no
	 * activity is finished.
	 */
	@ReactMethod
	public void moveAppToBack() {
		Activity activity = reactContext.getCurrentActivity();
		if (activity != null) {
			activity.moveTaskToBack(true);
		}
	}

	/**
	 * Measures the first child of the android.R.id.content FrameLayout with its root view and the
	 * navigation bar height. The pixel result is divided by density, so 1980 px at density 2.75
	 * gives 720.0. An invalid activity returns without invoking handler.
	 */
	@ReactMethod
	public void getAndroidWindowHeight(final Callback handler) {
		final Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		View content = activity.findViewById(android.R.id.content);
		FrameLayout contentContainer = (FrameLayout) content;
		final View childOfContent = contentContainer.getChildAt(0);
		View rootView = childOfContent.getRootView();
		int contentHeight = ActivityUtils.getContentHeight(childOfContent, rootView, StatusBarUtil.getNavigationBarHeight(activity));
		float density = activity.getResources().getDisplayMetrics().density;
		handler.invoke(contentHeight / density);
	}

	/**
	 * Installs ActivityUtils.CleanupHelper on the current activity; the Release method below calls
	 * the static release(), which takes no activity.
	 */
	@ReactMethod
	public void androidBug5497WorkaroundAssistActivity() {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		ActivityUtils.CleanupHelper.setup(activity);
	}

	@ReactMethod
	public void androidBug5497WorkaroundAssistActivityRelease() {
		ActivityUtils.CleanupHelper.release();
	}

	@ReactMethod
	public void assistActivity() {
	}

	@ReactMethod
	public void assistActivityRelease() {
	}

	/**
	 * Not tied to the current Activity, so it still runs when none is attached.
	 */
	@ReactMethod
	public void closeAppActivity() {
		MyApplication.finishAllActivities();
	}

	@ReactMethod
	public void setUserAgreeAppAgreement() {
		DebugFlags.enabled = true;
	}

	/**
	 * Calls MainActivity.onRnRootDidMount on the UI thread; when the current activity is invalid
	 * or of another type, nothing happens.
	 */
	@ReactMethod
	public void rnInitSuccess() {
		Activity activity = getCurrentActivity();
		if (!ActivityUtils.isInvalid(activity) && activity instanceof MainActivity) {
			final MainActivity mainActivity = (MainActivity) activity;
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainActivity.onRnRootDidMount();
				}
			});
		}
	}

	@ReactMethod
	public void jPushSetAlias(String alias) {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		MyJPushMessageService.setAlias(activity, alias);
	}

	@ReactMethod
	public void jPushDeleteAlias() {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		MyJPushMessageService.deleteAlias(activity);
	}

	/**
	 * Only String entries are kept, duplicates collapse in the set, and an empty result makes no
	 * call. For example, ["vip", 3, "vip"] sets {"vip"}, while [1, 2] sets nothing.
	 */
	@ReactMethod
	public void jPushSetTags(ReadableArray tags) {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		if (tags != null) {
			Set<String> tagSet = new HashSet<>();
			for (int i = 0; i < tags.size(); i++) {
				if (tags.getType(i) == ReadableType.String) {
					tagSet.add(tags.getString(i));
				}
			}
			if (tagSet.size() > 0) {
				MyJPushMessageService.setTags(activity, tagSet);
			}
		}
	}

	@ReactMethod
	public void jPushCleanTags() {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		MyJPushMessageService.cleanTags(activity);
	}

	/**
	 * A null result from dynamicToInteger leaves the badge untouched.
	 */
	@ReactMethod
	public void setBadge(Dynamic dynamic) {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		Integer badgeCount = ReactBridgeUtils.dynamicToInteger(dynamic);
		if (badgeCount == null) {
			return;
		}
		BadgeHelper.setBadgeCount(activity, badgeCount.intValue());
	}

	/**
	 * Uses the application context, so no Activity is needed; duration goes straight to
	 * Toast.makeText, where Toast.LENGTH_SHORT is 0 and Toast.LENGTH_LONG is 1.
	 */
	@ReactMethod
	public void show(String toast, int duration) {
		Toast.makeText(getReactApplicationContext(), toast, duration).show();
	}

	/**
	 * The string is parsed as JSON into the config AppConfig model. Parse and upgrade errors are
	 * printed and swallowed, so JS gets no result either way.
	 */
	@ReactMethod
	public void upgrade(Dynamic dynamic) {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}
		String upgradeConfig = ReactBridgeUtils.dynamicToString(dynamic);
		if (ValueUtils.isEmpty(upgradeConfig)) {
			return;
		}
		try {
			AppConfig appConfig = JsonUtils.fromJson(upgradeConfig, AppConfig.class);
			AppUpgrader.upgradeViaAppMarket(activity, appConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike upgrade, this needs no current Activity: the parsed config goes to
	 * MyApplication.showForceLogout, and empty input or parse errors are ignored the same way.
	 */
	@ReactMethod
	public void appMustUpgradeBeforeUse(Dynamic dynamic) {
		String upgradeConfig = ReactBridgeUtils.dynamicToString(dynamic);
		if (ValueUtils.isEmpty(upgradeConfig)) {
			return;
		}
		try {
			AppConfig appConfig = JsonUtils.fromJson(upgradeConfig, AppConfig.class);
			MyApplication.showForceLogout(appConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the current activity is a MainActivity. "alipay" hands callback to PayHelper,
	 * while "weixin" stores it in MainActivity.payCallback and then launches WXPayEntryActivity.
	 * Any other chargeType does nothing.
	 */
	@ReactMethod
	public void vipBuy(String chargeType, Callback callback) {
		Activity activity = getCurrentActivity();
		if (ActivityUtils.isInvalid(activity)) {
			return;
		}

		if (activity instanceof MainActivity) {

			MainActivity mainActivity = (MainActivity) activity;

			switch (chargeType) {
				case "alipay":
					PayHelper.payWithServerOrder(mainActivity, callback);
					break;
				case "weixin":
					mainActivity.payCallback = callback;
					WXPayEntryActivity
						.startPay(activity, WXPayEntryActivity.PayType.PERSONAL_VIP, 2040);
					break;
			}

		}
	}
}
