/*
 * An empty marker interface; implementing it requires no methods.
 */
package com.lantelor.xiaozaokjmain.module;

public interface PayMarker {
}
