/*
 * Keeps the in-memory task list, one Aliyun downloader per prepared task and the listeners, and
 * moves each task through Idle, Prepare, Wait, Start, Stop, Error and Complete. Public calls go
 * through enqueue, which starts a task when fewer than maxNum are in Start and otherwise marks it
 * Wait. Every way a running task ends (stop, delete, error, completion) calls startWaiting to fill
 * the freed slot. Downloaders are created in prepare and released on delete, restart, error and
 * completion.
 */
package com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.private_service.PrivateService;
import com.lantelor.xiaozaokjmain.download.DownloadHelper;
import com.lantelor.xiaozaokjmain.download.model.DownloadInfo;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.db.DownloadDatabase;
import com.lantelor.xiaozaokjmain.util.Callback2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs the video downloads with the Aliyun downloader, on the main thread: at most maxNum tasks
 * download at once (status Start), the others wait in the order they came and start as slots free
 * up. Every change of a task is saved in DownloadDatabase; tasks not held here are found there.
 */
public class DownloadTaskManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DownloadTaskManager instance;

    private final Context context;
    private final List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Keyed by the task object, so lookups rely on DownloadTask's equals and hashCode.
     */
    private final Map<DownloadTask, AliMediaDownloader> downloaders = new HashMap<>();
    private final List<DownloadListener> listeners = new ArrayList<>();
    private String downloadDir;
    /**
     * Compared with the number of tasks in Start, so 1 means one download at a time.
     */
    private int maxNum = 1;

    private DownloadTaskManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds on to no activity.
            instance = new DownloadTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setEncryptFilePath(String encryptFilePath) {
        PrivateService.initService(context, encryptFilePath);
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /** The manager is ready once set up: callback runs on the main thread right after the current work. */
    public void setInitCallback(final Callback2<Void, Void> callback) {
        // postAtFrontOfQueue runs the callback ahead of messages already queued on the main
        // looper, but never inside this call.
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                callback.callback(null);
            }
        });
    }

    /** Takes back a stored task: an Error task stays as it is, the others download again. */
    public void restoreTask(DownloadTask task) {
        // An Error task is only listed, not queued, so it needs startTask or restartTask to run
        // again.
        if (task.getStatus() != DownloadTask.Status.Error) {
            enqueue(task);
        }
        // Every restored task is listed, Error ones too, so findTask reaches them without the
        // database.
        tasks.add(task);
    }

    /** Prepares the source of info in the given quality and reports its task to onPrepared. */
    public void prepareDownload(final DownloadInfo info, String quality) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(info.getVideoId());
        vidAuth.setPlayAuth(info.getPlayAuth());
        // The same quality goes on the task below, where prepare's listener uses it to pick the
        // matching track.
        vidAuth.setQuality(quality, false);
        DownloadTask task = DownloadHelper.toDownloadTask(info);
        task.setQuality(quality);
        task.setVidAuth(vidAuth);
        // Prepare status makes the prepared listener report to onPrepared instead of starting the
        // download.
        task.setStatus(DownloadTask.Status.Prepare);
        // The task is neither listed nor saved here; only its downloader is kept in downloaders.
        prepare(task, info);
    }

    public void addDownloadTask(DownloadTask task) {
        tasks.add(task);
        // Saved and reported through onAdd before enqueue, so listeners see onAdd ahead of onStart
        // or onWait.
        DownloadDatabase.getInstance().save(task);
        for (DownloadListener listener : listeners) {
            listener.onAdd(task);
        }
        enqueue(task);
    }

    public void startTask(Long userId, String videoId) {
        DownloadTask task = findTask(userId, videoId);
        // Start and Complete tasks are left alone; Idle, Prepare, Wait, Stop and Error ones go
        // through enqueue again.
        if (task != null && task.getStatus() != DownloadTask.Status.Start
                && task.getStatus() != DownloadTask.Status.Complete) {
            enqueue(task);
        }
    }

    public void stopTask(Long userId, String videoId) {
        DownloadTask task = findTask(userId, videoId);
        if (task == null || task.getStatus() == DownloadTask.Status.Complete) {
            return;
        }
        // The downloader is stopped but kept, so a later start resumes it with downloader.start
        // instead of preparing again.
        AliMediaDownloader downloader = downloaders.get(task);
        if (downloader != null) {
            downloader.stop();
        }
        update(task, DownloadTask.Status.Stop);
        for (DownloadListener listener : listeners) {
            listener.onStop(task);
        }
        // If the task was in Start, its slot is now free and startWaiting hands it to the first
        // waiting task.
        startWaiting();
    }

    /** Stops the task and deletes its file and its row. */
    public void deleteTask(Long userId, String videoId) {
        DownloadTask task = findTask(userId, videoId);
        if (task == null) {
            return;
        }
        // Removed before startWaiting runs below, so countStarted no longer counts it.
        tasks.remove(task);
        release(task);
        // A null path, as before the first onPrepared, skips deleting a file.
        if (task.getDownloadedFilePath() != null) {
            new File(task.getDownloadedFilePath()).delete();
        }
        DownloadDatabase.getInstance().delete(task);
        for (DownloadListener listener : listeners) {
            listener.onDelete(task);
        }
        startWaiting();
    }

    /** The user's task of this video, held here or else stored. */
    public DownloadTask findTask(Long userId, String videoId) {
        for (DownloadTask task : tasks) {
            if (Objects.equals(task.getUserId(), userId) && Objects.equals(task.getVideoId(), videoId)) {
                return task;
            }
        }
        // Only the first stored row is used.
        List<DownloadTask> stored = DownloadDatabase.getInstance().queryByVideoIds(Collections.singletonList(videoId), userId);
        if (stored.isEmpty()) {
            return null;
        }
        // Caching the row in tasks makes later lookups and countStarted see the same object that
        // status changes update.
        tasks.add(stored.get(0));
        return stored.get(0);
    }

    /** Downloads the task again from where it stands, prepared anew with its (new) VidAuth. */
    public void restartTask(DownloadTask task) {
        // Dropping the old downloader makes start prepare a new one with the task's current
        // VidAuth.
        release(task);
        task.setStatus(DownloadTask.Status.Idle);
        enqueue(task);
    }

    private void enqueue(DownloadTask task) {
        // Example: with maxNum 2 and two tasks in Start, a third goes to Wait; with one in Start
        // it starts at once.
        if (countStarted() < maxNum) {
            start(task);
        } else {
            update(task, DownloadTask.Status.Wait);
            for (DownloadListener listener : listeners) {
                listener.onWait(task);
            }
        }
    }

    private void startWaiting() {
        // A copy is walked because listeners called from start may add to tasks; waiting tasks
        // start in list order.
        for (DownloadTask task : new ArrayList<>(tasks)) {
            // Checked on every pass, since each start raises the count.
            if (countStarted() >= maxNum) {
                return;
            }
            if (task.getStatus() == DownloadTask.Status.Wait) {
                start(task);
            }
        }
    }

    private int countStarted() {
        int count = 0;
        for (DownloadTask task : tasks) {
            if (task.getStatus() == DownloadTask.Status.Start) {
                count++;
            }
        }
        return count;
    }

    /** Downloads the task, preparing its source first when it has no prepared downloader. */
    private void start(DownloadTask task) {
        // Start is set before prepare, so onPrepared begins the download instead of reporting it.
        update(task, DownloadTask.Status.Start);
        for (DownloadListener listener : listeners) {
            listener.onStart(task);
        }
        AliMediaDownloader downloader = downloaders.get(task);
        if (downloader != null) {
            downloader.start();
        } else {
            prepare(task, null);
        }
    }

    /**
     * A downloader for the task, prepared with its VidAuth. Once prepared, the track of the task's
     * quality (else the first) is selected; then a task in Prepare is reported to onPrepared with
     * info, a task in Start begins to download.
     */
    private void prepare(final DownloadTask task, final DownloadInfo info) {
        final AliMediaDownloader downloader = AliDownloaderFactory.create(context);
        downloaders.put(task, downloader);
        // downloadDir is read at each prepare, so it must be set before the first one.
        downloader.setSaveDir(downloadDir);
        downloader.setOnPreparedListener(new AliMediaDownloader.OnPreparedListener() {
            @Override
            public void onPrepared(MediaInfo mediaInfo) {
                // The first track is the fallback; each later match replaces it, so the last track
                // of the task's quality wins.
                TrackInfo selected = mediaInfo.getTrackInfos().get(0);
                for (TrackInfo track : mediaInfo.getTrackInfos()) {
                    if (track.getVodDefinition() != null && track.getVodDefinition().equals(task.getQuality())) {
                        selected = track;
                    }
                }
                downloader.selectItem(selected.getIndex());
                task.setSize(selected.getVodFileSize());
                // Size and file path are known only once the source is prepared.
                task.setDownloadedFilePath(downloader.getFilePath());
                if (task.getStatus() == DownloadTask.Status.Prepare) {
                    for (DownloadListener listener : listeners) {
                        listener.onPrepared(info, Collections.singletonList(task));
                    }
                } else if (task.getStatus() == DownloadTask.Status.Start) {
                    downloader.start();
                }
            }
        });
        downloader.setOnProgressListener(new AliMediaDownloader.OnProgressListener() {
            @Override
            public void onDownloadingProgress(int percent) {
                task.setPercent(percent);
                // Downloaded bytes are estimated from the percent, e.g. size 200000000 at 35 gives
                // 70000000; multiplying before dividing keeps the fraction from being lost.
                task.setDownSize(task.getSize() * percent / 100);
                // Each progress callback writes the row, so the stored percent stays current.
                DownloadDatabase.getInstance().save(task);
                for (DownloadListener listener : listeners) {
                    listener.onProgress(task, percent);
                }
            }
        });
        downloader.setOnErrorListener(new AliMediaDownloader.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Released before the status change, so a later start prepares a fresh downloader.
                release(task);
                update(task, DownloadTask.Status.Error);
                for (DownloadListener listener : listeners) {
                    listener.onError(task, errorInfo.getCode(), errorInfo.getMsg(), null);
                }
                // The failed task has left Start, so a waiting one can take its slot.
                startWaiting();
            }
        });
        downloader.setOnCompletionListener(new AliMediaDownloader.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // The downloader is freed once the file is done; the task stays in tasks as
                // Complete.
                release(task);
                update(task, DownloadTask.Status.Complete);
                for (DownloadListener listener : listeners) {
                    listener.onCompletion(task);
                }
                startWaiting();
            }
        });
        // Called after all listeners are set, so no result can arrive before they are in place.
        downloader.prepare(task.getVidAuth());
    }

    /**
     * Every status change is written at once, so the stored row matches the in-memory task.
     */
    private void update(DownloadTask task, DownloadTask.Status status) {
        task.setStatus(status);
        DownloadDatabase.getInstance().save(task);
    }

    private void release(DownloadTask task) {
        // Removing first means a second release of the same task finds nothing and does nothing.
        AliMediaDownloader downloader = downloaders.remove(task);
        if (downloader != null) {
            downloader.release();
        }
    }
}
