/*
 * Runs posted work on one background looper thread. start creates it, release stops it, and the
 * ready flag decides whether post accepts work.
 */
package com.lantelor.xiaozaokjmain.download;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

/**
 * A single background looper thread. Work posted before start() or after release() is dropped
 * with a warning.
 */
public class VideoAspectThread {
    private static final String TAG = "bta";

    private static HandlerThread thread;

    private static Handler handler;

    private static boolean ready;

    /**
     * Calling start again replaces the thread and handler without quitting the previous thread.
     */
    public static void start() {
        thread = new HandlerThread("AliVideoAspect");
        thread.start();
        handler = new Handler(thread.getLooper());
        ready = true;
    }

    /**
     * Requires start to have run first, since thread is null before that. ready is cleared before
     * quitting so new posts are refused. From API 18 quitSafely still runs messages already due,
     * while quit discards them.
     */
    public static void release() {
        ready = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }

    public static void post(Runnable runnable) {
        if (ready) {
            handler.post(runnable);
        } else {
            XLog.warn(TAG, "handler not init or released");
        }
    }
}
