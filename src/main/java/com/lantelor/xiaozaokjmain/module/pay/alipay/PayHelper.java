/*
 * Runs Alipay's PayTask on a background thread and turns its result map into calls on a
 * PayCallback. payWithServerOrder is the server-driven path: it checks permissions through
 * PermissionUtils, asks the upload service for prepay data, reads orderInfo from it and hands that
 * to launchPay. launchPay's PayThread extracts Alipay's trade number and asks the file service for
 * the payment status, retrying on one failure code, before reporting. payAsync does the same
 * client-side parsing but reports the trade number directly. Results go through MainThreads rather
 * than being called on the worker thread, and several exits clear the activity's payCallback
 * field.
 */
package com.lantelor.xiaozaokjmain.module.pay.alipay;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.util.IntegerUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.json.JsonUtils;

import java.util.Map;

/**
 * Holds only static entry points; TAG is shared with PayThread for verbose logging.
 */
public class PayHelper {

	private static final String TAG = "";

	/**
	 * 调用支付宝支付服务
	 * @param activity 主界面
	 * @param orderInfo 订单支付请求串
	 * @param callback 执行完毕回调
	 */
	public static void payAsync(final Activity activity, final String orderInfo, final PayCallback callback) {
		// payV2 hands back its result map synchronously, so the whole flow runs on a fresh thread
		// instead of the caller's.
		new Thread() {
            @Override
            public void run() {
                // Final and assigned exactly once on each path that does not return early, so the
                // Runnable posted at the end can capture it.
                final String message;
                int status = 0;

                PayTask task = new PayTask(activity);

                // Two keys of the returned map are read below: result, a JSON string, and
                // resultStatus.
                Map<String, String> result = task.payV2(orderInfo, true);
                XLog.logVerbose(TAG, "alipay result = " + result);

                String payResultString = result.get("result");
                // Without a result string no status is inspected at all; the caller receives
                // onError with an empty message.
                if (payResultString == null) {
                    message = "";
                } else {
                    // parseMap may yield null; the trade-number check below tests for that before
                    // reading it.
                    LinkedTreeMap<String, Object> payResult = JsonUtils.parseMap(payResultString);

                    if (result.get("resultStatus") != null) {
                        String resultStatus = result.get("resultStatus");

                        // Maps the SDK's string code to a local status, for example "9000" becomes
                        // 1 and "6001" becomes 5; any unlisted code becomes -1.
                        switch (resultStatus) {
                            case "9000":
                                status = 1;
                                break;
                            case "8000":
                                status = 0;
                                break;
                            case "6004":
                                status = 2;
                                break;
                            case "4000":
                                status = 3;
                                break;
                            case "6001":
                                status = 5;
                                break;
                            case "6002":
                                status = 6;
                                break;
                            case "5000":
                                status = 4;
                                break;
                            default:
                                status = -1;

                        }

                        // Statuses 0, 1 and 2 try to report success; every other status ends in
                        // onError, with null for 4 and 5 so that, per PayCallback, no prompt is
                        // shown.
                        switch (status) {
                            case 0:
                            case 1:
                            case 2:
                                String tradeNo = "";
                                // Success needs a nested alipay_trade_app_pay_response map holding
                                // a String trade_no; if either is missing, statuses 0 to 2 still
                                // end in onError with an empty message.
                                if (payResult != null && payResult.get("alipay_trade_app_pay_response") instanceof Map) {
                                    Map<String, Object> tradeInfo = (Map<String, Object>) payResult.get("alipay_trade_app_pay_response");
                                    if (tradeInfo.get("trade_no") instanceof String) {
                                        tradeNo = (String) tradeInfo.get("trade_no");

                                        // Copied into a final local so the Runnable can capture
                                        // it.
                                        final String paidTradeNo = tradeNo;
                                        MainThreads.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess(paidTradeNo);
                                            }
                                        });
                                        // Returning skips the onError post at the end, so exactly
                                        // one callback method runs per payment.
                                        return;
                                    }
                                }

                                message = "";
                                break;
                            case 3:
                                message = "";
                                break;
                            case 4:
                                message = null;
                                break;
                            case 5:
                                message = null;
                                break;
                            case 6:
                                message = "网络连接出错";
                                break;
                            default:

                                message = "";
                        }
                    } else {
                        message = "";
                    }
                }
                MainThreads.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message);
                    }
                });
            }
        }.start();
	}

    /**
     * 如无需等待权限申请结果, 则继续生成支付单
     * <p>
     * 若已发出生成支付单的请求, 则返回true
     * @param activity 主界面
     * @param callback 支付回调
     * @return 是否已启动支付服务
     */
    public static boolean payWithServerOrder(final MainActivity activity, final Callback callback) {
        // While permissions still have to be requested, the callback is parked on
        // activity.payCallback and no order is requested; false tells the caller payment has not
        // started.
        if (PayHelper.requestMissingPermissions(activity, MainActivity.REQUEST_PERMISSION_PAY)) {
            activity.payCallback = callback;

            return false;
        }

        // Asynchronous: the method returns true as soon as the request is sent, before any order
        // or payment result exists.
        ApiFactory.getUploadService().requestPrepay(new ResultCallback() {
            @Override
            public void onSuccess(Bundle extras, ApiResponse response) {
                // The response data is read as a JSON object holding an orderInfo string; a null
                // parse aborts with a toast.
                LinkedTreeMap<String, Object> json = JsonUtils.parseMap(response.getData());
                if (json == null) {
                    Toast.makeText(activity, "生成订单信息失败", Toast.LENGTH_SHORT).show();
                    activity.payCallback = null;

                    return;
                }

                // A missing orderInfo key yields null, which is passed on to launchPay as is.
                final String orderInfo = (String) json.get("orderInfo");
                PayHelper.launchPay(activity, orderInfo, new PayHelper.PayCallback() {
                    @Override
                    public void onSuccess(String tradeNo) {
                        // The value received here is the server's message delivered by
                        // PayQueryCallback, not Alipay's trade_no.
                        if (callback != null) {
                            callback.invoke(tradeNo);
                            activity.payCallback = null;
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // A null message means nothing needs to be shown, matching
                        // PayCallback.onError.
                        if (message != null) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                        activity.payCallback = null;
                    }
                });
            }

            @Override
            public void onFailure(Bundle extras, FailureInfo failure) {
                // This path shows the failure text but leaves activity.payCallback as it was.
                Toast.makeText(activity, "未能生成订单, " + failure.getFailMessage(), Toast.LENGTH_LONG).show();
            }
        });

        return true;
    }

    /**
     * 通过权限工具处理权限申请
     *
     * @param activity 主界面
     * @param requestCode 权限请求码
     * @return 为true时暂不发起支付
     */
    public static boolean requestMissingPermissions(Activity activity, int requestCode) {
        // Whether a request is pending is decided by PermissionUtils alone; the permission array
        // passed is empty.
        return PermissionUtils.requestPermissions(activity, requestCode, new String[]{});
    }

    /**
     * 判断读取文件权限与读取IMEI权限是否获取
     * @param permissions 权限组
     * @param grantResults 权限回调
     * @return 错误提示, 成功获取到必要权限时为null
     */
    public static String getPermissionError(String[] permissions, int[] grantResults) {
        // Maps the parsed grant results to a user-facing message; null is returned only for
        // SUCCESS.
        PermissionUtils.PermissionResult result = PermissionUtils.parsePermissionResult(permissions, grantResults);

        switch (result.getResultCode()) {
            case SUCCESS:
                return null;
            case PERMISSION_DENIED:
                // For PERMISSION_DENIED the result's message is compared against the two Manifest
                // permission names below; any other value gets the #2 message.
                String permission = result.getMessage();

                switch (permission) {
                    case Manifest.permission.READ_PHONE_STATE:
                        return "未获取到读取IMEI权限，无法跳转支付";
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        return "未获取到访问设备文件权限，无法跳转支付";
                    default:
                        return "其他错误#2，无法跳转支付";
                }
            case REQUEST_PERMISSIONS_CANCELLED:
                return "权限请求弹窗被取消，无法获取到必要权限";
            default:
                return "其他错误#1，无法跳转支付";

        }
    }

    /**
     * 在新线程中启动支付, 支付完成后查询支付结果
     * @param activity 主界面
     * @param orderInfo 订单信息
     * @param callback 支付结果回调
     */
    public static void launchPay(Activity activity, String orderInfo, PayCallback callback) {
        // Returns at once; the outcome arrives later through callback, after the server query.
        new PayThread(activity, orderInfo, callback).start();
    }

	/**
	 * 获取支付结果的回调接口
	 */
	public interface PayCallback {

		/**
		 * 支付成功时回调此方法
		 * @param tradeNo 交易号或查询到的支付结果
		 */
		void onSuccess(String tradeNo);

        /**
         * 支付过程中出现错误时回调此方法
         * @param errorMsg 错误信息，为null时无需提示
         */
		void onError(String errorMsg);
	}

	/**
	 * Same parsing as payAsync, but a found trade number is checked with the server instead of
	 * reported directly; callback is read later by the nested runnables through
	 * payThread.callback.
	 */
	static class PayThread extends Thread {

        final Activity activity;
        final String orderInfo;
        final PayCallback callback;

        PayThread(Activity activity, String orderInfo, PayCallback callback) {
            this.activity = activity;
            this.orderInfo = orderInfo;
            this.callback = callback;
        }

        @Override
        public void run() {
            final String message;
            int status = 0;

            PayTask task = new PayTask(activity);

            Map<String, String> result = task.payV2(orderInfo, true);
            XLog.logVerbose(TAG, "alipay result = " + result);

            String payResultString = result.get("result");
            if (payResultString == null) {
                message = "";
            } else {
                LinkedTreeMap<String, Object> payResult = JsonUtils.parseMap(payResultString);

                if (result.get("resultStatus") != null) {
                    String resultStatus = result.get("resultStatus");

                    // Same code-to-status mapping as payAsync; for example "6004" becomes 2, which
                    // still takes the trade-number path.
                    switch (resultStatus) {
                        case "9000":
                            status = 1;
                            break;
                        case "8000":
                            status = 0;
                            break;
                        case "6004":
                            status = 2;
                            break;
                        case "4000":
                            status = 3;
                            break;
                        case "6001":
                            status = 5;
                            break;
                        case "6002":
                            status = 6;
                            break;
                        case "5000":
                            status = 4;
                            break;
                        default:
                            status = -1;

                    }

                    switch (status) {
                        case 0:
                        case 1:
                        case 2:
                            String tradeNo = "";
                            if (payResult != null && payResult.get("alipay_trade_app_pay_response") instanceof Map) {
                                Map<String, Object> tradeInfo = (Map<String, Object>) payResult.get("alipay_trade_app_pay_response");
                                if (tradeInfo.get("trade_no") instanceof String) {
                                    tradeNo = (String) tradeInfo.get("trade_no");

                                    // Returns without posting anything; PayQueryCallback now owns
                                    // the single callback for this payment.
                                    ApiFactory.getFileService().queryByTradeNo(tradeNo, new PayQueryCallback(this, tradeNo));

                                    return;
                                }
                            }

                            message = "";
                            break;
                        case 3:
                            message = "";
                            break;
                        case 4:
                            message = null;
                            break;
                        case 5:
                            message = null;
                            break;
                        case 6:
                            message = "网络连接出错";
                            break;
                        default:

                            message = "";
                    }
                } else {
                    message = "";
                }
            }
            MainThreads.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(message);
                }
            });
        }

        /**
         * Receives the server's answer for one trade number; retryCount survives across retries
         * because RetryRunnable resubmits this same instance.
         */
        static class PayQueryCallback implements ResultCallback {

            final PayThread payThread;
            final String tradeNo;

            int retryCount;

            PayQueryCallback(PayThread thread, String id) {
                payThread = thread;
                tradeNo = id;

                // Checked before incrementing, so failures seen at counts 1, 2 and 3 retry and the
                // fourth matching failure reports an error: at most three retries, 9 seconds of
                // delay in total.
                retryCount = 1;
            }

            @Override
            public void onSuccess(Bundle extras, ApiResponse response) {
                LinkedTreeMap<String, Object> json = JsonUtils.parseMap(response.getData());

                String errorMsg = "";
                // A null json gives 0, otherwise IntegerUtil converts status with 0 as fallback;
                // status 1 is only possible with a non-null json, so the json.get calls inside
                // need no null check.
                int status = json == null ? 0 : IntegerUtil.toIntOrDefault(json.get("status"), 0);
                if (status == 1) {
                    String message = null;
                    if (json.get("message") instanceof String) {
                        message = (String) json.get("message");
                    }

                    // On this path onSuccess receives the server's message rather than the trade
                    // number.
                    if (ValueUtils.isNotEmpty(message)) {
                        MainThreads.post(new SuccessRunnable(this, message));

                        return;
                    } else {
                        // Status 1 with an empty message reports an error asking the user to check
                        // the order later; any other status keeps errorMsg empty.
                        errorMsg = "未获取到支付结果, 若已付款, 请稍后在我的订单确认";
                    }
                }

                MainThreads.post(new ErrorRunnable(this, errorMsg));
            }

            /**
             * Delivers onError to the PayCallback stored on the originating PayThread.
             */
            static class ErrorRunnable implements Runnable {

                final PayQueryCallback queryCallback;
                final String message;

                ErrorRunnable(PayQueryCallback callback, String msg) {
                    queryCallback = callback;
                    message = msg;
                }

                @Override
                public void run() {
                    queryCallback.payThread.callback.onError(message);
                }
            }

            @Override
            public void onFailure(Bundle extras, FailureInfo failure) {
                // 错误码为1012时每隔3秒重新查询, 最多重试3次
                if (extras.containsKey("code") && extras.getInt("code") == 1012 && retryCount <= 3) {
                    retryCount++;

                    // Both arguments are this, so the retried query reports back to this instance
                    // and its retryCount carries over.
                    MainThreads.postDelayed(new RetryRunnable(this, this), 3000L);
                } else {
                    MainThreads.post(new FailureRunnable(this));
                }
            }

            static class RetryRunnable implements Runnable {

                final PayQueryCallback queryCallback;
                final ResultCallback callback;

                RetryRunnable(PayQueryCallback callback, ResultCallback resultCallback) {
                    queryCallback = callback;
                    this.callback = resultCallback;
                }

                @Override
                public void run() {
                    // Issues a fresh query for the same tradeNo; its result arrives in the same
                    // PayQueryCallback.
                    ApiFactory.getFileService().queryByTradeNo(queryCallback.tradeNo, callback);
                }
            }

            /**
             * Hands the server's message to onSuccess of the PayThread's callback.
             */
            static class SuccessRunnable implements Runnable {

                final PayQueryCallback queryCallback;
                final String message;

                SuccessRunnable(PayQueryCallback callback, String msg) {
                    queryCallback = callback;
                    message = msg;
                }

                @Override
                public void run() {
                    queryCallback.payThread.callback.onSuccess(message);
                }
            }

            /**
             * Any non-retried query failure ends in onError with an empty message; FailureInfo's
             * text is not passed on.
             */
            static class FailureRunnable implements Runnable {

                final PayQueryCallback queryCallback;

                FailureRunnable(PayQueryCallback callback) {
                    queryCallback = callback;
                }

                @Override
                public void run() {
                    queryCallback.payThread.callback.onError("");
                }
            }
        }
    }
}
