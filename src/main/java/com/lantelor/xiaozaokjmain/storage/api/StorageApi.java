/*
 * Declares uploads of bytes or of a local file to a named bucket under an object key, plus
 * initialize for supplying credentials. Outcomes arrive through UploadCallback, which gets a file
 * URL on success and nothing on failure.
 */
package com.lantelor.xiaozaokjmain.storage.api;

import android.content.Context;

public interface StorageApi {

    interface UploadCallback {
        void onSuccess(String fileUrl);
        void onFailure();
    }

    void uploadWithToken(Context context, String bucketName, String objectKey, byte[] bytes, UploadCallback callback);

    boolean initialize(Context context, String accessKeyId, String accessKeySecret, String securityToken);

    void uploadBytes(String bucketName, String objectKey, byte[] data, UploadCallback callback);

    void uploadFile(String bucketName, String objectKey, String filePath, UploadCallback callback);
}
