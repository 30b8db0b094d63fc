/*
 * Starts single-file downloads through ApiFactory's FileDownloader and reports the outcome through
 * its ProgressListener. One overload saves any file into the public Download directory and tells
 * the user with a toast. The other saves an image into Pictures, asks the media scanner to index
 * it and hands a result map to the caller. Neither reports progress.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FileDownloader;
import com.lantelor.xiaozaokjmain.util.Callback2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads of single files for the user (not the offline videos, see download.DownloadHelper).
 */
public class DownloadHelper {

    /**
     * Saves the file at fileUrl into the public Download directory. fileType is the file's
     * extension, e.g. "pdf"; it completes a file name that lacks it. A toast tells how it went.
     */
    public static void download(Activity activity, String fileType, String fileUrl) {
        // The MIME type only helps guessFileName choose an extension. An unknown fileType gives
        // null, and then the name comes from the URL alone.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // guessFileName takes the name from the URL and falls back to a default name when the URL
        // gives none.
        File file = new File(dir, URLUtil.guessFileName(fileUrl, null, mimeType));
        ApiFactory.createFileDownloader().download(fileUrl, file.getAbsolutePath(), new FileDownloader.ProgressListener() {
            @Override
            public void onProgress(long loaded, long total, int percent) {
            }

            @Override
            public void onSuccess(String outputFile) {
                // The toast goes through showOnUiThread because the listener may run off the main
                // thread.
                ToastUtils.showOnUiThread("文件已保存至" + dir.getAbsolutePath());
            }

            @Override
            public void onFailure() {
                ToastUtils.showOnUiThread("文件下载失败");
            }
        });
    }

    /**
     * Saves the image at url into the public Pictures directory and tells the media scanner.
     * The callback gets {success: Boolean, msg: String}; it runs on the downloader's thread.
     */
    public static void download(Activity activity, String url, final Callback2<Map<String, Object>, Void> callback) {
        // The application context is kept for the broadcast, so the listener holds no reference to
        // the activity.
        final Context context = activity.getApplicationContext();
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // With no MIME type, both the name and the extension come from the URL.
        File file = new File(dir, URLUtil.guessFileName(url, null, null));
        ApiFactory.createFileDownloader().download(url, file.getAbsolutePath(), new FileDownloader.ProgressListener() {
            @Override
            public void onProgress(long loaded, long total, int percent) {
            }

            @Override
            public void onSuccess(String outputFile) {
                // Scans the path the downloader reports rather than the one requested.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputFile))));
                Map<String, Object> result = new HashMap<>();
                result.put("success", true);
                result.put("msg", "图片已保存至" + dir.getAbsolutePath());
                // success is stored as a Boolean inside an Object map, so callers must cast it.
                callback.callback(result);
            }

            @Override
            public void onFailure() {
                // Failure fills the same two keys, with success false, so a caller can read both
                // keys whatever the outcome.
                Map<String, Object> result = new HashMap<>();
                result.put("success", false);
                result.put("msg", "图片保存失败");
                callback.callback(result);
            }
        });
    }
}
