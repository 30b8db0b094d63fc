/*
 * Sends app logging to the Bugly SDK: warn and error write through BuglyLog, reportException posts
 * a caught throwable to CrashReport, and the verbose paths end in logVerbose, which writes
 * nothing.
 */
package com.lantelor.xiaozaokjmain.base.common.debug;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class XLog {
    private static final boolean ENABLED = false;
    private static final String TAG = "LantelorClass";

    private static int seed = 3686;
    public static void reportException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    public static void logVerbose(String tag, String message) {
        // 详细日志不输出
    }
    public static void logCommon(String message, Object... args) {
        // String.format still runs first, so a malformed format or a mismatched argument throws
        // here even though the text is then dropped.
        logVerbose("Common", String.format(message, args));
    }

    public static void warn(String tag, String message) {
        BuglyLog.w(tag, message);
    }

    public static void error(String tag, String message) {
        BuglyLog.e(tag, message);
    }

    public static void logFormatted(String tag, String format, Object... args) {
        logVerbose(tag, String.format(format, args));
    }
}
