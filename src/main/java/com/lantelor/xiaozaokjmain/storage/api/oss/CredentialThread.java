package com.lantelor.xiaozaokjmain.storage.api.oss;

import com.google.gson.internal.LinkedTreeMap;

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
        // If any credential is missing, initialize returns false and callback receives neither
        // success nor failure.
        if (initialized) {
            request.ossStorageApi.uploadBytes(request.bucketName, request.objectKey, request.bytes, request.callback);
        }
    }
}
