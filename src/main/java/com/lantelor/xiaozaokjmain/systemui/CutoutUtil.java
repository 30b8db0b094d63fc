/*
 * Both methods check the API level first, so on older devices one returns false and the other does
 * nothing; otherwise they read or write the window's cutout settings.
 */
package com.lantelor.xiaozaokjmain.systemui;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Display cutout (notch) helpers. The platform reports cutouts from API 28 on; below that there
 * is no platform answer and no cutout is assumed.
 */
public class CutoutUtil {

    /**
     * The insets exist only once the window is attached, so an activity not yet shown gives false.
     */
    public static boolean hasCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // A window without a cutout gets insets whose getDisplayCutout is null, so the answer is
        // then false.
        return insets != null && insets.getDisplayCutout() != null;
    }

    /**
     * true lets the window draw into the cutout area along the short edges; false restores the
     * default mode.
     */
    public static void setLayoutInDisplayCutout(Window window, boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Short edges lets content extend into the cutout in both portrait and landscape; default
        // lets it in only where the system allows.
        params.layoutInDisplayCutoutMode = enable
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // The mode takes effect only once the changed params are written back with setAttributes.
        window.setAttributes(params);
    }
}
