/*
 * Takes MyApplication's place under Robolectric. attachBaseContext prepares the native library
 * folder and the backend before MyApplication sees its context. onCreate clears the static state
 * an earlier test's application left behind and only then hands over to MyApplication.onCreate.
 * The backend field is the one value that outlives each application, and TestHost reads it from
 * there.
 */
package com.lantelor.xiaozaokjmain;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.aliyun.downloader.AliMediaDownloader;
import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.download.DownloadHelper;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.schoolroom.player.download.task.DownloadTaskManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Map;

/**
 * The app as the Robolectric host runs it. A device gives every app a native library folder, which
 * SoLoader reads at start; Robolectric leaves it unset, so the host sets it before MyApplication
 * starts. The host also runs the backend stand-in once and points the app's settings at it.
 * Robolectric runs an application per test in one process (and a test may terminate and create one
 * again): each starts with what a new process has, fresh activity lists and no download manager.
 */
public class HostApplication extends MyApplication {
    public static BackendServer backend;

    @Override
    protected void attachBaseContext(Context base) {
        // The folder sits under the cache folder, so it is a real, writable path for each
        // application; mkdirs returning false because the folder already exists is ignored.
        File libs = new File(base.getCacheDir(), "lib");
        libs.mkdirs();
        base.getApplicationInfo().nativeLibraryDir = libs.getPath();
        // Called before super.attachBaseContext so the app.baseUrl and app.ossEndpoint properties
        // are already set when MyApplication's own code first runs.
        startBackend();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // The activity lists are static in MyApplication; new lists mean a test never sees
        // activities left by an earlier test's application.
        activityStack = new LinkedList<>();
        startedStack = new LinkedList<>();
        try {
            // Each application has new folders; FileProvider keeps the first it found in a cache.
            ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
            // The last application's downloads stop, and the next start sets them up again.
            Object manager = field(DownloadTaskManager.class, "instance").get(null);
            // null when no earlier application in this process built the download manager, as for
            // the first test.
            if (manager != null) {
                for (Object downloader : ((Map<?, ?>) field(DownloadTaskManager.class, "downloaders").get(manager)).values()) {
                    ((AliMediaDownloader) downloader).release();
                }
            }
            // Cleared after the release, so the next MyApplication start builds a fresh
            // DownloadTaskManager and DownloadHelper downloader.
            field(DownloadTaskManager.class, "instance").set(null, null);
            field(DownloadHelper.class, "downloader").set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field stops the application start instead of letting stale
            // state carry into the test.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Finds a declared field, private ones included, and opens it; static fields are then read and
     * written with a null target.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * synchronized plus the null check start the server once per process even across many
     * applications. Port 0 lets the system pick a free port, which getPort() then reports.
     */
    static synchronized void startBackend() {
        if (backend != null) {
            return;
        }
        try {
            backend = BackendServer.start(0, new File("stubs/backend-data"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Both settings point at the same local server: the API base URL and the object storage
        // endpoint on its port.
        System.setProperty("app.baseUrl", backend.baseUrl());
        System.setProperty("app.ossEndpoint", "http://127.0.0.1:" + backend.getPort());
    }
}
