/*
 * Registers a React Native module named XZTabAppearManager, giving JS a changeTab entry point that
 * takes a tab name string.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class XZTabAppearManager extends ReactContextBaseJavaModule {

    public static final String TAG = "";

    @Nonnull
    @Override
    public String getName() {
        // JS resolves this module by this exact string.
        return "XZTabAppearManager";
    }

    public XZTabAppearManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void changeTab(String tabName) {

    }
}
