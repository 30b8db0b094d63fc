// Stand-in for React Native's ReadableArray (the JS engine cannot run on this JVM): a JS array passed to Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * React Native's also has isNull, getInt, getArray.
 */
public interface ReadableArray {

    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    Dynamic getDynamic(int index);

    ReadableType getType(int index);

    /** Nested maps and arrays become HashMaps and ArrayLists; numbers come back as Double. */
    ArrayList<Object> toArrayList();
}
