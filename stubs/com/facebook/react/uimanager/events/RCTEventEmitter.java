// Stand-in for React Native's RCTEventEmitter (the JS engine cannot run on this JVM): sends an event to the JS component of a view; ReactContext keeps what is sent.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/**
 * React Native's also declares receiveTouches.
 */
public interface RCTEventEmitter extends JavaScriptModule {

    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
