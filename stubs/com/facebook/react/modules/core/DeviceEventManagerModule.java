// Stand-in for React Native's DeviceEventManagerModule (the JS engine cannot run on this JVM): only the RCTDeviceEventEmitter JS module it declares; ReactContext keeps what is emitted.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, Object data);
    }
}
