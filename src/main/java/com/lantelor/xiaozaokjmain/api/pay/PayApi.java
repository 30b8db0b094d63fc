/*
 * Contract for the two payment requests; each hands its outcome to the given callback rather than
 * returning a value.
 */
package com.lantelor.xiaozaokjmain.api.pay;

import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;

public interface PayApi {

    /**
     * 获取预支付信息
     */
    void requestPrepay(ResultCallback resultCallback);

    /**
     * 获取支付结果
     */
    void requestPayStatus(ResultCallback resultCallback);
}
