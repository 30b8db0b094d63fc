/*
 * Reads bar heights from the platform's dimension resources and sets system UI flags on a decor or
 * given view. Every mode goes through setSystemUi, which rebuilds the whole flag word from
 * LAYOUT_FLAGS, the mode's own flags and the light-status bit read from the view, so modes replace
 * each other rather than add up.
 */
package com.lantelor.xiaozaokjmain.systemui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar helpers. The pages draw behind the status bar
 * (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN), so each mode below keeps that layout and only changes which
 * bars are shown. The light-status-bar bit set by setStatusBarTextMode is kept across modes.
 */
public class StatusBarUtil {

    /**
     * Stable layout keeps content insets fixed while bars come and go; layout fullscreen puts
     * content under the status bar.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    private static int getSystemDimension(Activity activity, String name) {
        int resourceId = activity.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such resource, so the height is then 0.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Dark text (light status bar) needs API 23; below it the text stays light.
     */
    public static void setStatusBarTextMode(Activity activity, boolean darkText) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Starts from the current flags so only the light-status bit changes; e.g. flags hiding
        // the navigation bar stay set.
        int flags = decorView.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Lays the page out behind the status bar. hideStatusBar hides the bar as well;
     * transparentStatusBar clears the bar's background so the page shows through it.
     */
    public static void setFullScreen(Activity activity, boolean hideStatusBar, boolean transparentStatusBar) {
        Window window = activity.getWindow();
        if (transparentStatusBar) {
            // Translucent status would draw its own tinted scrim; clearing it and letting the
            // window draw bar backgrounds is what lets setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Without hideStatusBar the extra flags are 0, leaving the bar shown over content laid out
        // behind it.
        setSystemUi(window.getDecorView(), hideStatusBar ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
    }

    /**
     * Both bars shown.
     */
    public static void showSystemBars(View view) {
        setSystemUi(view, 0);
    }

    /**
     * Status bar shown, navigation bar hidden until the user swipes it in.
     */
    public static void showStatusBarHideNavBar(View view) {
        setSystemUi(view, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Both bars hidden until the user swipes them in.
     */
    public static void hideSystemBars(View view) {
        setSystemUi(view, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static void setSystemUi(View view, int flags) {
        // Masking keeps only the light-status bit; e.g. dark text set earlier survives a switch to
        // hideSystemBars.
        int textMode = view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        view.setSystemUiVisibility(LAYOUT_FLAGS | flags | textMode);
    }
}
