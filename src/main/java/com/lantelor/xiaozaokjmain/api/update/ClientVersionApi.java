/*
 * Reports the app's version name to the server through one static call that keeps no state. It
 * adds clientVersion from AppConfig to the shared parameters and posts them to the client-version
 * endpoint.
 */
package com.lantelor.xiaozaokjmain.api.update;

import com.lantelor.xiaozaokjmain.network.ApiConfig;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.StringParam;
import com.lantelor.xiaozaokjmain.net.JsonRequestTask;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;
import com.lantelor.xiaozaokjmain.util.config.AppConfig;

import java.util.List;

public class ClientVersionApi {

    /**
     * 上报客户端版本
     */
    public static void reportClientVersion(ResultCallback resultCallback) {
        List<NameValueParam> paramList = CommonParams.buildCommonParams();
        paramList.add(new StringParam("clientVersion", AppConfig.getVersionName()));
        String url = ApiConfig.CLIENT.getClientVersionUrl();
        // Unlike the pay and score calls, this chain calls disableToken() between setupPost and
        // execute.
        new JsonRequestTask(resultCallback).setupPost(url, paramList).disableToken().execute();
    }
}
