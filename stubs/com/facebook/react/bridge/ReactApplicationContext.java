// Stand-in for React Native's ReactApplicationContext (the JS engine cannot run on this JVM): the application-wide React context that the native modules are built with.
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.uimanager.ViewManager;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    /** Module names must be unique, as in React Native. */
    public void addNativeModule(NativeModule module) {
        String name = module.getName();
        NativeModule existing = nativeModules.get(name);
        if (existing != null) {
            throw new IllegalStateException("Native module " + name + " tried to override "
                    + existing.getClass().getName() + ". Check the getPackages() method in MainApplication.java, "
                    + "it might be that module is being created twice.");
        }
        nativeModules.put(name, module);
    }

    public void addViewManager(ViewManager viewManager) {
        viewManagers.add(viewManager);
    }
}
