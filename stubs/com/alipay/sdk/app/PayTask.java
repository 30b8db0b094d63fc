// Stand-in for Alipay's PayTask (billing): payV2 answers cancelled (6001) unless a test's own answerNextPaid call made the next payment answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A paid answer's "result" is {"alipay_trade_app_pay_response":{"trade_no":..., "out_trade_no":...}}
 * with the trade number the test gave and out_trade_no from the order's biz_content ("" if none).
 */
public class PayTask {
    private static String nextPaidTradeNo;

    /**
     * The activity is ignored here, whereas the Alipay SDK's PayTask uses it to show its payment
     * screens.
     */
    public PayTask(Activity activity) {
    }

    /**
     * This stub answers at once and never reads or checks orderInfo's signature; the SDK's payV2
     * blocks the calling thread until the payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String tradeNo;
        synchronized (PayTask.class) {
            tradeNo = nextPaidTradeNo;
            nextPaidTradeNo = null;
        }
        Map<String, String> answer = new HashMap<>();
        if (tradeNo == null) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "user cancelled");
            return answer;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("trade_no", tradeNo);
            response.put("out_trade_no", outTradeNo(orderInfo));
            JSONObject result = new JSONObject();
            result.put("alipay_trade_app_pay_response", response);
            answer.put("resultStatus", "9000");
            answer.put("result", result.toString());
            answer.put("memo", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    /**
     * Stand-in control: the next payV2 answers paid with this Alipay trade number.
     */
    public static synchronized void answerNextPaid(String tradeNo) {
        nextPaidTradeNo = tradeNo;
    }

    private static String outTradeNo(String orderInfo) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("biz_content=")) {
                try {
                    String bizContent = URLDecoder.decode(pair.substring("biz_content=".length()), "UTF-8");
                    return new JSONObject(bizContent).optString("out_trade_no");
                } catch (UnsupportedEncodingException | JSONException e) {
                    return "";
                }
            }
        }
        return "";
    }
}
