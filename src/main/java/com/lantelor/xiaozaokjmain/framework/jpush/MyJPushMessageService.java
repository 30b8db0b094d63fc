/*
 * Wraps JPush alias and tag calls and handles the SDK's push callbacks. setAlias, setTags,
 * cleanTags and deleteAlias each draw a number from the shared sequence, cancel any pending retry
 * of the same kind and call JPushInterface; the SDK reports back through onAliasOperatorResult and
 * onTagOperatorResult, which start a background retry thread on the listed error codes. Each
 * setAlias or setTags call allows at most three retries, paced by a counter that the setter resets
 * to 1 and each retry increments. A tapped notification becomes JSON passed to MainActivity, and a
 * custom message becomes a React event.
 */
package com.lantelor.xiaozaokjmain.framework.jpush;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.util.ValueUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MyJPushMessageService extends JPushMessageService {

	private static Thread setAliasThread;
	/**
	 * Alias retry stage: 1, 2 or 3 choose a 5, 10 or 20 second wait, and anything else ends the
	 * retry thread without a call; it starts at 0, so no alias retry runs until setAlias has been
	 * called.
	 */
	private static int setAliasCount;
	private static Thread setTagsThread;
	private static int setTagsCount;
	/**
	 * Numbers every JPush request from 1 upward; getAndIncrement keeps them distinct across the
	 * caller and the retry threads.
	 */
	private static final AtomicInteger sequence = new AtomicInteger(1);
	static final String TAG = "jpushRecv";

	@SuppressWarnings("unused")
	public static void setAlias(Activity context, String alias) {
		int seq = sequence.getAndIncrement();
		XLog.logVerbose(TAG, "setAlias(...): sequence: " + seq + ", alias: " + alias);
		// Cancel the old retry first, because that thread holds the previous alias and would
		// otherwise resend it after its sleep, overwriting this one.
		stopDelaySetAliasTask();
		JPushInterface.setAlias(context, seq, alias);
		setAliasCount = 1;
	}

	@SuppressWarnings("unused")
	public static void setTags(Activity context, Set<String> tags) {
		int seq = sequence.getAndIncrement();
		XLog.logVerbose(TAG, "setTags(...): sequence: " + seq + ", tags: " + tags);
		stopDelaySetTagsTask();
		JPushInterface.setTags(context, seq, tags);
		setTagsCount = 1;
	}

	@SuppressWarnings("unused")
	public static void cleanTags(Activity context) {
		int seq = sequence.getAndIncrement();
		XLog.logVerbose(TAG, "cleanTags(...): sequence: " + seq);
		// A pending tag retry is cancelled so it cannot re-add tags after they are cleared; the
		// tag counter is left as it is.
		stopDelaySetTagsTask();
		JPushInterface.cleanTags(context, seq);
	}

	@SuppressWarnings("unused")
	public static void deleteAlias(Activity context) {
		int seq = sequence.getAndIncrement();
		XLog.logVerbose(TAG, "deleteAlias(...): sequence: " + seq);
		stopDelaySetAliasTask();
		JPushInterface.deleteAlias(context, seq);
	}

	private static void startDelaySetAliasTask(final Context context, final String alias) {
		XLog.logVerbose(TAG, "startDelaySetAliasTask");
		stopDelaySetAliasTask();
		// The thread captures context and alias when it is created, so a retry always resends the
		// alias that failed. Example: after setAlias the count is 1; three failures in a row wait
		// 5, 10 and 20 seconds and leave the count at 4, so the thread started by a fourth failure
		// returns at once.
		setAliasThread = new Thread() {
			@Override
			public void run() {
				try {
					if (setAliasCount == 1) { // 5s 后执行
						sleep(5 * 1000);
					} else if (setAliasCount == 2) { // 10s 后执行
						sleep(10 * 1000);
					} else if (setAliasCount == 3) { // 20s 后执行
						sleep(20 * 1000);
					} else {
						return;
					}
					// Incremented only after the sleep, so an interrupted wait leaves the stage
					// unchanged.
					++setAliasCount;
					int seq = sequence.getAndIncrement();
					XLog.logVerbose(TAG, "startDelaySetAliasTask execute sequence: " + seq + ", alias: " + alias);
					JPushInterface.setAlias(context, seq, alias);
				} catch (Exception e) {
				}
			}
		};
		setAliasThread.start();
		XLog.logVerbose(TAG, "startDelaySetAliasTask started");
	}

	private static void startDelaySetTagsTask(final Context context, final Set<String> tags) {
		XLog.logVerbose(TAG, "startDelaySetTagsTask");
		stopDelaySetTagsTask();
		setTagsThread = new Thread() {
			@Override
			public void run() {
				try {
					if (setTagsCount == 1) { // 5s 后执行
						sleep(5 * 1000);
					} else if (setTagsCount == 2) { // 10s 后执行
						sleep(10 * 1000);
					} else if (setTagsCount == 3) { // 20s 后执行
						sleep(20 * 1000);
					} else {
						return;
					}
					++setTagsCount;
					int seq = sequence.getAndIncrement();
					XLog.logVerbose(TAG, "startDelaySetTagsTask execute sequence: " + seq + ", tags: " + tags);
					JPushInterface.setTags(context, seq, tags);
				} catch (Exception e) {
				}
			}
		};
		setTagsThread.start();
		XLog.logVerbose(TAG, "startDelaySetTagsTask started");
	}

	private static void stopDelaySetAliasTask() {
		XLog.logVerbose(TAG, "stopDelaySetAliasTask");
		if (setAliasThread != null) {
			// An interrupt during sleep throws InterruptedException, which the thread's catch
			// swallows, so it ends without calling JPush; a thread already past its sleep still
			// makes its call.
			setAliasThread.interrupt();
			setAliasThread = null;
			XLog.logVerbose(TAG, "stopDelaySetAliasTask stoped");
		}
	}

	private static void stopDelaySetTagsTask() {
		XLog.logVerbose(TAG, "stopDelaySetTagsTask");
		if (setTagsThread != null) {
			setTagsThread.interrupt();
			setTagsThread = null;
			XLog.logVerbose(TAG, "stopDelaySetTagsTask stoped");
		}
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onAliasOperatorResult(context, jPushMessage);
		// 设置别名出错时延迟重试
		String alias = jPushMessage.getAlias();
		if (ValueUtils.isNotEmpty(alias)) {
			int errorCode = jPushMessage.getErrorCode();
			// Any other error code, or success, starts no retry.
			if (errorCode == 6002 || errorCode == 6022) {
				startDelaySetAliasTask(context, alias);
			}
		}
	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onTagOperatorResult(context, jPushMessage);
		Set<String> tags = jPushMessage.getTags();
		// A null or empty tag set never triggers a retry, whatever the error code.
		if (tags != null && tags.size() > 0) {
			int errorCode = jPushMessage.getErrorCode();
			if (errorCode == 6002 || errorCode == 6021) {
				startDelaySetTagsTask(context, tags);
			}
		}
	}

	// 到达的通知不做处理
	@Override
	public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
	}

	//在此获取用户点击通知栏信息
	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("rom_type", notificationMessage.platform);
		result.put("n_title", notificationMessage.notificationTitle);
		result.put("n_content", notificationMessage.notificationContent);
		result.put("n_extras", notificationMessage.notificationExtras);
		result.put("msg_id", notificationMessage.msgId);

		Bundle bundle = new Bundle();
		// The whole map travels as one JSON string under the JMessageExtra key; null field values
		// still get their key, since HashMap accepts nulls.
		bundle.putString("JMessageExtra", JsonUtils.mapToJson(result));

		MainActivity.startWithParams(context, bundle);
	}

	// 自定义消息
	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		super.onMessage(context, customMessage);

		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("extras", customMessage.extra);
		ReactBridgeUtils.emitEventToMain("subscribeReceiveCustomMsg", ReactBridgeUtils.toWritableMap(extras));
	}
}
