/*
 * Each callback names the task it concerns, so one listener can follow many tasks at once.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task;

import com.aliyun.player.bean.ErrorCode;
import com.lantelor.xiaozaokjmain.download.model.DownloadInfo;

import java.util.List;

/**
 * What DownloadTaskManager reports, on the main thread.
 */
public interface DownloadListener {

    /**
     * Takes no task, because it concerns every task together.
     */
    void onDeleteAll();

    /** The source of info is prepared; tasks holds its download, the wanted quality first. */
    void onPrepared(DownloadInfo info, List<DownloadTask> tasks);

    void onStart(DownloadTask task);

    void onProgress(DownloadTask task, int progress);

    /** msg is the downloader's message; extra is not used (null). */
    void onError(DownloadTask task, ErrorCode code, String msg, String extra);

    void onDelete(DownloadTask task);

    void onFileProgress(DownloadTask task);

    void onStop(DownloadTask task);

    void onWait(DownloadTask task);

    void onCompletion(DownloadTask task);

    void onAdd(DownloadTask task);
}
