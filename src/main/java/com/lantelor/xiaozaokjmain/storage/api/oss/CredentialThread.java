package com.lantelor.xiaozaokjmain.storage.api.oss;

import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;

class CredentialThread extends Thread {

    final TokenRequestCallback request;
    final LinkedTreeMap tokenMap;

    CredentialThread(TokenRequestCallback request, LinkedTreeMap tokenMap) {
        this.request = request;
        this.tokenMap = tokenMap;
    }

    @Override
    public void run() {
        // 初始化OSSClient
        boolean initialized = request.ossStorageApi.initialize(request.context, (String) tokenMap.get("accessKeyId"),
                (String) tokenMap.get("accessKeySecret"), (String) tokenMap.get("securityToken"));
        System.out.println("key = " + request.objectKey);
        // If any credential is missing, initialize returns false and callback gets the failure on
        // the main thread, as an upload's failure does.
        if (initialized) {
            request.ossStorageApi.uploadBytes(request.bucketName, request.objectKey, request.bytes, request.callback);
        } else {
            MainThreads.post(request.callback::onFailure);
        }
    }
}
