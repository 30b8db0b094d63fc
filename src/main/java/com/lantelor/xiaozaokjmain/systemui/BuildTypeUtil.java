/*
 * Keeps one build-type string in a static field, set through setBuildType.
 */
package com.lantelor.xiaozaokjmain.systemui;

/**
 * Holds the build type the application reports at start ("release").
 */
public class BuildTypeUtil {

    private static String buildType;

    public static void setBuildType(String type) {
        buildType = type;
    }
}
