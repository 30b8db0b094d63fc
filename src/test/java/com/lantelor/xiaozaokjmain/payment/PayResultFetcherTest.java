/*
 * Follows the WeChat pay flow from the React Native vipBuy call. The module starts
 * WXPayEntryActivity for a result with request code 2040. The test builds that activity from the
 * started intent, runs it until it finishes, and hands its result back to MainActivity, which then
 * queries the backend's pay result. WXAPIFactory.answerNextPaid makes the next payment come back
 * paid; without it the pay activity ends cancelled. Retries are timed on Robolectric's main looper
 * clock, where each next query must be due exactly 3 s after the previous answer.
 */
package com.lantelor.xiaozaokjmain.payment;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.DynamicFromObject;
import com.hzqszx.ddyk.wxapi.WXPayEntryActivity;
import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** JS vipBuy("weixin", cb): WXPayEntryActivity for result 2040, then the backend's pay result. */
@RunWith(RobolectricTestRunner.class)
public class PayResultFetcherTest {
    private static final String RESULT = "vip/buyyearvip/wechat/result";

    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * Each time the JS callback is invoked, its argument array is appended, so both the number of
     * calls and their arguments can be checked.
     */
    private final Callback callback = calls::add;
    private MainActivity activity;

    @Before
    public void signIn() {
        activity = TestHost.startMain();
        TestHost.module(XZCommonManager.class).saveAccessToken(new DynamicFromObject("token-user-1002"));
    }

    @Test
    public void vipBuyWeixinCallsBackOnceTheBackendReportsTheOrderPaid() throws Exception {
        WXAPIFactory.answerNextPaid();
        ShadowActivity.IntentForResult started = startPay();
        ShadowActivity pay = shadowOf(finishedPay(started));
        assertEquals(RESULT_OK, pay.getResultCode());
        // The pay activity hands the order number back in the orderNo extra of its result intent.
        String orderNo = pay.getResultIntent().getStringExtra("orderNo");
        // WeChat got the order the backend made for this user.
        assertEquals("token-user-1002", TestHost.lastRequest("vip/buyyearvip/wechat").headers.get("token"));
        // The prepay id sent to WeChat is "wx" plus the backend's order number, which ties the
        // payment to the order the backend created for this user.
        assertEquals("wx" + orderNo, ((PayReq) WXAPIFactory.getLastReqForTest()).prepayId);

        // The order is marked paid before MainActivity receives the result, so the very first
        // query already finds it paid.
        TestHost.backend().markPaid(orderNo);
        // Delivers the pay activity's result to MainActivity the way Android would for the started
        // intent.
        shadowOf(activity).receiveResult(started.intent, RESULT_OK, pay.getResultIntent());
        TestHost.idleUntil(() -> !calls.isEmpty());

        assertEquals(orderNo, TestHost.lastRequest(RESULT).query.get("orderNo"));
        assertEquals(1, calls.size());
        assertEquals("支付成功，年度VIP会员已开通", calls.get(0)[0]);
        // After the single call, payCallback is null, so the callback cannot be invoked a second
        // time.
        assertNull(activity.payCallback);
    }

    @Test
    public void aCancelledWeixinPaymentEndsWithoutOrderNumberOrCallback() throws Exception {
        ShadowActivity.IntentForResult started = startPay();
        ShadowActivity pay = shadowOf(finishedPay(started));
        assertEquals(RESULT_CANCELED, pay.getResultCode());
        assertNull(pay.getResultIntent());

        shadowOf(activity).receiveResult(started.intent, RESULT_CANCELED, null);
        // Idling the main looper gives any pending work a chance to run; the cancelled result must
        // still produce no callback.
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void anUnknownResultIsAskedAgainEvery3sAtMost3TimesThenToasts() throws Exception {
        // Nothing marks this order paid, so every query comes back with the result still unknown.
        WXAPIFactory.answerNextPaid();
        ShadowActivity.IntentForResult started = startPay();
        ShadowActivity pay = shadowOf(finishedPay(started));
        String orderNo = pay.getResultIntent().getStringExtra("orderNo");
        shadowOf(activity).receiveResult(started.intent, RESULT_OK, pay.getResultIntent());

        // After each of three answered queries, the clock advances 3 s to fire the next one. That
        // gives queries at 0, 3, 6 and 9 s before the toast.
        for (int asked = 1; asked <= 3; asked++) {
            awaitRetry(orderNo, asked);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        TestHost.idleUntil(() -> "支付结果获取失败".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("支付结果获取失败", ShadowToast.getTextOfLatestToast());
        // Four queries in total: the first one plus the three retries.
        assertEquals(4, queries(orderNo).size());
        assertTrue(calls.isEmpty());
        assertNull(activity.payCallback);
    }

    private ShadowActivity.IntentForResult startPay() {
        TestHost.module(JavaInterfaceForReactNative.class).vipBuy("weixin", callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2040, started.requestCode);
        return started;
    }

    /** WXPayEntryActivity as Android starts it for the intent, run until it finishes. */
    private static WXPayEntryActivity finishedPay(ShadowActivity.IntentForResult started) throws InterruptedException {
        // Built from a copy of the intent MainActivity started, the way Android would launch it,
        // and run until it finishes itself.
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(started.intent))
                .setup().get();
        TestHost.idleUntil(pay::isFinishing);
        assertTrue(pay.isFinishing());
        return pay;
    }

    /** Waits until the n-th query was answered and the next one is due 3 s later on Robolectric's clock. */
    private static void awaitRetry(String orderNo, int asked) throws InterruptedException {
        // Both conditions are polled together because the query can be answered before the next
        // attempt is scheduled.
        TestHost.idleUntil(() -> queries(orderNo).size() == asked && nextTaskIn() == 3000);
        assertEquals(asked, queries(orderNo).size());
        assertEquals(3000, nextTaskIn());
    }

    private static long nextTaskIn() {
        // Milliseconds until the next task scheduled on the main looper, measured on Robolectric's
        // uptime clock.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private static List<BackendServer.Received> queries(String orderNo) {
        List<BackendServer.Received> found = new ArrayList<>();
        for (BackendServer.Received request : TestHost.backend().getReceived()) {
            // Counts only result queries for this order: the path must end in the API version plus
            // the result path, and the orderNo parameter must match.
            if (request.path.endsWith("/" + BackendServer.API_VERSION + RESULT) && orderNo.equals(request.param("orderNo"))) {
                found.add(request);
            }
        }
        return found;
    }
}
