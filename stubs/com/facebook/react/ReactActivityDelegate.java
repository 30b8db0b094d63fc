// Stand-in for React Native's ReactActivityDelegate (the JS engine cannot run on this JVM): loads the main component into a ReactRootView and forwards the activity's lifecycle, back presses and permission results.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView reactRootView;
    private PermissionListener permissionListener;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mainComponentName != null) {
            reactRootView = new ReactRootView(activity);
            reactRootView.startReactApplication(getReactInstanceManager(), mainComponentName, getLaunchOptions());
            activity.setContentView(reactRootView);
        }
    }

    protected void onResume() {
        // Unlike React Native, which skips this when the host has no instance yet, this builds the
        // manager if none exists.
        getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }

    protected void onPause() {
        getReactInstanceManager().onHostPause(activity);
    }

    protected void onDestroy() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        getReactInstanceManager().onHostDestroy(activity);
    }

    public void onBackPressed() {
        getReactInstanceManager().onBackPressed();
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        activity.requestPermissions(permissions, requestCode);
    }

    /** The listener is dropped once it returns true, as in React Native. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Here the listener is called at once; React Native keeps the result and calls the
        // listener on the activity's next onResume.
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}
