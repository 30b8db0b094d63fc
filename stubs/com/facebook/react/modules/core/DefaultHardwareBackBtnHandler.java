// Stand-in for React Native's DefaultHardwareBackBtnHandler (the JS engine cannot run on this JVM): the back action used when JS does not handle back.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
