/*
 * A main-thread step that asks the shared downloader to prepare the stored download; it expects
 * DownloadHelper.downloader to be set already.
 */
package com.lantelor.xiaozaokjmain.download;

class Runner implements Runnable {
    final InitCallback callback;

    Runner(InitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        DownloadHelper.downloader.prepareDownload(callback.info, callback.url);
    }
}
