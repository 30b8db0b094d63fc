/*
 * A single-method callback that takes an INPUT value and returns a RETURN value.
 */
package com.lantelor.xiaozaokjmain.util;

public interface Callback2<INPUT,RETURN> {
    public RETURN callback(INPUT t);
}
