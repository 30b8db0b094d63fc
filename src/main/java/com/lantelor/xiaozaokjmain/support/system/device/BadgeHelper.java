/*
 * Sends one broadcast with this app's package, its launcher activity's class name and a badge
 * count, for launchers that listen for that action.
 */
package com.lantelor.xiaozaokjmain.support.system.device;

import android.app.Activity;
import android.content.Intent;

/**
 * The number on the app's launcher icon, set through the launchers' badge broadcast.
 */
public class BadgeHelper {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * A count of 0 or less removes the badge.
     */
    public static void setBadgeCount(Activity activity, int count) {
        // The launcher activity's class name goes in the broadcast, so a package with no launch
        // intent or component sends nothing.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are clamped to 0, e.g. -3 sends 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", activity.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        activity.sendBroadcast(intent);
    }
}
