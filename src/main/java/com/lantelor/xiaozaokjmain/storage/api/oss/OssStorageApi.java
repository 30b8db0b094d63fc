/*
 * Uploads data to Alibaba Cloud OSS using temporary STS credentials. uploadWithToken starts the
 * chain by asking the server for a token. TokenRequestCallback then hands the token fields to
 * CredentialThread, which calls initialize and then uploadBytes off the main thread. initialize
 * builds the shared ossClient, which putObject uses for an asynchronous put. When the put
 * completes, the object's URL or a failure is posted to the main thread for the caller's
 * UploadCallback.
 */
package com.lantelor.xiaozaokjmain.storage.api.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.storage.api.StorageApi;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

public class OssStorageApi implements StorageApi {

    private static final String TAG = "ao";

    /**
     * Read once when the class loads; the system property app.ossEndpoint overrides the default
     * Hangzhou endpoint.
     */
    private static final String ENDPOINT = System.getProperty("app.ossEndpoint", "https://oss-cn-hangzhou.aliyuncs.com");

    /**
     * Replaced by each successful initialize call. uploadBytes and uploadFile dereference it, so
     * initialize must have returned true before either is called.
     */
    private OSS ossClient;

    @Override
    public void uploadWithToken(Context context, String bucketName, String objectKey, byte[] bytes, UploadCallback callback) {
        ApiFactory.getScoreApi().requestStsToken(new TokenRequestCallback(this, context, objectKey, bucketName, bytes, callback));
    }

    @Override
    public boolean initialize(Context context, String accessKeyId, String accessKeySecret, String securityToken) {
        // Any null argument aborts before a client is built and leaves ossClient as it was. The
        // log masks both secrets as *** when they are present.
        if (context == null || accessKeyId == null || accessKeySecret == null || securityToken == null) {
            XLog.error(TAG, "有参数为null#1 context = " + context + ", accessKeyId = " + accessKeyId + ", accessKeySecret = "
                    + (accessKeySecret == null ? "null" : "***") +
                    ", securityToken = " + (securityToken == null ? "null" : "***"));
            return false;
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSSLog.disableLog();
        // The application context is used so the client does not keep a reference to an Activity
        // that was passed in.
        ossClient = new OSSClient(context.getApplicationContext(), ENDPOINT, credentialProvider, conf);
        return true;
    }

    @Override
    public void uploadBytes(String bucketName, String objectKey, byte[] data, UploadCallback callback) {
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, data);
        putObject(bucketName, objectKey, put, callback);
    }

    @Override
    public void uploadFile(String bucketName, String objectKey, String filePath, UploadCallback callback) {
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);
        putObject(bucketName, objectKey, put, callback);
    }

    private void putObject(String bucketName, String objectKey, PutObjectRequest put, UploadCallback callback) {
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // asyncPutObject returns at once, and the OSS SDK calls one of the two methods below when
        // the upload finishes.
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                XLog.logVerbose(TAG, "PutObject UploadSuccess");
                // Builds the returned URL from the bucket and key rather than from the put result.
                String url = ossClient.presignPublicObjectURL(bucketName, objectKey);
                notifySuccess(callback, url);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null: one is a client-side error, the other a service
                // error reply. Both lead to the same bare onFailure.
                if (clientException != null) {
                    XLog.reportException(clientException);
                }
                if (serviceException != null) {
                    XLog.error(TAG, "ErrorCode " + serviceException.getErrorCode());
                    XLog.error(TAG, "RequestId " + serviceException.getRequestId());
                    XLog.error(TAG, "HostId " + serviceException.getHostId());
                    XLog.error(TAG, "RawMessage " + serviceException.getRawMessage());
                }
                notifyFailure(callback);
            }
        });
    }

    /**
     * Both notify helpers post to the main thread, so UploadCallback implementations can touch the
     * UI directly.
     */
    private void notifySuccess(UploadCallback callback, String url) {
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(url);
            }
        });
    }

    private void notifyFailure(UploadCallback callback) {
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

}
