/*
 * Abstract ReactContextBaseJavaModule base for this package's bridge module; it passes the React
 * context to the superclass and exposes switchTargetServerAddress to JS.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

abstract class JavaInterfaceForReactNativeBase extends ReactContextBaseJavaModule
{
	JavaInterfaceForReactNativeBase(@Nonnull ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void switchTargetServerAddress() {

	}

}
