/*
 * Bridges the profile page to React Native JS: cache clearing and size, page navigation, choosing
 * an avatar source, third-party login, avatar upload and login device parameters. Several methods
 * share state held on MainActivity. onClickMineInfoAlterView stores compressCallback and opens the
 * camera or image picker. continueUploadAvatar later takes compressedFile from MainActivity,
 * clears it, and uploads its bytes on a background thread through CloudStorage.storageApi. The JS
 * call that continues the upload has to come after compressedFile has been filled.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.device.DeviceInfo;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.mine.MyZaoyiValueActivity;
import com.lantelor.xiaozaokjmain.storage.CloudStorage;
import com.lantelor.xiaozaokjmain.storage.api.StorageApi;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.util.NumberUtil;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.util2.CacheUtils;
import com.lantelor.xiaozaokjmain.util2.DeviceUtils;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;

public class XZMineLogicManager extends ReactContextBaseJavaModule {

    @Override
    @Nonnull
    public String getName() {
        return "XZMineLogicManager";
    }

    public XZMineLogicManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String TAG = "";

    @ReactMethod
    public void onClickSetViewButton(int btnIndex) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Only index 1 does anything: it clears the cache, shows a toast and notifies JS. Every
        // other index is ignored.
        if (btnIndex == 1) {
            CacheUtils.clearCache(activity);
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();

            // The size is read after clearing, so the kSetViewCacheEvent payload carries the
            // post-clear value JS can display.
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("kSetViewCacheEvent", CacheUtils.getCacheSize(activity));
        }
    }

    @ReactMethod
    public void onClickInMinePage(final String btnName) {
        Activity activity = getCurrentActivity();
        // This requires a MainActivity that is not finishing, because the new page is started from
        // it.
        if (btnName == null || !(activity instanceof MainActivity) || activity.isFinishing()) {
            return;
        }
        switch (btnName) {
            case "":
                Intent intent = new Intent(activity, MyZaoyiValueActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    @ReactMethod
    public void onClickMineInfoAlterView(final Dynamic sourceTypeDynamic, final Callback callback) {
        String sourceType = ReactBridgeUtils.dynamicToString(sourceTypeDynamic);
        Activity activity = getCurrentActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).compressCallback = callback;
            // "0" opens the camera, "1" picks an image with startPickImage(true) and "2" with
            // startPickImage(false). Any other value stores the callback but starts nothing.
            switch (sourceType) {
                case "0":
                    if (!PermissionUtils.requestPermissions(activity, MainActivity.REQUEST_PERMISSION_CAMERA, new String[]{})) {
                        ((MainActivity) activity).openCamera();
                    }
                    break;

                case "1":
                    if (!PermissionUtils.requestPermissions(activity, MainActivity.REQUEST_PERMISSION_PICK_IMAGE_FOR_CROP, new String[]{})) {
                        ((MainActivity) activity).startPickImage(true);
                    }
                    break;

                case "2":
                    if (!PermissionUtils.requestPermissions(activity, MainActivity.REQUEST_PERMISSION_PICK_IMAGE, new String[]{})) {
                        ((MainActivity) activity).startPickImage(false);
                    }
                    break;
            }
        }
    }

    @ReactMethod
    public void thirdPartyLogin(final String channel, final Callback successCallback, final Callback errorCallback) {
        Activity activity = getCurrentActivity();
        // Login is delegated to MainActivity. Any other or inactive activity gets errorCallback
        // invoked at once.
        if (!ActivityUtils.isInactive(activity) && activity instanceof MainActivity) {
            ((MainActivity) activity).thirdPartyLogin(channel, successCallback, errorCallback);
        } else {
            errorCallback.invoke("");
        }
    }

    @ReactMethod
    public void getCache(final Callback callback) {
        Activity activity = getCurrentActivity();
        // With no current activity, a fixed fallback string is passed instead of a computed size.
        String size = activity == null ? "" : CacheUtils.getCacheSize(activity);
        callback.invoke(size);
    }

    @ReactMethod
    public void continueUploadAvatar(ReadableMap params, final Callback callback) {
        Activity nativeActivity = getCurrentActivity();
        if (!(nativeActivity instanceof MainActivity) || params == null || callback == null) {
            ToastUtils.showShort("头像上传失败, 请稍后再试");
            return;
        }
        final MainActivity activity = (MainActivity) nativeActivity;
        // A missing success flag counts as false. In that case the pending file is discarded and
        // neither a toast nor the callback fires.
        Boolean success = ReactBridgeUtils.dynamicToBooleanOr(params.getDynamic("success"), false);
        if (!success) {
            activity.compressedFile = null;
            return;
        }
        final File waitForUploadAvatarFile = activity.compressedFile;
        // The file is taken and the field cleared before uploading, so a repeated call finds null
        // instead of uploading the same file again.
        activity.compressedFile = null;
        if (waitForUploadAvatarFile == null) {
            ToastUtils.showShort("头像上传失败, 请稍后再试");
            return;
        }

        // The bucket name and credentials all come from JS params, and any missing entry arrives
        // as whatever dynamicToString returns.
        final String ossBucketName = ReactBridgeUtils.dynamicToString(params.getDynamic("ossBucketName"));
        final String accessKeyId = ReactBridgeUtils.dynamicToString(params.getDynamic("accessKeyId"));
        final String accessKeySecret = ReactBridgeUtils.dynamicToString(params.getDynamic("accessKeySecret"));
        final String securityToken = ReactBridgeUtils.dynamicToString(params.getDynamic("securityToken"));
        final String userId = ReactBridgeUtils.dynamicToString(params.getDynamic("userId"));
        // File reading and upload run on a new thread, so failures use showOnUiThread rather than
        // showShort.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 头像上传
                    InputStream inputStream = new FileInputStream(waitForUploadAvatarFile);
                    final byte[] bytes = DeviceUtils.readStream(inputStream);

                    DateFormat df = new SimpleDateFormat("", Locale.CHINA);
                    String dateTime = df.format(new Date());
                    // The object key has the form avatar/<formatted time>_<userId>_<4 random
                    // digits>.jpg. For example, userId 42 and digits 0371 give
                    // avatar/<time>_42_0371.jpg.
                    String key = "avatar/" + dateTime + "_" + userId + "_" + NumberUtil.randomDigits(4) + ".jpg";
                    // Storage is initialized with the supplied credentials on every upload, and a
                    // false result skips uploading and only shows a toast.
                    boolean isOssInit = CloudStorage.storageApi.initialize(activity, accessKeyId, accessKeySecret, securityToken);
                    System.out.println("key = " + key);
                    if (isOssInit) {
                        CloudStorage.storageApi.uploadBytes(ossBucketName, key, bytes, new StorageApi.UploadCallback() {
                            @Override
                            public void onSuccess(String imageURL) {
                                // Only success reaches JS, with the uploaded image URL. Failure
                                // paths show a toast and never invoke the callback.
                                callback.invoke(imageURL);
                            }

                            @Override
                            public void onFailure() {
                                ToastUtils.showOnUiThread("头像上传失败, 请稍后再试");
                            }
                        });
                    } else {
                        ToastUtils.showOnUiThread("头像上传失败, 请稍后再试");
                    }
                } catch (Exception e) {
                    // Any exception from reading or uploading is reported and turned into the same
                    // failure toast.
                    XLog.reportException(e);
                    ToastUtils.showOnUiThread("头像上传失败, 请稍后再试");
                }
            }
        }.start();
    }

    @ReactMethod
    public void getLoginNecessaryParams(Callback callback) {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInactive(activity)) {
            // If the current activity is inactive, the top activity is tried. If both are
            // inactive, the method returns without invoking the callback.
            activity = MyApplication.getTopActivity();
            if (ActivityUtils.isInactive(activity)) {
                return;
            }
        }

        // JS receives five string keys. deviceManufacturer is filled from DeviceInfo.BRAND, and
        // deviceOs is always "android".
        WritableMap result = ReactBridgeUtils.createMap();
        result.putString("udid", DeviceUtils.getUdid(activity));
        result.putString("deviceModel", DeviceInfo.MODEL);
        result.putString("deviceManufacturer", DeviceInfo.BRAND);
        result.putString("deviceOs", "android");
        result.putString("deviceVersion", DeviceInfo.SDK_VERSION);

        callback.invoke(result);
    }
}
