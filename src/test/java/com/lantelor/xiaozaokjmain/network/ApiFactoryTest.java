/*
 * Calls each API wrapper, reached through ApiFactory and ClientVersionApi, against the local
 * backend with a token saved before every test. Each test checks the method, headers, query or
 * form fields the backend received, and the data of the answer. call runs a wrapper with a fresh
 * RecordingCallback and waits for its answer. data asserts there was no failure and parses the
 * data into a map whose numbers are Doubles. The order tests chain calls: they take the order
 * number from a prepay answer and mark it paid on the backend before querying the result.
 */
package com.lantelor.xiaozaokjmain.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.DynamicFromObject;
import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.api.update.ClientVersionApi;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Each API wrapper: its parameters at its endpoint, and the parsed data of the answer. */
@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    @Before
    public void signIn() {
        TestHost.startMain();
        // Every test starts signed in, so the version report can show that it leaves the token off
        // while the others send it.
        TestHost.module(XZCommonManager.class).saveAccessToken(new DynamicFromObject("token-user-2002"));
    }

    @Test
    public void reportClientVersionSendsTheVersionWithoutTheToken() throws Exception {
        LinkedTreeMap<String, Object> data = data(call(cb -> ClientVersionApi.reportClientVersion(cb)));

        BackendServer.Received request = TestHost.lastRequest("config/reportclientversion");
        assertEquals("POST", request.method);
        // The version is sent as a form field of a POST, and the backend echoes it back in the
        // data next to its latest version.
        assertEquals("3.20.5", request.form.get("clientVersion"));
        assertFalse(request.headers.containsKey("token"));
        assertEquals("3.20.5", data.get("clientVersion"));
        assertEquals("3.21.0", data.get("latestVersion"));
    }

    @Test
    public void scoreApiSignsTheUserInAndIssuesStorageCredentials() throws Exception {
        LinkedTreeMap<String, Object> sign = data(call(cb -> ApiFactory.getScoreApi().requestScoreSign(cb)));
        assertEquals("token-user-2002", TestHost.lastRequest("user/zaoyiscoresign").headers.get("token"));
        // Gson reads the status as a Double, so 1 compares as 1.0.
        assertEquals(1.0, sign.get("status"));
        assertEquals("签到成功，早易分+5", sign.get("message"));

        LinkedTreeMap<String, Object> sts = data(call(cb -> ApiFactory.getScoreApi().requestStsToken(cb)));
        assertEquals("POST", TestHost.lastRequest("user/getossvoucher").method);
        // Only the shape of the storage credentials is checked: the key id prefix and a non-empty
        // secret and token.
        assertTrue(String.valueOf(sts.get("accessKeyId")).startsWith("STS."));
        assertFalse(String.valueOf(sts.get("accessKeySecret")).isEmpty());
        assertFalse(String.valueOf(sts.get("securityToken")).isEmpty());
    }

    @Test
    public void payApiCreatesTheUsersOrderAndReportsItsStatus() throws Exception {
        LinkedTreeMap<String, Object> order = data(call(cb -> ApiFactory.getUploadService().requestPrepay(cb)));
        // The pay wrappers send the device OS as a query parameter, not a form field.
        assertEquals("android", TestHost.lastRequest("vip/buyyearvip/zhifubao").query.get("deviceOs"));
        assertTrue(String.valueOf(order.get("orderInfo")).contains("method=alipay.trade.app.pay"));

        LinkedTreeMap<String, Object> status = data(call(cb -> ApiFactory.getUploadService().requestPayStatus(cb)));
        assertEquals("android", TestHost.lastRequest("vip/getpaystatus").query.get("deviceOs"));
        // The status query refers to the order just created, and reports status 0.0 because
        // nothing has marked it paid.
        assertEquals(order.get("orderId"), status.get("orderId"));
        assertEquals(0.0, status.get("status"));
    }

    @Test
    public void orderApiQueriesByOrderNumberTradeNumberAndId() throws Exception {
        // The order number is read from the prepay order string, then marked paid so that the
        // query by order number finds it paid.
        String orderNo = outTradeNo(data(call(cb -> ApiFactory.getUploadService().requestPrepay(cb))));
        TestHost.backend().markPaid(orderNo);
        LinkedTreeMap<String, Object> byOrder = data(call(cb -> ApiFactory.getFileService().queryByOrderNo(orderNo, cb)));
        assertEquals(orderNo, TestHost.lastRequest("vip/buyyearvip/wechat/result").query.get("orderNo"));
        assertEquals(1.0, byOrder.get("status"));
        assertEquals("支付成功，年度VIP会员已开通", byOrder.get("message"));

        // A trade number can be marked paid directly, without creating an order first.
        TestHost.backend().markPaid("2025070122001400009001");
        LinkedTreeMap<String, Object> byTrade = data(call(cb -> ApiFactory.getFileService().queryByTradeNo("2025070122001400009001", cb)));
        assertEquals("2025070122001400009001", TestHost.lastRequest("vip/buyyearvip/zhifubao/result").query.get("tradeNo"));
        assertEquals(1.0, byTrade.get("status"));

        LinkedTreeMap<String, Object> news = data(call(cb -> ApiFactory.getFileService().queryIndustryNewsById(2, cb)));
        // The numeric id arrives at the backend as the form text "2".
        assertEquals("2", TestHost.lastRequest("find/getindustrynewsbyid").form.get("id"));
        assertEquals("职业技能等级认定新规发布", news.get("title"));
    }

    /**
     * Hands a fresh callback to the given wrapper and returns it once an answer has been recorded.
     */
    private static RecordingCallback call(java.util.function.Consumer<RecordingCallback> api) throws InterruptedException {
        RecordingCallback callback = new RecordingCallback();
        api.accept(callback);
        return callback.await();
    }

    private static LinkedTreeMap<String, Object> data(RecordingCallback answer) {
        assertNull(answer.failure);
        return JsonUtils.parseMap(answer.result.getData());
    }

    /** The order number inside an Alipay order string (biz_content's out_trade_no). */
    private static String outTradeNo(LinkedTreeMap<String, Object> order) {
        // The order string is &-separated name=value pairs. biz_content holds URL-encoded JSON
        // whose out_trade_no is the order number; if there is no such pair, the assertion fails.
        for (String pair : String.valueOf(order.get("orderInfo")).split("&")) {
            if (pair.startsWith("biz_content=")) {
                String biz = URLDecoder.decode(pair.substring("biz_content=".length()), StandardCharsets.UTF_8);
                return String.valueOf(JsonUtils.parseMap(biz).get("out_trade_no"));
            }
        }
        throw new AssertionError("no biz_content");
    }
}
