/*
 * Holds one process-wide static orientation value, an ActivityInfo SCREEN_ORIENTATION_* constant
 * that starts as UNSPECIFIED.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.content.pm.ActivityInfo;

/**
 * Keeps the orientation the main page last requested.
 */
public class OrientationHelper {

    private static int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Only records the value; it calls nothing on any activity.
     */
    public static void apply(int orientation) {
        requestedOrientation = orientation;
    }
}
