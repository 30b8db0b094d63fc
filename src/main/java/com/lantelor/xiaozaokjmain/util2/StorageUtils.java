/*
 * Reports whether shared storage is mounted and how many bytes are free, on shared storage and on
 * the data partition, both through StatFs.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space is given in bytes.
 */
public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Mounted and with free space left.
     */
    public static boolean isExternalStorageAvailable() {
        // Checks that storage is mounted first, so StatFs is never asked about absent storage.
        return isExternalStorageMounted() && getExternalAvailableSize() > 0;
    }

    public static long getExternalAvailableSize() {
        return getAvailableSize(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getInternalAvailableSize() {
        return getAvailableSize(Environment.getDataDirectory().getPath());
    }

    private static long getAvailableSize(String path) {
        StatFs statFs = new StatFs(path);
        // getAvailableBytes counts only the blocks free to non-root users, so it can be less than
        // the total free space.
        return statFs.getAvailableBytes();
    }
}
