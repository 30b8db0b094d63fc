/*
 * Measures and empties the app's cache directories. clearCache and getCacheSize both walk the same
 * list from getCacheDirs. clearWebViewCache empties the WebView cache through a WebView made only
 * for that and destroyed right after.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.lantelor.xiaozaokjmain.util.FileUtil;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache is the content of its internal and external cache directories.
 */
public class CacheUtils {

    public static void clearCache(Activity activity) {
        // Deletes each directory's children, not the directory itself, so the cache directories
        // stay in place.
        for (File dir : getCacheDirs(activity)) {
            File[] children = dir.listFiles();
            // listFiles returns null when the directory cannot be read, and that directory is
            // skipped.
            if (children != null) {
                for (File child : children) {
                    FileUtil.deleteRecursively(child);
                }
            }
        }
    }

    /**
     * The cache size for display, e.g. "0.00MB" or "12.35MB".
     */
    public static String getCacheSize(Activity activity) {
        long size = 0;
        for (File dir : getCacheDirs(activity)) {
            size += FileUtil.sizeOf(dir);
        }
        // Converts bytes to megabytes in steps of 1024, with Locale.US keeping the decimal point;
        // e.g. 12,950,000 bytes gives 12.35MB.
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    /**
     * A WebView must be made on the main thread, so the clearing runs there.
     */
    public static void clearWebViewCache(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                webView.clearCache(true);
                webView.destroy();
            }
        });
    }

    private static File[] getCacheDirs(Context context) {
        // The external cache is null when shared storage is unavailable, and then only the
        // internal directory is used.
        File external = context.getExternalCacheDir();
        return external == null
                ? new File[]{context.getCacheDir()}
                : new File[]{context.getCacheDir(), external};
    }
}
