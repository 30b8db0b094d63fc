// Stand-in for React Native's Dynamic (the JS engine cannot run on this JVM): a bridged value of any JS type.
package com.facebook.react.bridge;

/**
 * React Native's also declares recycle.
 */
public interface Dynamic {

    boolean isNull();

    boolean asBoolean();

    double asDouble();

    int asInt();

    String asString();

    ReadableArray asArray();

    ReadableMap asMap();

    ReadableType getType();
}
