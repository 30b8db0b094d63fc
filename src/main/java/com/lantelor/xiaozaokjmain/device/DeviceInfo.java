/*
 * Exposes device facts read once from android.os.Build when the class loads, held as strings fixed
 * for the life of the process.
 */
package com.lantelor.xiaozaokjmain.device;

import android.os.Build;

public class DeviceInfo {
    public static final String PLATFORM = "android";
    public static final String MODEL = Build.MODEL;
    public static final String BRAND = Build.BRAND;
    /**
     * SDK_INT rendered in decimal, e.g. API level 33 becomes "33".
     */
    public static final String SDK_VERSION = String.valueOf(Build.VERSION.SDK_INT);

    /**
     * True when the system reports a device model.
     */
    public static boolean isSupported() {
        return MODEL != null && !MODEL.isEmpty();
    }

    public static String getModel() {
        return MODEL;
    }
}
