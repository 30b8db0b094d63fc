// Stand-in for React Native's ReactInstanceManager (the JS engine cannot run on this JVM): holds the React context built from the packages' native modules and view managers, and tracks the host activity.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {

    private final String jsBundleFile;
    private final ReactApplicationContext reactContext;
    private final List<ReactRootView> attachedRootViews = Collections.synchronizedList(new ArrayList<ReactRootView>());
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
    private boolean contextLoading;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        // The context is built at once in the constructor with every package's modules, unlike
        // React Native, which builds it in the background after loading the JS bundle.
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.addNativeModule(module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                reactContext.addViewManager(viewManager);
            }
        }
    }

    public ReactContext getCurrentReactContext() {
        return contextLoading ? null : reactContext;
    }

    /**
     * Stand-in control: while set, the context counts as still loading (as while React Native
     * loads the JS bundle on a cold start), so getCurrentReactContext answers null.
     */
    public void setContextLoadingForTest(boolean loading) {
        contextLoading = loading;
    }

    public List<ReactRootView> getAttachedRootViews() {
        return attachedRootViews;
    }

    void attachRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
    }

    void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        reactContext.onHostResume(activity);
    }

    /** As in React Native, a paused activity stays the current one until it is destroyed. */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == reactContext.getCurrentActivity()) {
            defaultBackButtonImpl = null;
            reactContext.onHostDestroy();
        }
    }

    /**
     * No JS runs to handle the back press, so this does what React Native does when JS leaves it
     * unhandled: the last resumed handler's default back runs on the UI thread.
     */
    public void onBackPressed() {
        final DefaultHardwareBackBtnHandler handler = defaultBackButtonImpl;
        if (handler == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.invokeDefaultOnBackPressed();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.invokeDefaultOnBackPressed();
                }
            });
        }
    }
}
