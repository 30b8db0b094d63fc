package com.lantelor.xiaozaokjmain;

import android.content.Context;

import com.lantelor.xiaozaokjmain.main.MyApplication;

import java.io.File;

/**
 * The app as the Robolectric host runs it: a device gives every app a native library folder, which
 * SoLoader reads at start; Robolectric leaves it unset, so the host sets it before MyApplication starts.
 */
public class HostApplication extends MyApplication {
    @Override
    protected void attachBaseContext(Context base) {
        File libs = new File(base.getCacheDir(), "lib");
        libs.mkdirs();
        base.getApplicationInfo().nativeLibraryDir = libs.getPath();
        super.attachBaseContext(base);
    }
}
