/*
 * Bridges home-screen actions to React Native JS. onClickScanButton only works when the current
 * activity is MainActivity. It stores the JS callback on that activity as scanCallback and then
 * either starts the scanner at once or leaves a permission request pending.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.main.mine.ScanActivity;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;

import javax.annotation.Nonnull;

public class XZHomeLogicManager extends ReactContextBaseJavaModule {

    public static final String TAG = "";

    @Nonnull
    @Override
    public String getName() {
        return "XZHomeLogicManager";
    }

    public XZHomeLogicManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void canRotate(Dynamic boolValue) {

    }

    @ReactMethod
    public void onClickScanButton(final Callback callback) {
        final Activity activity = getCurrentActivity();
        // Any other activity ends the call, and the JS callback is never invoked.
        if (!(activity instanceof MainActivity)) {
            return;
        }
        ((MainActivity) activity).scanCallback = callback;
        // ScanActivity is started here only when requestPermissions returns false.
        if (!PermissionUtils.requestPermissions(activity, MainActivity.REQUEST_PERMISSION_SCAN, new String[]{})) {
            ScanActivity.startScan(activity);
        }
    }

    @ReactMethod
    public void onClickConfirmPayButton(ReadableMap payParams) {
        
    }

    public static class PayParams {
        Integer IDType;
        Long ID;
        String type;
        String h5Url;
    }
}
