package com.lantelor.xiaozaokjmain;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.main.MyApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as the Robolectric host runs it. A device gives every app a native library folder, which
 * SoLoader reads at start; Robolectric leaves it unset, so the host sets it before MyApplication
 * starts. The host also runs the backend stand-in once and points the app's settings at it.
 */
public class HostApplication extends MyApplication {
    public static BackendServer backend;

    @Override
    protected void attachBaseContext(Context base) {
        File libs = new File(base.getCacheDir(), "lib");
        libs.mkdirs();
        base.getApplicationInfo().nativeLibraryDir = libs.getPath();
        startBackend();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Robolectric runs an application per test in one process, each with new folders;
        // FileProvider keeps the folders it found first in a static cache.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    static synchronized void startBackend() {
        if (backend != null) {
            return;
        }
        try {
            backend = BackendServer.start(0, new File("stubs/backend-data"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("app.baseUrl", backend.baseUrl());
        System.setProperty("app.ossEndpoint", "http://127.0.0.1:" + backend.getPort());
    }
}
