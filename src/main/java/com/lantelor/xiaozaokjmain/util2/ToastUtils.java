/*
 * Shows toasts on MyApplication's context, so no activity is needed; showOnUiThread posts
 * showShort through MainThreads.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.widget.Toast;

import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;

/**
 * Toasts on the application context. showShort and showLong must run on the main thread;
 * showOnUiThread may be called from any thread.
 */
public class ToastUtils {

    public static void showShort(String message) {
        // Using the application context lets a toast appear even after the calling activity has
        // finished.
        Toast.makeText(MyApplication.getApp(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(MyApplication.getApp(), message, Toast.LENGTH_LONG).show();
    }

    public static void showOnUiThread(final String message) {
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                showShort(message);
            }
        });
    }
}
