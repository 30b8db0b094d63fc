// Stand-in for Umeng analytics' MobclickAgent (the real SDK fails bytecode verification under the
// Robolectric host): keeps the session state the app drives, reports nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static long sessionContinueMillis = 30000L;
    private static Context resumed;

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static long getSessionContinueMillis() {
        return sessionContinueMillis;
    }

    /**
     * Only remembers the context; the real SDK starts or continues an analytics session here.
     */
    public static void onResume(Context context) {
        resumed = context;
    }

    public static void onPause(Context context) {
        if (resumed == context) {
            resumed = null;
        }
    }

    /** The context between onResume and onPause, or null. */
    public static Context getResumed() {
        return resumed;
    }
}
