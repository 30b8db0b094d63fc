/*
 * Contract for the three score requests: sign-in, score list and OSS temporary credentials, each
 * answering through a callback.
 */
package com.lantelor.xiaozaokjmain.api.score;

import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;

public interface ScoreApi {

    /**
     * 早易分signin
     */
    void requestScoreSign(ResultCallback resultCallback);

    /**
     * 早易分列表
     */
    void requestScoreList(ResultCallback resultCallback);

    /**
     * OSS临时凭证
     */
    void requestStsToken(ResultCallback resultCallback);
}
