package com.lantelor.xiaozaokjmain.network.callback;

import com.lantelor.xiaozaokjmain.net.UploadRequestTask;

import java.util.List;

/**
 * 发送网络请求
 */
public interface HttpApi {

    /**
     * The request tasks call only get5, post5 and postUpload. Timeout is null unless setupRequest
     * or setupUpload set it.
     */
    void get5(String url, Integer timeout, List<NameValueParam> nameValueParams, RequestTask callback);

    void get4(String url, Integer timeout, RequestTask callback);

    void get3(String url, List<NameValueParam> nameValueParams, RequestTask webCallback);

    void get2(String urlString, RequestTask webCallback);

    void post5(String url, Integer timeout, List<NameValueParam> nameValueParams, RequestTask callback);

    void post4(String url, Integer timeout, RequestTask callback);

    void post3(String url, List<NameValueParam> nameValueParams, RequestTask callback);

    void post2(String url, RequestTask webCallback);

    /**
     * The callback must be an UploadRequestTask, not any RequestTask, and fileName receives the
     * upload path.
     */
    void postUpload(String url, Integer httpTimeout, List<NameValueParam> nameValueParams, String fileName, UploadRequestTask webCallback);
}
