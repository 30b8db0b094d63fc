/*
 * Bridges the download feature to React Native JS. Most methods first look up the top activity and
 * convert the Dynamic id arguments to Long, Integer or String. If the activity is inactive or a
 * required value is null, they stop early. Otherwise they hand a Callback2 to
 * DownloadHelper.startDownloader, and the DownloadDatabase query and the DownloadTaskManager work
 * run inside that callback. downloadVideo and getVideoStorageInfo are the exceptions: they act
 * directly without going through startDownloader. Lookup results go back to JS as WritableArrays
 * built from DownloadInfo lists.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import android.app.Activity;
import android.content.Context;

import com.aliyun.player.source.VidAuth;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.lantelor.xiaozaokjmain.download.DownloadHelper;
import com.lantelor.xiaozaokjmain.download.model.DownloadInfo;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.db.DownloadDatabase;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadTaskManager;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadTask;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.util.Callback2;
import com.lantelor.xiaozaokjmain.util.FileUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.util2.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

public class XZDownloadManager extends ReactContextBaseJavaModule {

    @Override
    @Nonnull
    public String getName() {
        // JS code reaches this module by this exact string, so changing it breaks every JS caller.
        return "XZDownloadManager";
    }

    public XZDownloadManager(@Nonnull final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String TAG = "";

    @ReactMethod
    public void clearMedias(final ReadableArray videoIds, Dynamic userIdDynamic) {
        // A null userId, like an inactive top activity, makes the call return silently; JS gets no
        // callback or error.
        final Long userId = ReactBridgeUtils.dynamicToLong(userIdDynamic);
        final Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInactive(activity) || userId == null) {
            return;
        }

        // Entries that convert to null are dropped, so the database query only receives usable
        // string ids.
        final List<String> videoIdList = new ArrayList<>();
        for (int i = 0; i < videoIds.size(); i++) {
            String videoId = ReactBridgeUtils.dynamicToString(videoIds.getDynamic(i));
            if (videoId != null) {
                videoIdList.add(videoId);
            }
        }

        // The query and deletes run only when startDownloader invokes this callback, not
        // synchronously within clearMedias.
        DownloadHelper.startDownloader(activity, new Callback2<Void, Void>() {
            @Override
            public Void callback(Void aVoid) {
                // Matching uses both the id list and userId, so the same videos downloaded under
                // another user are left alone.
                List<DownloadTask> tasks = DownloadDatabase.getInstance().queryByVideoIds(videoIdList, userId);
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = tasks.get(i);

                    DownloadTaskManager.getInstance(activity).deleteTask(userId, task.getVideoId());
                }
                return null;
            }
        });
    }

    @ReactMethod
    public void clearMediasById(Dynamic videoIdDynamic, Dynamic userIdDynamic, Dynamic objectTypeDynamic) {
        // All three values are required, and a missing one ends the call before the activity is
        // even looked up.
        final Long videoId = ReactBridgeUtils.dynamicToLong(videoIdDynamic);
        final Long userId = ReactBridgeUtils.dynamicToLong(userIdDynamic);
        final Integer objectType = ReactBridgeUtils.dynamicToInteger(objectTypeDynamic);

        if (videoId == null || userId == null || objectType == null) {
            return;
        }
        final Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInactive(activity)) {
            return;
        }

        DownloadHelper.startDownloader(activity, new Callback2<Void, Void>() {
            @Override
            public Void callback(Void aVoid) {
                // Every task returned for this user, object type and id is deleted by its own
                // video id, so one object id can remove several videos.
                List<DownloadTask> tasks = DownloadDatabase.getInstance().queryByObject(userId, objectType, videoId);
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = tasks.get(i);

                    DownloadTaskManager.getInstance(activity).deleteTask(userId, task.getVideoId());
                }
                return null;
            }
        });
    }

    @ReactMethod
    public void deleteAllDownloadingSource(Dynamic userIdDynamic, final Callback callback) {
        final Activity activity = MyApplication.getTopActivity();
        final Long userId = ReactBridgeUtils.dynamicToLong(userIdDynamic);
        if (ActivityUtils.isInactive(activity) || userId == null) {
            // JS still gets its callback on early exit, with an empty array rather than nothing.
            callback.invoke(ReactBridgeUtils.createArray());
            return;
        }

        DownloadHelper.startDownloader(activity, new Callback2<Void, Void>() {
            @Override
            public Void callback(Void aVoid) {
                // All of the user's tasks are fetched and each one is deleted.
                List<DownloadTask> tasks = DownloadDatabase.getInstance().queryByUserId(userId);

                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = tasks.get(i);

                    DownloadTaskManager.getInstance(activity).deleteTask(userId, task.getVideoId());
                }

                // The list is built from the tasks read before deletion, so JS receives a
                // description of what was just removed.
                List<DownloadInfo> downloadInfoList = DownloadHelper.toDownloadInfoList(tasks);

                callback.invoke(ReactBridgeUtils.listToWritableArray(downloadInfoList));
                return null;
            }
        });
    }

    @ReactMethod
    public void getDownloadListById(Dynamic videoIdDynamic, Dynamic userIdDynamic, Dynamic objectTypeDynamic, final Callback callback) {
        final Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInactive(activity)) {
            // Both early exits answer with an empty array, so JS sees the same shape as a lookup
            // with no matches.
            callback.invoke(ReactBridgeUtils.createArray());
            return;
        }
        final Long videoId = ReactBridgeUtils.dynamicToLong(videoIdDynamic);
        final Long userId = ReactBridgeUtils.dynamicToLong(userIdDynamic);
        final Integer objectType = ReactBridgeUtils.dynamicToInteger(objectTypeDynamic);
        if (videoId == null || userId == null || objectType == null) {
            callback.invoke(ReactBridgeUtils.createArray());
            return;
        }
        DownloadHelper.startDownloader(activity, new Callback2<Void, Void>() {
            @Override
            public Void callback(Void aVoid) {
                DownloadDatabase database = DownloadDatabase.getInstance();
                // Read only: unlike clearMediasById, the same query here deletes nothing.
                List<DownloadTask> tasks = database.queryByObject(userId, objectType, videoId);

                List<DownloadInfo> downloadInfoList = DownloadHelper.toDownloadInfoList(tasks);
                WritableArray result = ReactBridgeUtils.listToWritableArray(downloadInfoList);
                XLog.logFormatted(TAG, "getDownloadListById result: %s", result);
                callback.invoke(result);
                return null;
            }
        });
    }

    @ReactMethod
    public void getVideoStorageInfo(Callback callback) {
        Activity activity = MyApplication.getTopActivity();
        // Unlike the lookup methods, this early return never invokes the callback.
        if (ActivityUtils.isInactive(activity)) {
            XLog.logVerbose(TAG, "getVideoStorageInfo activityInactive");
            return;
        }

        Context context = activity.getApplicationContext();
        // Used space is the sum of the external and internal download directory sizes; for
        // example, 120 and 30 give 150, in whatever unit FileUtil.sizeOf reports.
        double size = FileUtil.sizeOf(DownloadHelper.getExternalDir(context)) +
                FileUtil.sizeOf(DownloadHelper.getInternalDir(context));
        // Only one free-space figure is reported: external when that storage is available,
        // otherwise internal.
        double available = StorageUtils.isExternalStorageAvailable()
                ? StorageUtils.getExternalAvailableSize() : StorageUtils.getInternalAvailableSize();

        // JS receives two positional arguments, used size first and available space second.
        callback.invoke(size, available);
    }

    @ReactMethod
    public void reStartMedia(ReadableMap downloadMap) {
        final Activity activity = MyApplication.getTopActivity();
        final DownloadInfo downloadInfo = ReactBridgeUtils.readMapAs(downloadMap, DownloadInfo.class);
        // The map must convert to a DownloadInfo that carries a userId, otherwise nothing happens.
        if (ActivityUtils.isInactive(activity) || downloadInfo == null || (downloadInfo.getUserId() == null)) {
            return;
        }

        DownloadHelper.startDownloader(activity, new Callback2<Void, Void>() {
            @Override
            public Void callback(Void aVoid) {
                DownloadTaskManager manager = DownloadTaskManager.getInstance(activity);
                DownloadTask task = manager.findTask(downloadInfo.getUserId(), downloadInfo.getVideoId());
                // An existing task for this user and video is restarted. If there is none, a fresh
                // download is started with the quality carried in the map.
                if (task != null) {
                    String videoId = downloadInfo.getVideoId();
                    String playAuth = downloadInfo.getPlayAuth();
                    VidAuth vidAuth = new VidAuth();
                    vidAuth.setVid(videoId);
                    vidAuth.setPlayAuth(playAuth);
                    // The task gets a new VidAuth built from the video id and playAuth sent in
                    // this call before restartTask, so the restart uses the auth from JS rather
                    // than whatever the task held.
                    task.setVidAuth(vidAuth);
                    DownloadTaskManager.getInstance(activity).restartTask(task);
                } else {
                    DownloadHelper.startDownload(activity, downloadInfo, downloadInfo.getQuality());
                }
                return null;
            }
        });
    }

    @ReactMethod
    public void downloadVideo(ReadableArray downloadInfos, String quality) {
        Activity activity = MyApplication.getTopActivity();
        if (ActivityUtils.isInactive(activity)) {
            XLog.logVerbose(TAG, "downloadVideo activityInactive");
            return;
        }
        Context context = activity.getApplicationContext();

        // The null check on the array comes after the activity check, so an inactive activity
        // returns first either way.
        if (downloadInfos == null) {
            XLog.logVerbose(TAG, "downloadInfos == null");
            return;
        }
        for (int i = 0; i < downloadInfos.size(); i++) {
            Dynamic dynamic = downloadInfos.getDynamic(i);
            ReadableType type = dynamic.getType();
            // Entries that are not maps, or that fail to convert to DownloadInfo, are skipped
            // without stopping the loop.
            if (type == ReadableType.Map) {
                HashMap<String, Object> data = dynamic.asMap().toHashMap();
                DownloadInfo downloadInfo = JsonUtils.mapToObject(data, DownloadInfo.class);
                if (downloadInfo != null) {
                    // Every item uses the same quality argument and starts directly with the
                    // application context, without waiting on startDownloader.
                    DownloadHelper.startDownload(context, downloadInfo, quality);
                }
            }
        }
    }

    @ReactMethod
    public void startDownload(final String videoId, Dynamic userIdDynamic) {
        final Long userId = ReactBridgeUtils.dynamicToLong(userIdDynamic);
        final Activity activity = MyApplication.getTopActivity();
        // Only the activity and userId are checked here; videoId is passed on as given.
        if (ActivityUtils.isInactive(activity) || userId == null) {
            return;
        }
        DownloadHelper.startDownloader(activity, new Callback2<Void, Void>() {
            @Override
            public Void callback(Void aVoid) {
                DownloadTaskManager.getInstance(activity).startTask(userId, videoId);
                return null;
            }
        });
    }

    @ReactMethod
    public void stopDownload(final String videoId, Dynamic userIdDynamic) {
        final Activity activity = MyApplication.getTopActivity();
        final Long userId = ReactBridgeUtils.dynamicToLong(userIdDynamic);
        // Unlike startDownload, an empty videoId also ends the call.
        if (ActivityUtils.isInactive(activity) || userId == null || ValueUtils.isEmpty(videoId)) {
            return;
        }
        DownloadHelper.startDownloader(activity, new Callback2<Void, Void>() {
            @Override
            public Void callback(Void aVoid) {
                DownloadTaskManager.getInstance(activity).stopTask(userId, videoId);
                return null;
            }
        });
    }
}
