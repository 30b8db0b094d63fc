/*
 * Posts work to the Android main looper, either at once or after a delay in milliseconds. A new
 * Handler is made for each call, so this class gives no way to remove a posted runnable later.
 */
package com.lantelor.xiaozaokjmain.net.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreads {
    public static void post(Runnable runnable){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable,long delayed){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable,delayed);
    }
}
