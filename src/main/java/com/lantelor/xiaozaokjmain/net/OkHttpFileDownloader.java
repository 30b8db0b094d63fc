/*
 * Downloads a URL to a file through an OkHttp call on its own client with default settings. The
 * response stream is copied to savePath in 100 KB chunks, and the listener gets a progress report
 * after each chunk. It then gets the absolute path on success, or a bare onFailure for a transport
 * error, a non-200 status, or any exception while writing.
 */
package com.lantelor.xiaozaokjmain.net;

import androidx.annotation.NonNull;

import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.network.callback.FileDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpFileDownloader implements FileDownloader {
    private static final String TAG = "wdohi";

    @Override
    public void download(String url, String savePath, ProgressListener listener) {

        try {
            // 1. 创建请求对象
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // 2. 创建异步任务
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    XLog.logVerbose(TAG, url + " onFailure");
                    // Only timeouts whose message is exactly "timeout" are left unreported; other
                    // transport errors are reported before the listener is told.
                    if (e instanceof InterruptedIOException
                            && "timeout".equals(e.getMessage())) {
                        // 不上报超时
                    } else {
                        XLog.reportException(e);
                    }
                    // 4. 任务失败回调
                    listener.onFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    byte[] buffer = new byte[1024 * 100];
                    InputStream bis = null;
                    FileOutputStream fos = null;
                    try {
                        int code = response.code();
                        // As with the requester, only status 200 is accepted; the response is
                        // closed before the failure callback.
                        if (code != 200) {
                            XLog.logVerbose(TAG, url + " onResponse code = " + code);
                            response.close();
                            listener.onFailure();
                            return;
                        }
                        XLog.logVerbose(TAG, url + " onResponse");

                        // 3.1 创建输入流
                        bis = new BufferedInputStream(response.body().byteStream());
                        // 3.2 读取文件大小
                        long totalFileLength = response.body().contentLength();
                        // 3.3 创建输出流
                        File saveFile = new File(savePath);
                        // Missing parent directories are created; if that fails, opening the
                        // output stream throws and the catch below sends onFailure.
                        if (!saveFile.getParentFile().exists()) {
                            saveFile.getParentFile().mkdirs();
                        }
                        // An existing file at savePath is truncated and overwritten.
                        fos = new FileOutputStream(saveFile);
                        // 3.4 循环读取写入文件
                        long alreadyReadBytes = 0;
                        int readCount;
                        while ((readCount = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, readCount);
                            alreadyReadBytes += readCount;
                            // Percent comes from float division; for example, 51200 bytes read of
                            // 204800 gives 0.25 * 100, so 25.
                            int percent = (int) (1.0F * alreadyReadBytes / totalFileLength * 100);
                            // 4. 进度回调
                            listener.onProgress(alreadyReadBytes, totalFileLength, percent);
                        }
                        fos.flush();

                        // 4. 任务成功回调
                        listener.onSuccess(saveFile.getAbsolutePath());
                    } catch (Exception e) {
                        XLog.reportException(e);
                        // 4. 任务失败回调
                        listener.onFailure();
                    } finally {
                        // 4. 关闭输入输出流
                        if (bis != null) {
                            // Closing the buffered stream also closes the response body stream
                            // underneath it, which releases the connection.
                            try {
                                bis.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors raised before the call is queued, such as the
            // IllegalArgumentException that Request.Builder.url throws for a malformed URL; the
            // listener is then failed on the caller's thread.
            e.printStackTrace();
            listener.onFailure();
        }
    }

}
