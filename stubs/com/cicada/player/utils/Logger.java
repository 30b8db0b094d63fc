// Stand-in for the Aliyun player SDK's native logger (com.cicada.player.utils.Logger; no native library on this JVM): one per process, holding the console-log switch.
package com.cicada.player.utils;

import android.content.Context;

public class Logger {

    private static Logger instance;
    private boolean consoleLog = true;

    public static synchronized Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void enableConsoleLog(boolean enable) {
        consoleLog = enable;
    }
}
