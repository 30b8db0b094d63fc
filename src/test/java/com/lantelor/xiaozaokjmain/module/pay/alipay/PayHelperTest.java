/*
 * Exercises JS vipBuy("alipay", cb) end to end against the recording backend. The order request
 * carries the saved token, the payment runs, and then the result endpoint is polled, with a retry
 * every 3 s. Tests move the main looper's clock by hand. awaitRetry ties each retry to the number
 * of queries sent so far and to the delay of the next scheduled task. requests() and queries()
 * filter the backend's received requests by endpoint and by tradeNo, and counts are read as
 * baselines where earlier requests may already be present.
 */
package com.lantelor.xiaozaokjmain.module.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.DynamicFromObject;
import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** JS vipBuy("alipay", cb): server order, Alipay, then the backend's pay result. */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    /**
     * Paths after the API version. requests() matches them as a suffix of "/" + API_VERSION +
     * endpoint.
     */
    private static final String ORDER = "vip/buyyearvip/zhifubao";
    private static final String RESULT = "vip/buyyearvip/zhifubao/result";

    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * Records each callback invocation's arguments, so tests can check how many calls there were
     * and what each one said.
     */
    private final Callback callback = calls::add;
    private MainActivity activity;

    @Before
    public void signIn() {
        activity = TestHost.startMain();
        // This token must come back as the "token" header on the order request.
        TestHost.module(XZCommonManager.class).saveAccessToken(new DynamicFromObject("token-user-1001"));
    }

    @Test
    public void vipBuyAlipayCallsBackOnceTheBackendReportsTheTradePaid() throws Exception {
        PayTask.answerNextPaid("2025070122001400000001");
        TestHost.module(JavaInterfaceForReactNative.class).vipBuy("alipay", callback);

        // Not known yet (1012): asked again 3 s later, when the backend has it paid.
        awaitRetry("2025070122001400000001", 1);
        // Once the trade is marked paid, advancing 3 s runs the second query, which succeeds. That
        // gives exactly two queries and one callback with the success text.
        TestHost.backend().markPaid("2025070122001400000001");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TestHost.idleUntil(() -> !calls.isEmpty());

        assertEquals("token-user-1001", TestHost.lastRequest(ORDER).headers.get("token"));
        assertEquals(2, queries("2025070122001400000001").size());
        assertEquals(1, calls.size());
        assertEquals("支付成功，年度VIP会员已开通", calls.get(0)[0]);
    }

    @Test
    public void anUnknownResultIsAskedAgainEvery3sAtMost3Times() throws Exception {
        PayTask.answerNextPaid("2025070122001400000002");
        int toasts = ShadowToast.shownToastCount();
        TestHost.module(JavaInterfaceForReactNative.class).vipBuy("alipay", callback);

        // The trade is never marked paid, so the first query and three retries make four queries
        // in all. After that, a toast with empty text ends the purchase with no callback.
        for (int asked = 1; asked <= 3; asked++) {
            awaitRetry("2025070122001400000002", asked);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);

        assertEquals(4, queries("2025070122001400000002").size());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aCancelledPaymentEndsWithoutCallbackQueryOrToast() throws Exception {
        // Baselines, so that only requests and toasts from this test are compared.
        int results = requests(RESULT).size();
        int toasts = ShadowToast.shownToastCount();
        // As after a permission request: the activity keeps the JS callback until the payment ends.
        activity.payCallback = callback;
        TestHost.module(JavaInterfaceForReactNative.class).vipBuy("alipay", callback);
        TestHost.idleUntil(() -> activity.payCallback == null);

        assertNull(activity.payCallback);
        assertEquals(results, requests(RESULT).size());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aPayResultWithoutDataEndsInAnError() {
        // A result answer with code 2000 and no data reaches onError with an empty message. The
        // error is posted to the main looper, and idleMainLooper delivers it.
        PayHelper.PayThread thread = new PayHelper.PayThread(activity, "", new PayHelper.PayCallback() {
            public void onSuccess(String tradeNo) {
                calls.add(new Object[]{tradeNo});
            }

            public void onError(String message) {
                calls.add(new Object[]{"error", message});
            }
        });
        new PayHelper.PayThread.PayQueryCallback(thread, "t").onSuccess(new Bundle(), ApiResponse.getInstance("{\"code\":2000}"));
        ShadowLooper.idleMainLooper();
        assertEquals("", calls.get(0)[1]);
    }

    @Test
    public void payPermissionResultShowsTheErrorOrStartsThePayment() throws Exception {
        // Each denial shows its own toast and clears payCallback. Write storage, phone state and
        // any other permission give three different messages.
        permissionResult(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PackageManager.PERMISSION_DENIED);
        assertEquals("未获取到访问设备文件权限，无法跳转支付", ShadowToast.getTextOfLatestToast());
        assertNull(activity.payCallback);
        permissionResult(new String[]{Manifest.permission.READ_PHONE_STATE}, PackageManager.PERMISSION_DENIED);
        assertEquals("未获取到读取IMEI权限，无法跳转支付", ShadowToast.getTextOfLatestToast());
        permissionResult(new String[]{Manifest.permission.CAMERA}, PackageManager.PERMISSION_DENIED);
        assertEquals("其他错误#2，无法跳转支付", ShadowToast.getTextOfLatestToast());
        // An empty results array is handled as a cancelled permission dialog.
        permissionResult(new String[]{Manifest.permission.CAMERA});
        assertEquals("权限请求弹窗被取消，无法获取到必要权限", ShadowToast.getTextOfLatestToast());

        // Granted: the waiting JS callback's payment goes on.
        int orders = requests(ORDER).size();
        // A granted result continues the waiting payment with a new order request and clears
        // payCallback.
        permissionResult(new String[]{Manifest.permission.READ_PHONE_STATE}, PackageManager.PERMISSION_GRANTED);
        TestHost.idleUntil(() -> requests(ORDER).size() > orders);
        assertEquals(orders + 1, requests(ORDER).size());
        assertNull(activity.payCallback);
    }

    private void permissionResult(String[] permissions, int... results) {
        // Sets the waiting callback first, because each permission result consumes it.
        activity.payCallback = callback;
        activity.onRequestPermissionsResult(3030, permissions, results);
    }

    /** Waits until the n-th query was answered and the next one is due 3 s later on Robolectric's clock. */
    private static void awaitRetry(String tradeNo, int asked) throws InterruptedException {
        // Waits until exactly asked queries exist and the next main-looper task is 3000 ms away.
        // The assertions then repeat both checks.
        TestHost.idleUntil(() -> queries(tradeNo).size() == asked && nextTaskIn() == 3000);
        assertEquals(asked, queries(tradeNo).size());
        assertEquals(3000, nextTaskIn());
    }

    private static long nextTaskIn() {
        // The next task's scheduled time and uptimeMillis share the same clock, so their
        // difference is the delay until that task runs.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private static List<BackendServer.Received> queries(String tradeNo) {
        List<BackendServer.Received> found = new ArrayList<>();
        for (BackendServer.Received request : requests(RESULT)) {
            // Keeps only the result queries for this trade, so queries made for other trades are
            // not counted.
            if (tradeNo.equals(request.param("tradeNo"))) {
                found.add(request);
            }
        }
        return found;
    }

    private static List<BackendServer.Received> requests(String endpoint) {
        List<BackendServer.Received> found = new ArrayList<>();
        for (BackendServer.Received request : TestHost.backend().getReceived()) {
            if (request.path.endsWith("/" + BackendServer.API_VERSION + endpoint)) {
                found.add(request);
            }
        }
        return found;
    }
}
