/*
 * Writes bitmaps to PNG files. saveBitmap does the writing for any path. saveToGallery picks a new
 * file in the public Pictures directory, calls saveBitmap and then asks the media scanner to index
 * the file.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapFileSaver {

    /**
     * Writes the bitmap as a PNG to absPath, making the missing parent directories. Returns
     * whether the file was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String absPath) {
        File file = new File(absPath);
        File parent = file.getParentFile();
        // Returns false only when the directory is missing and cannot be made; an existing parent,
        // or a path with no parent, goes on.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored. try-with-resources closes the
            // stream whether compress succeeds or not.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            XLog.reportException(e);
            return false;
        }
    }

    /**
     * Saves the bitmap into the public Pictures directory and tells the media scanner, so the
     * gallery shows it.
     */
    public static boolean saveToGallery(Bitmap bitmap, Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp names the file, so two saves in the same millisecond write to
        // the same file.
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".png");
        if (!saveBitmap(bitmap, file.getAbsolutePath())) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
