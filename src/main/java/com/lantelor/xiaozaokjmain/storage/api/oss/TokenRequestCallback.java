/*
 * Carries one upload's arguments through the STS token request made by
 * OssStorageApi.uploadWithToken. On success it takes the token map out of the response bundle and
 * starts a CredentialThread, which initializes the client and uploads the bytes. On failure it
 * reports straight to the upload callback.
 */
package com.lantelor.xiaozaokjmain.storage.api.oss;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.internal.LinkedTreeMap;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.storage.api.StorageApi;

import java.util.Map;

class TokenRequestCallback implements ResultCallback {
    final OssStorageApi ossStorageApi;
    final Context context;
    final String objectKey;
    final String bucketName;
    final byte[] bytes;
    final StorageApi.UploadCallback callback;

    TokenRequestCallback(OssStorageApi ossStorageApi, Context context, String objectKey, String bucketName, byte[] bytes, StorageApi.UploadCallback callback) {
        this.ossStorageApi = ossStorageApi;
        this.context = context;
        this.objectKey = objectKey;
        this.bucketName = bucketName;
        this.bytes = bytes;
        this.callback = callback;
    }

    @Override
    public void onFailure(Bundle bundle, FailureInfo failureInfo) {
        // Invoked directly, not through MainThreads.post as the upload outcomes are.
        callback.onFailure();
    }

    @Override
    public void onSuccess(Bundle bundle, ApiResponse apiResponse) {
        // The token fields come from the bundle's "map" entry under "data", not from apiResponse.
        // CredentialThread then reads accessKeyId, accessKeySecret and securityToken from that
        // map.
        Map<String, Object> map = (Map<String, Object>) bundle.get("map");
        LinkedTreeMap<String, Object> tokenMap = (LinkedTreeMap<String, Object>) map.get("data");
        // Initialization and the upload run on this new thread rather than on the thread that
        // delivered the token.
        new CredentialThread(this, tokenMap).start();
    }
}
