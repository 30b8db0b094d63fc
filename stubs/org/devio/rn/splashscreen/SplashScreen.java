// Stand-in for react-native-splash-screen's SplashScreen (no launch-screen dialog is shown on this JVM): records that the splash screen was shown and on which activity.
package org.devio.rn.splashscreen;

import android.app.Activity;

public class SplashScreen {

    private static Activity shownOn;

    /**
     * fullScreen is ignored; the real library uses it to pick the splash dialog's theme.
     */
    public static void show(Activity activity, boolean fullScreen) {
        shownOn = activity;
    }
}
