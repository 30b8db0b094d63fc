/*
 * Runs one WeChat payment and returns the outcome to the activity that started it. startPay
 * launches it with a PayType. onCreate first lets the SDK check whether the intent is WeChat's
 * answer; otherwise requestOrder posts to the backend and sendPayRequest turns the order into a
 * PayReq. WeChat's answer arrives through onCreate or onNewIntent, and the SDK then calls onResp.
 * Every path ends in finishPay, so the caller always gets RESULT_OK or RESULT_CANCELED; the api
 * field is created in onCreate and used by every later step.
 */
package com.hzqszx.ddyk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelor.xiaozaokjmain.api.pay.dto.WechatPayRequest;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.net.JsonRequestTask;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;
import com.lantelor.xiaozaokjmain.network.ApiConfig;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.ObjectParam;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * WeChat Pay. Started for a result with a pay type, it asks the backend for a WeChat order and
 * hands it to WeChat; WeChat answers by starting this activity (it must sit under the application
 * id's wxapi package). Paid (errCode 0): RESULT_OK with extra orderNo, whose result the caller then
 * queries from the backend. Cancelled or failed: RESULT_CANCELED without it.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Intent extra holding the PayType; enum values are Serializable, which is how onCreate reads
     * it back with getSerializableExtra.
     */
    private static final String KEY_PAY_TYPE = "payType";

    public enum PayType {
        PERSONAL_VIP
    }

    private IWXAPI api;

    /**
     * requestCode comes back unchanged in the caller's onActivityResult, which receives the
     * orderNo extra on success.
     */
    public static void startPay(Activity activity, PayType payType, int requestCode) {
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra(KEY_PAY_TYPE, payType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes with the order and is registered before the request is sent.
        api = WXAPIFactory.createWXAPI(this, null);
        // handleIntent returns true only for an intent that carries a WeChat answer, and that
        // answer goes to onResp, so the order request must not start again.
        if (api.handleIntent(getIntent(), this)) {
            return;
        }
        PayType payType = (PayType) getIntent().getSerializableExtra(KEY_PAY_TYPE);
        // Launched without a pay type there is nothing to buy, so the activity closes as
        // cancelled.
        if (payType == null) {
            finishPay(null);
            return;
        }
        requestOrder(payType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the answer that just arrived.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void requestOrder(PayType payType) {
        String url;
        switch (payType) {
            case PERSONAL_VIP:
            // default shares the PERSONAL_VIP branch, so any pay type without its own case posts
            // to the year VIP order endpoint.
            default:
                url = ApiConfig.CLIENT.getBuyYearVipWechatUrl();
                break;
        }
        List<NameValueParam> paramList = CommonParams.buildCommonParams();
        paramList.add(new ObjectParam("deviceOs", "android"));
        new JsonRequestTask(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle, ApiResponse result) {
                // Data that does not parse into an order gives null and ends the flow as
                // cancelled.
                WechatPayRequest order = JsonUtils.fromJson(result.getData(), WechatPayRequest.class);
                if (order == null) {
                    Toast.makeText(WXPayEntryActivity.this, "生成订单信息失败", Toast.LENGTH_SHORT).show();
                    finishPay(null);
                    return;
                }
                sendPayRequest(order);
            }

            @Override
            public void onFailure(Bundle bundle, FailureInfo failResult) {
                Toast.makeText(WXPayEntryActivity.this, "未能生成订单, " + failResult.getFailMessage(), Toast.LENGTH_LONG).show();
                finishPay(null);
            }
        }).setupPost(url, paramList).execute();
    }

    /**
     * The order number travels in extData, which WeChat hands back unchanged in its answer.
     */
    private void sendPayRequest(WechatPayRequest order) {
        PayReq request = new PayReq();
        request.appId = order.getAppId();
        request.partnerId = order.getPartnerId();
        request.prepayId = order.getPrepayId();
        request.nonceStr = order.getNonceStr();
        request.timeStamp = order.getTimesTamp();
        request.packageValue = order.getPackageValue();
        request.sign = order.getSign();
        request.extData = order.getOrderNo();
        api.registerApp(order.getAppId());
        // When the SDK does not send the request WeChat will never answer, so the activity closes
        // now instead of waiting for onResp.
        if (!api.sendReq(request)) {
            finishPay(null);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers to any other command are ignored and leave the activity open.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        // Only a PayResp with errCode 0 counts as paid, and its extData is the order number set in
        // sendPayRequest. Any other code, for example -1, gives null and RESULT_CANCELED.
        finishPay(resp.errCode == 0 && resp instanceof PayResp ? ((PayResp) resp).extData : null);
    }

    /**
     * orderNo null means not paid.
     */
    private void finishPay(String orderNo) {
        if (orderNo != null) {
            Intent data = new Intent();
            data.putExtra("orderNo", orderNo);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
