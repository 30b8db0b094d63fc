/*
 * React Native module whose single bridged method logs the received dynamic value at verbose level
 * and returns nothing to JS.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

import javax.annotation.Nonnull;

public class XZCompanyManager extends ReactContextBaseJavaModule {

    private static final String TAG = "";

    public XZCompanyManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // JS looks the module up by this exact string, so renaming it breaks calls from JS.
        return "XZCompanyManager";
    }

    @ReactMethod
    public void onClickAlterButton(Dynamic params) {
        XLog.logVerbose(TAG, "onClickAlterButton(" + params + ")");
    }
}
