/*
 * Supplies React Native with six native modules and one view manager, all created anew at each
 * call; the modules share the React context passed in.
 */
package com.lantelor.xiaozaokjmain.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZCompanyManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZDownloadManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZHomeLogicManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZMineLogicManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZTabAppearManager;
import com.lantelor.xiaozaokjmain.rn.view.XZRNAliyunPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's page modules (XZ*Manager). Each module's name must be registered only once across
 * all packages.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every module is built on the same ReactApplicationContext, so all see one React
        // instance.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new XZCommonManager(reactContext));
        modules.add(new XZMineLogicManager(reactContext));
        modules.add(new XZHomeLogicManager(reactContext));
        modules.add(new XZTabAppearManager(reactContext));
        modules.add(new XZCompanyManager(reactContext));
        modules.add(new XZDownloadManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        // The player view manager is built without a context, unlike the modules above.
        managers.add(new XZRNAliyunPlayerManager());
        return managers;
    }
}
