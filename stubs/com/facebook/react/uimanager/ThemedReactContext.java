// Stand-in for React Native's ThemedReactContext (the JS engine cannot run on this JVM): the context views are created with; modules, events and the activity come from the application context it wraps.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.Collection;
import java.util.List;

/**
 * Forwards each React lookup to the wrapped application context at call time, so a view sees
 * modules and events recorded there; getSentEvents is stub-only, as React Native has no such
 * method.
 */
public class ThemedReactContext extends ReactContext {

    private final ReactApplicationContext reactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return reactApplicationContext.getJSModule(jsInterface);
    }

    @Override
    public List<SentEvent> getSentEvents() {
        return reactApplicationContext.getSentEvents();
    }

    @Override
    public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    @Override
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return reactApplicationContext.getNativeModule(nativeModuleInterface);
    }

    @Override
    public NativeModule getNativeModule(String name) {
        return reactApplicationContext.getNativeModule(name);
    }

    @Override
    public Collection<NativeModule> getNativeModules() {
        return reactApplicationContext.getNativeModules();
    }

    @Override
    public List<ViewManager> getViewManagers() {
        return reactApplicationContext.getViewManagers();
    }
}
