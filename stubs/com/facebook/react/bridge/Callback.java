// Stand-in for React Native's Callback (the JS engine cannot run on this JVM): a JS function handed to a native method.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
