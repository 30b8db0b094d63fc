// Stand-in for React Native's JavaScriptModule (the JS engine cannot run on this JVM): marks an interface implemented on the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
