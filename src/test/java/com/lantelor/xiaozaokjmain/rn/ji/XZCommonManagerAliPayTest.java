/*
 * Tests XZCommonManager.getAliPay, which takes the order string JS already has. It answers the
 * callback with the trade number of a paid payment, or an empty string when the payment is
 * cancelled. PayTask.answerNextPaid makes the next payment succeed with the given trade number;
 * without it, the payment ends cancelled. The answer list is thread-safe, so answers added off the
 * test thread are seen by the polling wait.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** JS getAliPay(orderInfo, cb): Alipay with an order string JS already has. */
@RunWith(RobolectricTestRunner.class)
public class XZCommonManagerAliPayTest {
    private static final String ORDER_INFO = "app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22202507010001%22%7D"
            + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";

    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    private final Callback callback = calls::add;
    private XZCommonManager common;

    /**
     * Every test starts MainActivity before fetching the module, so the module has a current
     * activity.
     */
    @Before
    public void start() {
        TestHost.startMain();
        common = TestHost.module(XZCommonManager.class);
    }

    @Test
    public void getAliPayGivesTheTradeNumberOfAPaidPayment() throws Exception {
        PayTask.answerNextPaid("2025070122001400000101");
        common.getAliPay(ORDER_INFO, callback);
        TestHost.idleUntil(() -> !calls.isEmpty());

        assertEquals(1, calls.size());
        assertEquals("2025070122001400000101", calls.get(0)[0]);
    }

    @Test
    public void getAliPayAnswersEmptyWhenCancelledAndToastsForAnEmptyOrder() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        common.getAliPay(ORDER_INFO, callback);
        TestHost.idleUntil(() -> !calls.isEmpty());
        assertEquals("", calls.get(0)[0]);
        // Alipay's cancel carries no message to show.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // An empty order is rejected before any payment: a toast shows and the callback is not
        // called again, leaving one answer.
        common.getAliPay("", callback);
        ShadowLooper.idleMainLooper();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls.size());
    }
}
