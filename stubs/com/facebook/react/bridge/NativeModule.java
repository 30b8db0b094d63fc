// Stand-in for React Native's NativeModule (the JS engine cannot run on this JVM): a Java object JS reaches by name.
package com.facebook.react.bridge;

/**
 * React Native's also declares initialize.
 */
public interface NativeModule {

    String getName();
}
