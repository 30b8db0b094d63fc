// Stand-in for React Native's ReactContext (the JS engine cannot run on this JVM): holds the native modules, view managers and current activity, and keeps every event sent to JS in getSentEvents().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    /** An event sent to JS. viewTag is -1 for device events. */
    public static final class SentEvent {
        public final int viewTag;
        public final String name;
        public final Object data;

        public SentEvent(int viewTag, String name, Object data) {
            this.viewTag = viewTag;
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return (viewTag == -1 ? "" : viewTag + " ") + name + " " + data;
        }
    }

    final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    final List<ViewManager> viewManagers = new ArrayList<>();
    private final List<SentEvent> sentEvents = Collections.synchronizedList(new ArrayList<SentEvent>());
    private Activity currentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    sentEvents.add(new SentEvent(-1, eventName, data));
                }
            };

    private final RCTEventEmitter eventEmitter = new RCTEventEmitter() {
        @Override
        public void receiveEvent(int targetTag, String eventName, WritableMap event) {
            sentEvents.add(new SentEvent(targetTag, eventName, event));
        }
    };

    public ReactContext(Context base) {
        super(base);
    }

    /** Only the two emitters the app sends through exist here. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(deviceEventEmitter);
        }
        if (jsInterface == RCTEventEmitter.class) {
            return jsInterface.cast(eventEmitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    /** Every event sent so far, oldest first; a synchronized list (hold its lock while iterating). */
    public List<SentEvent> getSentEvents() {
        return sentEvents;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Only records the activity; React Native's onHostResume also calls every registered
     * LifecycleEventListener, which this stub cannot hold.
     */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Likewise no listener hears onHostDestroy here.
     */
    public void onHostDestroy() {
        currentActivity = null;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : getNativeModules()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules.values();
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }
}
