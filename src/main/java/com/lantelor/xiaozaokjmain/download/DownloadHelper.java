package com.lantelor.xiaozaokjmain.download;

import android.content.Context;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.private_service.PrivateService;
import com.lantelor.xiaozaokjmain.download.model.DownloadInfo;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.db.DownloadDatabase;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadListener;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadTask;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadTaskManager;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.util.Base64Util;
import com.lantelor.xiaozaokjmain.util.Callback2;
import com.lantelor.xiaozaokjmain.util.FileUtil;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.util2.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DownloadHelper {
    private static final String TAG = "ava";
    /**
     * Null until the first startDownloader run assigns it; later runs see it set and skip all
     * setup.
     */
    static DownloadTaskManager downloader;

    /**
     * Makes sure the file at getDbPath holds the embedded bytes, then initialises the player's
     * private service with that file's path. The file is rewritten only when it is missing or its
     * length differs from the buffer, so a file of the same length with different content is kept
     * as is.
     */
    public static void initDownloader(Context context) {
        byte[] buf = Base64Util.decode("EFBBBF4757674B35786C716E724B52584535796A7647666B55674B68726A776C4A6D4A5241516A61485F30676E696D65536C4870323173536E7A31636B5742372D786E6178446B56517773704D6F7074614A64485A7A41434B5436536C2D65483253336375535531457161412D55534A366274695944696B5934627538335936376A39377A554774354C79476279536379572D54786D416F384F306379443468564A4A59774932535673453377314159734F6F4E65696F576778434A4533565638566862396F484B4A6C4B4B72766E754B4773307670794C6D2D324B314B734D5A386A654A4B68513835537A2D66444D414251314574734F71517244524742387846797331515439316D47762D2D3935776E796B754F6F4A36346B3967386B6E7075692D2D763867554A564F5237445169366D39616E725176354170572D456F7A4E303738376B505A377147303234487830582D33763676663369534F4358475131356436415F6B77534633457658777852534443776B314F5A504C6E4A3870535465373554412D6A62416D4C4C716872694A72694E6666316B53496571595052477A4D6B45716F30665371437A6C5F52646144474455506E4374674C4D6A483051655A317573743376494957624E583863694B436539683042657058414157334C434D7731314F33315830304D72704C77453758776334324C4352505662304354715168594D317878342D736E785862463662695F2D456A327A335F534E715A3978475F6D61415A7A545573445936545756573375357243354A48334C715332687A65644F465034445A6D55546332343446384C42754577334B7271373644423349486F6D7A554E5941734C6544356D4372556B5861306D6D6C6D706F66453767596E70544D4D37366B64704E5936654D574234487930736562476D503233416764756530676F3946717A6F7569457058504332754955727A35526A6A324157556A765546482D705A535A615A6F794A396437395373686862772D38774D4850594A797755384C61627A34527A30334C4538394D6B6A774B785831363170707939797776713553515F3774516B7574664A4B4F666D525562666B3531427970535A6470626E384943595258715A72486B7050356C6A30312D474557745778705A36414E4952364A62356C764A4F413573333045683147506F4B366E7859306B57674154676376303034476C327931646E33593754624C475636492D355A424A3543496A3367744B584C6C6466614C304A597668515A3867436A3338776468766962744964726136504E413372674F694636627A2D61753066315351617A42355A384131474A6959704D756A497A5251534575316F6F3965366F655F63547A4A616C4E376E706D5478554A6A77706A386A72306E7A415171675869743852506C64684E");
        File db = new File(getDbPath(context));
        if (!db.exists()) {
            FileUtil.writeBytes(buf, db);
        } else {
            if (db.length() != buf.length) {
                //内容发生了改变
                boolean deleted;
                deleted = db.delete();
                // If the delete fails, the old file stays in place and its path is still passed to
                // initService below.
                if (deleted) {
                    //文件删除成功，可以覆盖了
                    FileUtil.writeBytes(buf, db);
                }
            }
        }
        PrivateService.initService(context.getApplicationContext(), db.getAbsolutePath());
    }

    /**
     * Forwards task events to JavaScript through ReactBridgeUtils.emitEvent. onDeleteAll,
     * onDelete, onFileProgress and onAdd emit nothing.
     */
    private static DownloadListener createListener(final Context context) {
        return new DownloadListener() {
            @Override
            public void onDeleteAll() {

            }

            @Override
            public void onPrepared(DownloadInfo info, List<DownloadTask> tasks) {
                // Only the first prepared task is announced and queued; any further tasks in the
                // list are ignored, and an empty list does nothing.
                if (tasks.size() > 0) {
                    DownloadTask downloadTask = tasks.get(0);
                    ReactBridgeUtils.emitEvent("DownloadPrepared", ReactBridgeUtils.toWritableMap(toDownloadInfo(downloadTask)));
                    downloader.addDownloadTask(downloadTask);
                }
            }

            @Override
            public void onStart(DownloadTask task) {
                ReactBridgeUtils.emitEvent("DownloadStatus", toDownloadInfo(task));
            }

            @Override
            public void onProgress(DownloadTask task, int progress) {
                ReactBridgeUtils.emitEvent("DownloadProgress", toDownloadInfo(task));
            }

            @Override
            public void onError(DownloadTask task, ErrorCode code, String msg, String extra) {
                DownloadInfo downloadInfo = toDownloadInfo(task);
                // Compared by numeric value. The unknown POP server error is reported with reason
                // tokenExpired, and every error sends both a failure event and a status event.
                if (code.getValue() == ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue()) {
                    downloadInfo.setReason("tokenExpired");
                }
                ReactBridgeUtils.emitEvent("DownloadFailure", downloadInfo);
                ReactBridgeUtils.emitEvent("DownloadStatus", downloadInfo);
            }

            @Override
            public void onDelete(DownloadTask task) {
            }

            @Override
            public void onFileProgress(DownloadTask task) {
            }

            @Override
            public void onStop(DownloadTask task) {
                ReactBridgeUtils.emitEvent("DownloadStatus", toDownloadInfo(task));
            }

            @Override
            public void onWait(DownloadTask task) {
                ReactBridgeUtils.emitEvent("DownloadStatus", toDownloadInfo(task));
            }

            @Override
            public void onCompletion(DownloadTask task) {
                DownloadInfo downloadInfo = toDownloadInfo(task);
                ReactBridgeUtils.emitEvent("DownloadCompletion", downloadInfo);
                ReactBridgeUtils.emitEvent("DownloadStatus", downloadInfo);
            }

            @Override
            public void onAdd(DownloadTask task) {

            }
        };
    }

    /**
     * Uses external app storage when it is mounted and getExternalFilesDir returns a directory,
     * otherwise the internal files directory. A non-directory at that path is deleted, and then
     * the directory is created if it is absent.
     */
    private static File getDownloadDir(Context context) {
        File downloadDir = null;
        if (StorageUtils.isExternalStorageMounted()) {
            downloadDir = getExternalDir(context);
        }
        if (downloadDir == null) {
            downloadDir = getInternalDir(context);
        }
        if (!downloadDir.isDirectory()) {
            downloadDir.delete();
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    @Nullable
    public static File getExternalDir(Context context) {
        // getExternalFilesDir can return null when shared storage is unavailable, and
        // getDownloadDir then falls back to the internal directory.
        return context.getExternalFilesDir(getDirName());
    }

    @Nonnull
    public static File getInternalDir(Context context) {
        return new File(context.getFilesDir(), getDirName());
    }

    private static String getDirName() {
        return "qejexEmeeBzApKKy";
    }

    private static String getDbPath(Context context) {
        // The same path serves as the file written by initDownloader and as the value given to
        // setEncryptFilePath.
        return context.getFilesDir().getAbsolutePath() + "/sifZZwiGIGV4GMLF/uqkWC5uLvVi8eC0m";
    }

    /**
     * Posts to the main thread, so the null check on downloader and the whole setup run on one
     * thread. On the first call, the encryption file is written and the database initialised
     * before the manager is configured and tasks are restored, and callback is registered as the
     * init callback. On later calls, callback(null) is invoked directly.
     */
    public static void startDownloader(final Context context, final Callback2<Void, Void> callback) {
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                if (downloader == null) {
                    Context appContext = context.getApplicationContext();
                    initDownloader(context);
                    DownloadDatabase database = DownloadDatabase.getInstance();
                    database.init(context);
                    File baseDir = getDownloadDir(context);
                    downloader = DownloadTaskManager.getInstance(appContext);
                    downloader.setEncryptFilePath(getDbPath(context));
                    downloader.setDownloadDir(baseDir.getAbsolutePath());//设置文件存储的根目录
                    downloader.setMaxNum(3);//同时下载的任务数量设置
                    downloader.addDownloadListener(createListener(context));//设置下载监听器
                    downloader.setInitCallback(callback);//设置下载初始化完成回调
                    // resume every stored task that had not finished yet
                    List<DownloadTask> tasks = database.queryAllTasks();
                    for (int i = 0; i < tasks.size(); i++) {
                        DownloadTask task = tasks.get(i);
                        if (task == null) continue;
                        // Tasks whose status is not one of these six are not restored.
                        switch (task.getStatus()) {
                            case Start:
                            case Error:
                            case Wait:
                            case Prepare:
                            case Idle:
                            case File:
                                downloader.restoreTask(task);
                                break;
                        }
                    }
                } else {
                    // The downloader is already set up, so completion is signalled at once, on the
                    // main thread.
                    callback.callback(null);
                }
            }
        });
    }

    /**
     * Ensures the downloader exists and then queues prepareDownload for info and url through
     * InitCallback. On a first call, this relies on the downloader invoking the registered init
     * callback.
     */
    public static void startDownload(Context context, @Nonnull DownloadInfo info, String url) {
        startDownloader(context, new InitCallback(info, url));
    }

    /**
     * Copies the task's fields into a new DownloadInfo; a null task gives an empty one. It also
     * stores the current percent and time on the task, so the next call can compute a speed from
     * them.
     */
    public static DownloadInfo toDownloadInfo(@Nullable DownloadTask task) {
        DownloadInfo info = new DownloadInfo();
        if (task != null) {
            info.setUserId(task.getUserId());
            info.setType(task.getType());
            info.setId(task.getId());

            info.setSubId(task.getSubId());
            info.setVideoId(task.getVideoId());
            info.setTitle(task.getTitle());


            info.setDlStatus(task.getDlStatus());
            info.setDownSize(task.getDownSize());
            info.setDownloadedFilePath(task.getDownloadedFilePath());
            info.setPercent(task.getPercent());
            info.setQuality(task.getQuality());
            int percent = task.getPercent();
            int last = task.getLastPercent();
            long now = System.currentTimeMillis();
            long lastTime = task.getLastUpdateTime();
            // On the first sample, only a baseline is recorded and no speed is set.
            if (lastTime == 0) {
                task.setLastPercent(percent);
                task.setLastUpdateTime(now);
            } else {
                // When the percent is unchanged, no speed is set and the baseline is kept, so the
                // next change is measured over the whole stalled interval.
                if (last != percent) {
                    // speed in KB/s from the percent gained since the last update
                    float rate = (percent - last) / 100f * task.getSize() / 1024f / ((now - lastTime) / 1000f);
                    // Example: a size of 10485760 bytes going from 40 to 45 percent in 2000 ms
                    // gives 0.05*10485760/1024/2 = 256, shown as 256.0KB/s. Rates of 1024 or more
                    // are divided by 1024 and shown as MB/s.
                    info.setDownloadSpeed(rate >= 1024f ? String.format(Locale.CHINA, "%.1fMB/s", rate / 1024f) : String.format(Locale.CHINA, "%.1fKB/s", rate));
                    task.setLastPercent(percent);
                    task.setLastUpdateTime(now);
                }
            }
        }

        return info;
    }

    /**
     * Maps info back to a task for the fields both types share, except that the task title comes
     * from info's subTitle rather than its title. Speed and the lastPercent baseline are not set.
     */
    public static DownloadTask toDownloadTask(DownloadInfo info) {
        DownloadTask task = new DownloadTask();
        task.setUserId(info.getUserId());
        task.setType(info.getType());
        task.setId(info.getId());

        task.setSubId(info.getSubId());
        task.setVideoId(info.getVideoId());
        task.setTitle(info.getSubTitle());


        task.setDlStatus(info.getDlStatus());
        task.setDownSize(info.getDownSize());
        task.setDownloadedFilePath(info.getDownloadedFilePath());
        task.setPercent(info.getPercent());
        task.setQuality(info.getQuality());
        return task;
    }

    public static List<DownloadInfo> toDownloadInfoList(List<DownloadTask> list) {
        List<DownloadInfo> infoList = new ArrayList<>();
        for (DownloadTask task : list) {
            infoList.add(toDownloadInfo(task));
        }
        return infoList;
    }
}
