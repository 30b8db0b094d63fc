/*
 * Base Application class whose protected initApp hook is empty here, for subclasses to override.
 */
package com.lantelor.xiaozaokjmain.main;

import android.annotation.SuppressLint;
import android.app.Application;

@SuppressLint("Registered")
public class BaseApplication extends Application {

    protected void initApp() {
    }
}
