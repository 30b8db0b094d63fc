/*
 * Holds one pending download's info and url. When invoked as the downloader's init callback, it
 * posts a Runner to the main thread that begins preparing that download.
 */
package com.lantelor.xiaozaokjmain.download;

import com.lantelor.xiaozaokjmain.download.model.DownloadInfo;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.util.Callback2;

class InitCallback implements Callback2<Void, Void> {
    final DownloadInfo info;
    final String url;

    InitCallback(DownloadInfo info, String url) {
        this.info = info;
        this.url = url;
    }

    @Override
    public Void callback(Void ignored) {
        MainThreads.post(new Runner(this));
        return null;
    }
}
