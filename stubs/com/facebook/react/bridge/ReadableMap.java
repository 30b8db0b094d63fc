// Stand-in for React Native's ReadableMap (the JS engine cannot run on this JVM): a JS object passed to Java.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * React Native's also has typed getters.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    Dynamic getDynamic(String name);

    /** Nested maps and arrays become HashMaps and ArrayLists; numbers come back as Double. */
    HashMap<String, Object> toHashMap();
}
