/*
 * Sends the two payment requests as POST calls. Each method builds the shared parameter list,
 * appends deviceOs=android, takes its endpoint from ApiConfig.CLIENT and runs a new
 * JsonRequestTask wired to the caller's callback. The two methods differ only in URL.
 */
package com.lantelor.xiaozaokjmain.api.pay.impl;

import com.lantelor.xiaozaokjmain.network.ApiConfig;
import com.lantelor.xiaozaokjmain.api.pay.PayApi;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.ObjectParam;
import com.lantelor.xiaozaokjmain.net.JsonRequestTask;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;

import java.util.List;

public class PayApiImpl implements PayApi {
    @Override
    public void requestPrepay(ResultCallback resultCallback) {
        List<NameValueParam> paramList = CommonParams.buildCommonParams();
        // Relies on buildCommonParams returning a list that accepts add; the platform tag goes
        // after the shared entries.
        paramList.add(new ObjectParam("deviceOs", "android"));
        String url = ApiConfig.CLIENT.getBuyYearVipAlipayUrl();
        new JsonRequestTask(resultCallback).setupPost(url, paramList).execute();
    }

    @Override
    public void requestPayStatus(ResultCallback resultCallback) {
        List<NameValueParam> paramList = CommonParams.buildCommonParams();
        paramList.add(new ObjectParam("deviceOs", "android"));
        String url = ApiConfig.CLIENT.getPayStatusUrl();
        new JsonRequestTask(resultCallback).setupPost(url, paramList).execute();
    }
}
