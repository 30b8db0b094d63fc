// Stand-in for React Native's ViewManager (the JS engine cannot run on this JVM): creates the native views JS would ask for; createView is how callers stand in for the UI manager.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class ViewManager<T extends View> extends BaseJavaModule {

    /** Creates the view as the UI manager would, with the view's id set to its React tag. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        // React Native's createView also calls addEventEmitters and applies initial props; this
        // does neither.
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }
}
