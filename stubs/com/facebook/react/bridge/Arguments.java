// Stand-in for React Native's Arguments (the JS engine cannot run on this JVM): creates Java-only maps and arrays instead of native ones.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
