package com.lantelor.xiaozaokjmain.network.callback;

import com.lantelor.xiaozaokjmain.net.UploadRequestTask;

import java.util.List;

/**
 * 发送网络请求
 */
public interface HttpApi {

    /**
     * The request tasks call only the four-argument get and post, and postUpload. Timeout is null
     * unless setupRequest or setupUpload set it.
     */
    void get(String url, Integer timeout, List<NameValueParam> nameValueParams, RequestTask callback);

    void get(String url, Integer timeout, RequestTask callback);

    void get(String url, List<NameValueParam> nameValueParams, RequestTask webCallback);

    void get(String urlString, RequestTask webCallback);

    void post(String url, Integer timeout, List<NameValueParam> nameValueParams, RequestTask callback);

    void post(String url, Integer timeout, RequestTask callback);

    void post(String url, List<NameValueParam> nameValueParams, RequestTask callback);

    void post(String url, RequestTask webCallback);

    /**
     * The callback must be an UploadRequestTask, not any RequestTask, and jsonData is sent as the
     * JSON request body.
     */
    void postUpload(String url, Integer httpTimeout, List<NameValueParam> nameValueParams, String jsonData, UploadRequestTask webCallback);
}
