package com.lantelor.xiaozaokjmain.base.common.debug;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class XLog {
    private static final boolean ENABLED = false;
    private static final String TAG = "LantelorClass";

    private static int seed = 3686;
    /**
     * Sends a caught exception to Bugly without rethrowing it.
     */
    public static void reportException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    /**
     * Empty body, so logCommon and logFormatted output nothing.
     */
    public static void logVerbose(String TAG, String message) {
        // 详细日志不输出
    }
    /**
     * Formatting still runs, so a pattern that does not match its arguments throws even though
     * nothing is logged.
     */
    public static void logCommon(String message, Object... args) {
        logVerbose("Common", String.format(message, args));
    }

    public static void warn(String TAG, String message) {
        BuglyLog.w(TAG, message);
    }

    public static void error(String TAG, String message) {
        BuglyLog.e(TAG, message);
    }

    public static void logFormatted(String TAG, String format, Object... args) {
        logVerbose(TAG, String.format(format, args));
    }
}
