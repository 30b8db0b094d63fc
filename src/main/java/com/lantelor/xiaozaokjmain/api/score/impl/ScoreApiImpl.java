/*
 * Sends the three score requests. Each method builds only the shared parameters, takes its URL
 * from ApiConfig.CLIENT and runs a new JsonRequestTask with the caller's callback. Sign-in and the
 * credential request go out through setupPost, while the list request goes out through setupGet.
 */
package com.lantelor.xiaozaokjmain.api.score.impl;

import com.lantelor.xiaozaokjmain.network.ApiConfig;
import com.lantelor.xiaozaokjmain.api.score.ScoreApi;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.net.JsonRequestTask;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;

import java.util.List;

public class ScoreApiImpl implements ScoreApi {
    @Override
    public void requestScoreSign(ResultCallback resultCallback) {
        List<NameValueParam> paramList = CommonParams.buildCommonParams();
        String url = ApiConfig.CLIENT.getScoreSignUrl();
        new JsonRequestTask(resultCallback).setupPost(url, paramList).execute();
    }

    @Override
    public void requestScoreList(ResultCallback resultCallback) {
        List<NameValueParam> paramList = CommonParams.buildCommonParams();
        String url = ApiConfig.CLIENT.getZaoyiScoreUrl();
        // This is the only GET among the three, and it passes the same common parameter list to
        // setupGet.
        new JsonRequestTask(resultCallback).setupGet(url, paramList).execute();
    }

    @Override
    public void requestStsToken(ResultCallback resultCallback) {
        List<NameValueParam> paramList = CommonParams.buildCommonParams();
        String url = ApiConfig.CLIENT.getOssVoucherUrl();
        new JsonRequestTask(resultCallback).setupPost(url, paramList).execute();
    }
}
