/*
 * Single-method callback interface whose method takes no arguments and returns nothing.
 */
package com.lantelor.xiaozaokjmain.main;

public interface OnDoneListener {
    void onDone();
}
