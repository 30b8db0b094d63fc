// Stand-in for React Native's ReactNativeHost (the JS engine cannot run on this JVM): builds the ReactInstanceManager once from getPackages().
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    /** Built on the first call, as in React Native; later calls return the same manager. */
    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = createReactInstanceManager();
        }
        return reactInstanceManager;
    }

    protected ReactInstanceManager createReactInstanceManager() {
        // As in React Native, a JS bundle file wins over the bundled asset.
        String jsBundleFile = getJSBundleFile();
        if (jsBundleFile == null) {
            jsBundleFile = "assets://" + getBundleAssetName();
        }
        return new ReactInstanceManager(application, getPackages(), jsBundleFile);
    }

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
