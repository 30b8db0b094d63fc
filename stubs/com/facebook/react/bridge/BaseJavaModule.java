// Stand-in for React Native's BaseJavaModule (the JS engine cannot run on this JVM): the base of native modules and view managers.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {

    /** Constants JS reads from the module; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
