/*
 * Hands React Native one native module, built anew on the given ReactApplicationContext at each
 * createNativeModules call, and no view managers.
 */
package com.lantelor.xiaozaokjmain.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantelor.xiaozaokjmain.rn.ji.JavaInterfaceForReactNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The general bridge module (JavaInterfaceForReactNative).
 */
public class AppBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new JavaInterfaceForReactNative(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list rather than null: this package adds no native UI components.
        return new ArrayList<>();
    }
}
