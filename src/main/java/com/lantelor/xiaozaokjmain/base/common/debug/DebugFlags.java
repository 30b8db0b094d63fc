/*
 * Holds a single mutable global flag, false until some code sets it.
 */
package com.lantelor.xiaozaokjmain.base.common.debug;

public class DebugFlags {
    public static boolean enabled = false;
}
