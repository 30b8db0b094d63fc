package com.lantelor.xiaozaokjmain.network.callback;

/**
 * 文件下载
 */
public interface FileDownloader {

    void download(String url, String dstPath, ProgressListener progressListener);

    /**
     * 下面这个接口用在 "下载文件" 时, 在执行耗时操作后, 刷新进度条, 以及公布成功/失败的消息
     */
    interface ProgressListener {

        /**
         * onSuccess gets the output file path. onFailure carries no detail about the cause.
         */
        void onProgress(long loaded,// 已下载量
                        long total, // 总量
                        int percent /* 百分比 */);

        void onSuccess(String outputFile); // 成功消息

        void onFailure(); // 失败消息
    }
}
