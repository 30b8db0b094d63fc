/*
 * Bridges native Android services to React Native JavaScript: a location check for sign-in, JPush
 * switching, cloud storage uploads, Alipay payment, picture viewers, a playback notification, file
 * picking, image download, cache clearing, and SDK setup once the user accepts the protocol. Many
 * methods first read the current activity and skip their work when it is missing or invalid, and
 * several also require a MainActivity. The sign-in check stores the school point, the radius and
 * the JS callback in static fields. The static location path can then finish asynchronously and
 * report through callbackForCheckLocationValid. Uploads run on a new thread and report back
 * through React callbacks or toasts.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.reactnativecommunity.netinfo.g_2;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.download.AppUpgrader;
import com.lantelor.xiaozaokjmain.download.ParamsStore;
import com.lantelor.xiaozaokjmain.download.PromotionStore;
import com.lantelor.xiaozaokjmain.download.UserStore;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.OnDoneListener;
import com.lantelor.xiaozaokjmain.main.schoolroom.PictureBrowseActivity;
import com.lantelor.xiaozaokjmain.main.schoolroom.PictureBrowseSimpleActivity;
import com.lantelor.xiaozaokjmain.api.course.dto.PictureSet;
import com.lantelor.xiaozaokjmain.module.pay.alipay.PayHelper;
import com.lantelor.xiaozaokjmain.storage.CloudStorage;
import com.lantelor.xiaozaokjmain.storage.api.StorageApi;
import com.lantelor.xiaozaokjmain.thirdpartylogin.ThirdPartySdkConfigurator;
import com.lantelor.xiaozaokjmain.util.BooleanUtil;
import com.lantelor.xiaozaokjmain.util.Callback2;
import com.lantelor.xiaozaokjmain.util.FileUtil;
import com.lantelor.xiaozaokjmain.util.NumberUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util.config.AppConfig;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.util2.CacheUtils;
import com.lantelor.xiaozaokjmain.util2.DeviceUtils;
import com.lantelor.xiaozaokjmain.util2.DownloadHelper;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.json.LocationHelper;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.widget.broadcast.receiver.NotificationBroadcastAndSend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class XZCommonManager extends ReactContextBaseJavaModule {
    /**
     * Log tag used by every XLog call in this module.
     */
    public static final String TAG = "xzcm";

    /**
     * Kept so that toast and back can read the current activity straight from the context.
     */
    private final ReactApplicationContext reactContext;

    public XZCommonManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    @Nonnull
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules, so changing it
        // breaks every JS caller.
        return "XZCommonManager";
    }

    /**
     * Shared state for one pending sign-in location check, written by checkLocationValidForSignIn
     * and read by the static location methods. Because these fields are static, a newer check
     * overwrites the point, the radius and the callback of an older one that has not finished.
     */
    private static Callback staticCallbackForCheckLocationValid;
    private static Double staticLatitudeForCheckLocationValid;
    private static Double staticLongitudeForCheckLocationValid;
    private static Integer staticSignInValidRadiusForCheckLocationValid;

    /**
     * Reads the school's latitude, longitude and radius from the JS map and answers later, through
     * the stored callback, with either (true, map of address and coordinates) or (false, message
     * or null).
     */
    @ReactMethod
    public void checkLocationValidForSignIn(ReadableMap schoolParam
            , Callback resultCallback) {
        Activity nativeActivity = getCurrentActivity();
        // Location requests need a live MainActivity. Any other activity gets an immediate failure
        // callback.
        if (ActivityUtils.isActive(nativeActivity)
                && nativeActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) nativeActivity;
            // Each value goes through a Dynamic conversion. A missing or non-numeric field becomes
            // null and makes the check fail at once instead of starting a location request.
            Double latitude = ReactBridgeUtils.dynamicToDouble(schoolParam.getDynamic("latitude"));
            Double longitude = ReactBridgeUtils.dynamicToDouble(schoolParam.getDynamic("longitude"));
            Integer signInValidRadius = ReactBridgeUtils.dynamicToInteger(schoolParam.getDynamic("signInValidRadius"));
            if (latitude == null || longitude == null || signInValidRadius == null) {
                resultCallback.invoke(false, "定位失败, 请稍后重试");
            } else {
                // All four static fields are set before the request starts, because the listener's
                // result is delivered only through these fields.
                staticLatitudeForCheckLocationValid = latitude;
                staticLongitudeForCheckLocationValid = longitude;
                staticCallbackForCheckLocationValid = resultCallback;
                staticSignInValidRadiusForCheckLocationValid = signInValidRadius;
                // The request asks for location permission if needed. The result arrives through
                // the listener, so nothing is returned to JS here.
                getCurrentLocationForSignIn(activity, true);
                return;
                // 异步结果
            }
        } else {
            resultCallback.invoke(false, "定位失败, 请稍后重试");
        }
    }

    /**
     * A React Native Callback may be invoked only once. Clearing the field after the call means
     * repeated location updates or a late duplicate result are ignored until a new check stores a
     * fresh callback.
     */
    public static void callbackForCheckLocationValid(boolean result, Object msgOrData) {
        if (staticCallbackForCheckLocationValid != null) {
            staticCallbackForCheckLocationValid.invoke(result, msgOrData);
            staticCallbackForCheckLocationValid = null;
        }
    }

    /**
     * Public and static, so it can be run again with the stored school point and no JS arguments.
     * Passing false for the flag skips the permission request and goes straight to the location
     * request.
     */
    public static void getCurrentLocationForSignIn(
            Activity activity, boolean requestPermissionIfNecessary) {
        // Guards against a call before any check has stored its values. The waiting callback, if
        // there is one, is then failed.
        if (staticLatitudeForCheckLocationValid == null
                || staticLongitudeForCheckLocationValid == null
                || staticSignInValidRadiusForCheckLocationValid == null) {
            callbackForCheckLocationValid(false, "定位失败失败, 请稍后重试");
        } else {
            // The values are copied into locals so the listener uses the point and radius in force
            // when the request was made, even if the static fields change later.
            double latitude = staticLatitudeForCheckLocationValid;
            double longitude = staticLongitudeForCheckLocationValid;
            int signInValidRadius = staticSignInValidRadiusForCheckLocationValid;
            AMapLocationListener listener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The coordinates are read and logged before the error code is checked, so the
                    // log line also appears for failed fixes.
                    double lat = aMapLocation.getLatitude();
                    double lon = aMapLocation.getLongitude();
                    XLog.logVerbose(TAG, "定位成功：(" + lat + "," + lon + ")");
                    if (aMapLocation.getErrorCode() == 0) {
                        LatLng myLocation = new LatLng(lat, lon);
                        LatLng schoolPoint = new LatLng(latitude, longitude);
                        // The comparison is strict. With a radius of 200, a distance of 150.3
                        // passes and a distance of exactly 200 fails.
                        double distance = LocationHelper.calculateDistance(myLocation, schoolPoint);
                        boolean isLocationValid = distance < signInValidRadius;
                        if (isLocationValid) {
                            // The province prefix is dropped from the address. With province "P"
                            // and address "PCity Road 1", signAddress becomes "City Road 1". An
                            // address that does not start with the province is kept as is.
                            String signAddress = aMapLocation.getAddress();
                            if (ValueUtils.isNotEmpty(signAddress)) {
                                String province = aMapLocation.getProvince();
                                if (ValueUtils.isNotEmpty(province) && signAddress.startsWith(province)) {
                                    signAddress = signAddress.substring(province.length());
                                }
                            } else {
                                // A null or empty address is sent as an empty string, so JS always
                                // gets a string field.
                                signAddress = "";
                            }
                            WritableMap writableMap = ReactBridgeUtils.createMap();
                            writableMap.putString("signAddress", signAddress);
                            writableMap.putDouble("latitude", lat);
                            writableMap.putDouble("longitude", lon);
                            callbackForCheckLocationValid(true, writableMap);
                        } else {
                            // Being too far away reports false with no message, unlike a failed
                            // fix, which reports false with a message.
                            callbackForCheckLocationValid(false, null);
                        }
                    } else {
                        callbackForCheckLocationValid(false, "定位失败失败, 请稍后重试");
                    }
                }
            };
            // The listener is handed on with the permission flag, so the permission step and the
            // location request stay in one place.
            getCurrentLocation(activity, requestPermissionIfNecessary, listener);
        }
    }

    private static void getCurrentLocation(
            Activity activity, boolean requestPermissionIfNecessary, AMapLocationListener listener) {
        // Both coarse and fine location are requested together under MainActivity's location
        // request code.
        String[] permissions = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        if (requestPermissionIfNecessary) {
            // returns true while the permission request is still pending
            boolean pending = PermissionUtils.requestPermissions(
                    activity, MainActivity.REQUEST_PERMISSION_LOCATION, permissions);
            // While the system dialog is open, no location is requested here. The flow has to be
            // started again, for example by calling getCurrentLocationForSignIn with false.
            if (pending) {
                return;
            }
        }
        LocationHelper.requestLocation(activity, listener);
    }

    @ReactMethod
    public void toast(String msg) {
        // React methods run off the UI thread, so the toast is posted to the activity's UI thread.
        // With no activity, nothing is shown.
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Gives JS the device id from DeviceUtils. If the activity is invalid, the method returns
     * without calling the callback.
     */
    @ReactMethod
    public void getClientId(Callback callback) {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        callback.invoke(DeviceUtils.getUdid(activity));
    }

    /**
     * Passes back the version string from AppConfig.getNormalizedVersion unchanged.
     */
    @ReactMethod
    public void getLocalVersion(Callback callback) {
        callback.invoke(AppConfig.getNormalizedVersion());
    }

    /**
     * Opens MainActivity from whatever activity is current. Nothing happens when that activity is
     * invalid.
     */
    @ReactMethod
    public void gotoNativePageWhichHasMainRnView() {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }

        MainActivity.start(activity);
    }

    /**
     * An activity that implements OnDoneListener handles the back action itself. Any other
     * activity is simply finished.
     */
    @ReactMethod
    public void back() {
        Activity activity = reactContext.getCurrentActivity();
        if (activity instanceof OnDoneListener) {
            ((OnDoneListener) activity).onDone();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Reads the stored push preference, which setJpushEnable keeps up to date.
     */
    @ReactMethod
    public void getJpushEnable(Callback callback) {
        callback.invoke(ParamsStore.isJpushEnabled());
    }

    /**
     * Native entry point used by userAgreedProtocol to turn push on, sharing the same path as the
     * JS toggle.
     */
    public void jpushInit() {
        setJpushEnable(true);
    }

    @ReactMethod
    public void setJpushEnable(boolean enable) {
        // The preference is saved before the activity check, so the user's choice is kept even
        // when no MainActivity is active to apply it.
        ParamsStore.setJpushEnabled(enable);

        Activity nativeActivity = getCurrentActivity();
        if (ActivityUtils.isActive(nativeActivity)
                && nativeActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) nativeActivity;
            final Context applicationContext = activity.getApplicationContext();
            // On enable, the SDK is configured (debug mode, auto wakeup, smart push and collection
            // consent) before the token is registered.
            if (enable) {
                JPushInterface.setDebugMode(false);
                JCollectionAuth.enableAutoWakeup(applicationContext, false);
                JPushInterface.setSmartPushEnable(applicationContext, false);
                JCollectionAuth.setAuth(applicationContext, true);
                // Push is resumed only inside the registration callback, after the token request
                // has returned, whatever its result.
                JPushUPSManager.registerToken(activity, "YOUR_JPUSH_APP_KEY", null, null,
                        new UPSRegisterCallBack() {
                            @Override
                            public void onResult(TokenResult tokenResult) {
                                JPushInterface.resumePush(applicationContext);
                            }
                        });
            } else {
                // On disable, push is stopped first and then the token is unregistered. The
                // unregister result is ignored.
                JPushInterface.stopPush(applicationContext);
                JPushUPSManager.unRegisterToken(activity, new UPSUnRegisterCallBack() {
                    @Override
                    public void onResult(TokenResult tokenResult) {
                    }
                });
            }
        }
    }

    /**
     * Uploads the image file that MainActivity prepared earlier in compressedFile, using the
     * storage credentials from JS. On success, resultCallback receives the URL.
     */
    @ReactMethod
    public void continueUploadImg(ReadableMap param, Callback resultCallback) {
        Activity nativeActivity = getCurrentActivity();
        // A missing MainActivity, param or callback ends the call with only a toast.
        if (!(nativeActivity instanceof MainActivity) || param == null || resultCallback == null) {
            ToastUtils.showShort("上传失败, 请稍后再试");
            return;
        }
        MainActivity activity = (MainActivity) nativeActivity;
        boolean success = ReactBridgeUtils.dynamicToBooleanOr(param.getDynamic("success"), false);
        // When JS reports that its earlier step failed, both prepared inputs are dropped so a
        // later upload cannot pick them up.
        if (!success) {
            activity.compressedFile = null;
            activity.pendingUri = null;
            return;
        }
        // The file is taken and the field cleared at once, so each prepared file is uploaded at
        // most once.
        final File waitForUploadAvatarFile = activity.compressedFile;
        activity.compressedFile = null;
        if (waitForUploadAvatarFile == null) {
            ToastUtils.showShort("上传失败, 请稍后再试");
            return;
        }

        // The bucket and the temporary credentials come from JS. The object key is read with
        // getStringField instead of a Dynamic conversion.
        String bucketName = ReactBridgeUtils.dynamicToString(param.getDynamic("ossBucketName"));
        String ossAccessId = ReactBridgeUtils.dynamicToString(param.getDynamic("accessKeyId"));
        String ossAccessKey = ReactBridgeUtils.dynamicToString(param.getDynamic("accessKeySecret"));
        String ossToken = ReactBridgeUtils.dynamicToString(param.getDynamic("securityToken"));
        String objectKey = ReactBridgeUtils.getStringField(param, "objectKey");
        XLog.logVerbose(TAG, "objectKey = " + objectKey);

        // Opening and reading the file and setting up storage can block, so they run on a new
        // thread instead of the React method thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream inputStream;
                    try {
                        inputStream = new FileInputStream(waitForUploadAvatarFile);
                    } catch (FileNotFoundException e) {
                        // If the compressed file cannot be opened, the activity's pendingUri is
                        // read through the content resolver instead. Without one, the upload stops
                        // with a toast.
                        Uri uri = activity.pendingUri;
                        if (uri == null) {
                            ToastUtils.showOnUiThread("上传失败, 请稍后再试");
                            return;
                        } else {
                            inputStream = activity.getContentResolver().openInputStream(uri);
                        }
                    }
                    // The whole stream is read into memory, because uploadBytes takes a byte
                    // array.
                    byte[] data = DeviceUtils.readStream(inputStream);
                    // The storage client is set up with the credentials of this call before every
                    // upload.
                    boolean initializeResult = CloudStorage.storageApi.initialize(
                            activity, ossAccessId, ossAccessKey, ossToken);
                    if (initializeResult) {
                        CloudStorage.storageApi.uploadBytes(bucketName, objectKey, data,
                                new StorageApi.UploadCallback() {
                                    @Override
                                    public void onSuccess(String url) {
                                        // Only success reaches JS. A failed upload is shown to the
                                        // user by toast.
                                        resultCallback.invoke(url);
                                    }

                                    @Override
                                    public void onFailure() {
                                        ToastUtils.showOnUiThread("上传失败, 请稍后再试");
                                    }
                                });
                    } else {
                        ToastUtils.showOnUiThread("上传失败, 请稍后再试");
                    }
                } catch (Exception e) {
                    // Any exception on the worker thread is reported and turned into the same
                    // failure toast.
                    XLog.reportException(e);
                    ToastUtils.showOnUiThread("上传失败, 请稍后再试");
                }
            }
        }.start();
    }

    /**
     * Starts an Alipay payment with the order string from JS. The callback gets the result string,
     * or an empty string on error.
     */
    @ReactMethod
    public void getAliPay(String orderInfo, Callback resultCallback) {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        // A null or empty order is rejected with a toast before any payment starts.
        if (ValueUtils.isEmpty(orderInfo)) {
            ToastUtils.showShort("参数错误");
            return;
        }

        PayHelper.payAsync(activity, orderInfo, new PayHelper.PayCallback() {
            @Override
            public void onSuccess(String resultString) {
                resultCallback.invoke(resultString);
            }

            @Override
            public void onError(String errorMsg) {
                // A non-empty error message is shown to the user. The empty-string callback then
                // tells JS the payment did not succeed.
                if (ValueUtils.isNotEmpty(errorMsg)) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
                resultCallback.invoke("");
            }
        });
    }

    /**
     * Converts the JS map into a PictureSet through JsonUtils and opens the picture browser with
     * it. A null param opens nothing.
     */
    @ReactMethod
    public void lookAtThePictureWithSmallImagef(ReadableMap param) {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        if (param != null) {
            HashMap<String, Object> map = param.toHashMap();
            PictureSet pictureSet = JsonUtils.mapToObject(map, PictureSet.class);
            PictureBrowseActivity.start(activity, pictureSet);
        }
    }

    /**
     * Stops the background playback service that showVideoPlayBackgroundNotification started.
     */
    @ReactMethod
    public void hideVideoPlayBackgroundNotification() {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        NotificationBroadcastAndSend.stopPlayService(activity);
    }

    @ReactMethod
    public void showVideoPlayBackgroundNotification(ReadableMap param) {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        // The whole JS map also goes to the service as a Bundle, so fields not read below still
        // reach it.
        HashMap<String, Object> map = param.toHashMap();
        Bundle bundle = ReactBridgeUtils.mapToBundle(map);

        String contentName = ReactBridgeUtils.getStringField(param, "contentName");
        String contentSource = ReactBridgeUtils.getStringField(param, "contentSource");
        String contentCover = ReactBridgeUtils.getStringField(param, "contentCover");
        // Missing flags take defaults: isPlaying true, isLiveMode false, isLiving false.
        boolean isPlaying = ReactBridgeUtils.getBooleanField(param, "isPlaying", true);
        boolean isLiveMode = ReactBridgeUtils.getBooleanField(param, "isLiveMode", false);
        boolean isLiving = ReactBridgeUtils.getBooleanField(param, "isLiving", false);
        NotificationBroadcastAndSend.startPlayService(activity, contentName,
                contentSource, contentCover, isPlaying, isLiveMode, isLiving, bundle);
    }

    /**
     * Writes JS log lines through XLog under the tag that JS passes in.
     */
    @ReactMethod
    public void log(String tag, String msg) {
        XLog.logVerbose(tag, msg);
    }

    /**
     * Copies the content behind a JS-supplied URI into a cache file, uploads that file to storage,
     * then deletes it. successCallback gets the URL. The optional failureCallback is called with
     * no arguments on every failure path.
     */
    @ReactMethod
    public void uploadFileToOss(ReadableMap param
            , Callback successCallback, Callback failureCallback) {
        Activity nativeActivity = getCurrentActivity();
        // successCallback is required, while failureCallback is null-checked before each use.
        if (!(nativeActivity instanceof MainActivity) || param == null || successCallback == null) {
            ToastUtils.showShort("文件上传失败, 请稍后再试#2");
            if (failureCallback != null) {
                failureCallback.invoke();
            }
            return;
        }
        MainActivity activity = (MainActivity) nativeActivity;

        String uriStr = ReactBridgeUtils.dynamicToString(param.getDynamic("uriStr"));
        if (ValueUtils.isEmpty(uriStr)) {
            ToastUtils.showShort("文件上传失败, 请稍后再试");
            if (failureCallback != null) {
                failureCallback.invoke();
            }
            return;
        }
        // The URI string is parsed only after checking that it is not empty. It is opened later on
        // the worker thread.
        final Uri uri = Uri.parse(uriStr);

        String bucketName = ReactBridgeUtils.dynamicToString(param.getDynamic("ossBucketName"));
        String ossAccessId = ReactBridgeUtils.dynamicToString(param.getDynamic("accessKeyId"));
        String ossAccessKey = ReactBridgeUtils.dynamicToString(param.getDynamic("accessKeySecret"));
        String ossToken = ReactBridgeUtils.dynamicToString(param.getDynamic("securityToken"));
        String objectKey = ReactBridgeUtils.getStringField(param, "objectKey");
        XLog.logVerbose(TAG, "objectKey = " + objectKey);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Storage is set up before the source is opened, so a setup failure never
                    // creates a cache file.
                    boolean initializeResult = CloudStorage.storageApi.initialize(
                            activity, ossAccessId, ossAccessKey, ossToken);
                    if (initializeResult) {
                        InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                        // openInputStream can return null for some providers. That is treated as a
                        // failure with no file created.
                        if (inputStream == null) {
                            ToastUtils.showOnUiThread("文件上传失败, 请稍后再试");
                            if (failureCallback != null) {
                                failureCallback.invoke();
                            }
                            return;
                        }
                        // uploadFile takes a file path, so the content is first copied into a file
                        // under the activity's cache directory.
                        File finalSaveFile;
                        // pick a cache file name that is not taken yet
                        while (true) {
                            // The name is built from the current time and random digits. The loop
                            // repeats only while a file with that name already exists, and the
                            // stream is written at most once because a write always ends with
                            // break or return.
                            String fileName = System.currentTimeMillis()
                                    + NumberUtil.randomDigits(5);
                            finalSaveFile = new File(activity.getCacheDir(), fileName);
                            if (!finalSaveFile.exists()) {
                                boolean writeResult = FileUtil.writeStreamToFile(inputStream, finalSaveFile);
                                if (writeResult) {
                                    break;
                                } else {
                                    ToastUtils.showOnUiThread("文件上传失败, 请稍后再试");
                                    if (failureCallback != null) {
                                        failureCallback.invoke();
                                    }
                                    // A partly written file is removed, so a failed copy leaves
                                    // nothing in the cache.
                                    if (finalSaveFile.exists()) {
                                        finalSaveFile.delete();
                                    }
                                    return;
                                }
                            }
                        }
                        // A final copy of the file is needed so the anonymous callback can refer
                        // to it.
                        final File savedFile = finalSaveFile;
                        CloudStorage.storageApi.uploadFile(bucketName, objectKey,
                                savedFile.getPath(), new StorageApi.UploadCallback() {
                                    @Override
                                    public void onSuccess(String url) {
                                        successCallback.invoke(url);
                                        // The temporary copy is deleted after the callback,
                                        // whether the upload succeeds or fails.
                                        if (savedFile.exists()) {
                                            savedFile.delete();
                                        }
                                    }

                                    @Override
                                    public void onFailure() {
                                        ToastUtils.showOnUiThread("文件上传失败, 请稍后再试");
                                        if (failureCallback != null) {
                                            failureCallback.invoke();
                                        }
                                        if (savedFile.exists()) {
                                            savedFile.delete();
                                        }
                                    }
                                });
                    } else {
                        ToastUtils.showOnUiThread("文件上传失败, 请稍后再试");
                        if (failureCallback != null) {
                            failureCallback.invoke();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from opening the URI, ends in the failure toast
                    // and failureCallback.
                    XLog.reportException(e);
                    ToastUtils.showOnUiThread("文件上传失败, 请稍后再试");
                    if (failureCallback != null) {
                        failureCallback.invoke();
                    }
                }
            }
        }.start();
    }

    /**
     * Registers a one-off handler under the key "selectFileForAndroid" in MainActivity's
     * pendingJsTasks, then opens the file picker. The handler forwards the picked URI string and
     * file suffix to JS.
     */
    @ReactMethod
    public void selectFileForAndroid(Callback resultCallback) {
        Activity nativeActivity = getCurrentActivity();
        if (ActivityUtils.isInvalid(nativeActivity)
                || !(nativeActivity instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) nativeActivity;
        activity.pendingJsTasks.put("selectFileForAndroid"
                , new Callback2<Map<String, String>, Void>() {
                    @Override
                    public Void callback(Map<String, String> param) {
                        // Both values are read by key from the map the activity supplies. A
                        // missing key is passed to JS as null.
                        String uriStr = param.get("uriStr");
                        String fileSuffix = param.get("fileSuffix");
                        resultCallback.invoke(uriStr, fileSuffix);
                        return null;
                    }
                });
        // The handler is stored before the picker opens, so it is already there when the activity
        // delivers the result.
        activity.openFilePicker();
    }

    @ReactMethod
    public void getOpeninstallParam(Callback resultCallback) {
        WritableMap map = ReactBridgeUtils.createMap();
        Long teamId = PromotionStore.getTeamId();
        String channel = PromotionStore.getDistributionChannel();
        // Missing promotion values are sent as empty strings. With no team id and channel "c1", JS
        // gets {teamId: "", channel: "c1"}.
        map.putString("teamId", teamId == null
                ? "" : teamId.toString());
        map.putString("channel", channel == null
                ? "" : channel);
        resultCallback.invoke(map);
    }

    /**
     * Only logs the event. No native state changes.
     */
    @ReactMethod
    public void onCloseGuidePage() {
        XLog.logVerbose(TAG, "onCloseGuidePage()");
    }

    @ReactMethod
    public void lookAtThePicture(String url) {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        // Opens the simple picture viewer for one URL, passing true as its third argument.
        PictureBrowseSimpleActivity.start(activity, url, true);
    }

    @ReactMethod
    public void downloadImage(String url, Callback resultCallback) {
        Activity activity = getCurrentActivity();
        if (ActivityUtils.isInvalid(activity)) {
            // Unlike the other activity checks, this one answers JS with false instead of staying
            // silent.
            resultCallback.invoke(false);
            return;
        }
        DownloadHelper.download(activity, url, new Callback2<Map<String, Object>, Void>() {
            @Override
            public Void callback(Map<String, Object> stringObjectMap) {
                // A missing or non-boolean "success" entry counts as false. "msg" is cast to
                // String and passed through, so it can be null.
                boolean success = BooleanUtil.toBooleanOrDefault(stringObjectMap.get("success")
                        , false);
                String msg = (String) stringObjectMap.get("msg");
                resultCallback.invoke(success, msg);
                return null;
            }
        });
    }

    @ReactMethod
    public void cleanWebViewCache(Callback resultCallback) {
        Activity activity = getCurrentActivity();
        // With no activity, nothing is cleared and the callback is not called.
        if (activity == null) {
            return;
        }

        // The callback is invoked with no arguments after clearing, as a completion signal only.
        CacheUtils.clearWebViewCache(activity);
        resultCallback.invoke();
    }

    /**
     * Dynamic accepts whatever value JS sends, and it is stored as a string through
     * dynamicToString.
     */
    @ReactMethod
    public void saveAccessToken(Dynamic accessToken) {
        UserStore.setAccessToken(ReactBridgeUtils.dynamicToString(accessToken));
    }

    /**
     * The user id is stored as a string in the same way as the access token.
     */
    @ReactMethod
    public void saveUserId(Dynamic uid) {
        UserStore.setUserId(ReactBridgeUtils.dynamicToString(uid));
    }

    @ReactMethod
    public void setStatusBarTextMode(boolean isTextDark) {
        // Uses the application's top activity instead of the React current activity. The status
        // bar change is posted to the UI thread.
        Activity activity = MyApplication.getTopActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtil.setStatusBarTextMode(activity, isTextDark);
                }
            });
        } else {
            XLog.warn(TAG, "activity == null");
        }
    }

    /**
     * Once the user accepts the protocol, this turns on analytics, push (if the stored preference
     * allows it), third-party SDKs and crash reporting, all on the UI thread. The callback runs
     * last, after all of them.
     */
    @ReactMethod
    public void userAgreedProtocol(Callback callback) {
        Activity nativeActivity = getCurrentActivity();
        if (ActivityUtils.isActive(nativeActivity)
                && nativeActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) nativeActivity;
            // The flag is set on the JS thread before the UI-thread work, so it is already true
            // when the SDKs start.
            activity.umengEnabled = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Context app = activity.getApplicationContext();

                    g_2.b(true);
                    // Push starts only if the stored preference allows it. jpushInit then saves
                    // true again and registers.
                    if (ParamsStore.isJpushEnabled()) {
                        jpushInit();
                    }
                    ThirdPartySdkConfigurator.init(app, AppUpgrader.getChannel());

                    {
                        // 40000 ms, so a return within 40 seconds of pausing continues the same
                        // analytics session.
                        long timeMsec = 40000L;
                        MobclickAgent.setSessionContinueMillis(timeMsec); // 设置进入暂停后重新计算时间间隔
                        // When the activity is not resumed, onResume is paired at once with
                        // onPause, so the session is recorded without being left open.
                        if (activity.resumed) {
                            MobclickAgent.onResume(activity);
                        } else {
                            MobclickAgent.onResume(activity);
                            MobclickAgent.onPause(activity);
                        }
                    }

                    {
                        // 线上环境初始化
                        String appId = "YOUR_BUGLY_APP_ID";
                        // Crash reporting starts in non-debug mode.
                        boolean debug = false;
                        CrashReport.initCrashReport(app, appId, debug);
                    }

                    // Two fixed user-data tags go with crash reports: netEnv=release and
                    // debuggable=false.
                    String netEnv = "release";
                    String key = "netEnv";
                    CrashReport.putUserData(app, key, netEnv);
                    String debuggable = "false";
                    key = "debuggable";
                    CrashReport.putUserData(app, key, debuggable);

                    // JS is told only after every SDK call above has returned. If the activity is
                    // not a live MainActivity, the callback is never invoked.
                    callback.invoke();
                }
            });
        }
    }

}
