/*
 * Hosts the React Native root view named "rn" and bridges Android-side features to it:
 * permissions, camera, image pick, crop and compress, file picking, WebView file choosers,
 * payment, scanning, third-party login and push-notification taps. Most flows share one shape: a
 * public method stores a Callback or pending task in a field, starts a permission request or
 * activity, and onRequestPermissionsResult or onActivityResult later dispatches on the request
 * code and consumes that field. Intent events that arrive before the React context is ready go
 * into a queue. The queue is drained once the root component reports it has mounted. A wifi
 * receiver armed in onStart triggers at most one hot-update check per day.
 */
package com.lantelor.xiaozaokjmain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.hzqszx.ddyk.R;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.lantelor.xiaozaokjmain.filechooser.FileChooserCallback;
import com.lantelor.xiaozaokjmain.systemui.helper.permission.PermissionUtils;
import com.lantelor.xiaozaokjmain.systemui.CutoutUtil;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.download.AppUpgrader;
import com.lantelor.xiaozaokjmain.download.HotUpdateManager;
import com.lantelor.xiaozaokjmain.download.ParamsStore;
import com.lantelor.xiaozaokjmain.framework.jpush.bean.PushMessageBean;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.map2.MapViewGroup;
import com.lantelor.xiaozaokjmain.main.mine.ScanActivity;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.module.pay.alipay.PayHelper;
import com.lantelor.xiaozaokjmain.payment.PayResultFetcher;
import com.lantelor.xiaozaokjmain.rn.ShareModule;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.lantelor.xiaozaokjmain.share.ShareHelper;
import com.lantelor.xiaozaokjmain.thirdpartylogin.ThirdPartyLoginActivity;
import com.lantelor.xiaozaokjmain.util.Callback2;
import com.lantelor.xiaozaokjmain.util.HexUtil;
import com.lantelor.xiaozaokjmain.util.TimeUtil;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.reactbridge.ReactBridgeUtils;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.util2.OrientationHelper;
import com.lantelor.xiaozaokjmain.util2.ToastUtils;
import com.lantelor.xiaozaokjmain.widget.broadcast.receiver.NotificationBroadcastAndSend;
import com.yalantis.ucrop.UCrop;

import org.devio.rn.splashscreen.SplashScreen;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import javax.annotation.Nullable;

public class MainActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler,
        FileChooserCallback, PermissionAwareActivity {

    private static final String TAG = "ma";
    /**
     * onActivityResult and onRequestPermissionsResult both switch on these codes. They must stay
     * distinct from each other, from UCrop.REQUEST_CROP and from IntentIntegrator.REQUEST_CODE.
     */
    public static final int REQUEST_INSTALL_APK = 2000;
    private static final int REQUEST_TAKE_PHOTO = 2020;
    private static final int REQUEST_PICK_IMAGE_FOR_CROP = 2030;
    private static final int REQUEST_PICK_IMAGE = 2031;
    public static final int REQUEST_PAY = 2040;
    private static final int REQUEST_THIRD_PARTY_LOGIN = 2050;
    public static final int REQUEST_PERMISSION_SCAN = 3000;
    public static final int REQUEST_PERMISSION_PICK_IMAGE_FOR_CROP = 3010;
    public static final int REQUEST_PERMISSION_PICK_IMAGE = 3011;
    public static final int REQUEST_PERMISSION_CAMERA = 3020;
    public static final int REQUEST_PERMISSION_PAY = 3030;
    public static final int REQUEST_PERMISSION_SHARE = 3040;
    public static final int REQUEST_PERMISSION_MAP = 3050;
    public static final int REQUEST_PERMISSION_LOCATION = 3060;
    public static final int REQUEST_IMAGE_CHOOSER = 3070;
    public static final int REQUEST_PICK_FILE = 3080;
    public static final int REQUEST_PERMISSION_PICK_FILE = 3090;

    /**
     * Always this instance, set first in onCreate; the many calls taking an Activity or Context
     * use it.
     */
    private MainActivity activity;
    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;
    /**
     * Set by waitForReactContext once the instance manager has a context.
     */
    private ReactContext reactContext;
    private ViewGroup rootView;

    /**
     * Process-wide handle to the latest React context, set in waitForReactContext and cleared in
     * onDestroy. It stays null until a context has been found.
     */
    public static ReactContext currentReactContext;

    /**
     * Callbacks such as scanCallback, payCallback and compressCallback are set before a flow
     * starts. They are invoked and nulled when its result arrives, so each fires at most once per
     * flow.
     */
    public Callback scanCallback;
    public Callback payCallback;
    public Callback loginSuccessCallback;
    public Callback loginErrorCallback;
    public Callback compressCallback;
    /**
     * Written by the compress listener before compressCallback runs, so the callback can read the
     * result here; pendingUri holds the source Uri of the same compression.
     */
    public File compressedFile;
    public Uri pendingUri;
    /**
     * FIFO of work to run once the React root has mounted. It is created lazily by getPendingTasks
     * and set back to null after runPendingReactTasks drains it.
     */
    private LinkedList<Callback2<Void, Void>> pendingTasks;
    /**
     * Becomes true when a React context is found or when the 30-second timeout posted in onCreate
     * fires. handleIntent emits directly only while it is true and queues otherwise.
     */
    private boolean reactReady;
    private Runnable initTimeoutRunnable;
    private Handler handler;
    private BroadcastReceiver wifiReceiver;
    /**
     * True while today's first wifi connection is still awaited. It is set in onStart when the
     * stored date key is not today's, and cleared in handleWifiConnected.
     */
    private boolean wifiPendingConnect;
    /**
     * The delayed connected handler, kept so that a disconnect, a new registration or onStop can
     * cancel it before it fires.
     */
    private Runnable wifiConnectRunnable;
    /**
     * Listener given by the PermissionAwareActivity request. It is consulted from
     * pendingResumeCallback on the next onResume and kept until it returns true.
     */
    private PermissionListener permissionListener;
    @Nullable
    private Callback pendingResumeCallback;
    /**
     * Path of the file the camera app was told to write. It is saved and restored through the
     * instance state so that REQUEST_TAKE_PHOTO still finds it if the activity was recreated.
     */
    private String cameraFilePath;
    /**
     * Last connection state seen by the wifi receiver, used to ignore repeated reports of the same
     * state.
     */
    private boolean networkConnected = false;
    /**
     * Pending JS requests keyed by name, such as "selectFileForAndroid". Each one is removed
     * before it is invoked, so it runs once.
     */
    public Map<String, Callback2<?, ?>> pendingJsTasks = new Hashtable<>();
    public boolean resumed = false;
    public boolean umengEnabled = false;

    // region Static
    public static void start(Context context) {
        // Same as startWithParams with no extras, so handleIntent finds no "type" and only checks
        // push data.
        startWithParams(context, null);
    }

    /**
     * Wraps params under "params" with type "transfer". handleIntent maps that type to the
     * "fromH5ToApp" event and passes the inner Bundle as its payload.
     */
    public static void startWithTransfer(Context context, Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "transfer");
        bundle.putBundle("params", params);
        startWithParams(context, bundle);
    }

    public static void startWithParams(Context context, Bundle params) {

        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance and delivers the intent to
        // onNewIntent instead of creating a second one. NEW_TASK lets a non-Activity context start
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (params != null) {
            intent.putExtras(params);
        }
        context.startActivity(intent);
    }
    // endregion

    // region Event Handler
    private void onDailyFirstStart() {
        XLog.logVerbose(TAG, "onMainActivityDailyFirstOnStart()");
    }

    private void handleWifiConnected() {
        XLog.logVerbose(TAG, "onWifiConnected");
        // The flag makes this run at most once per arming: later connections on the same day do
        // nothing until onStart arms it again on a new date.
        if (wifiPendingConnect) {
            wifiPendingConnect = false;
            // Storing today's key here means onStart will not arm the check again until the date
            // changes.
            ParamsStore.setFirstWifiConnectedDate(TimeUtil.formatDateYyyyMmDd(System.currentTimeMillis()));

            handleTodayFirstWifi();
        }
    }

    private void handleWifiDisconnected() {
        XLog.logVerbose(TAG, "onWifiDisconnected");
    }
    // endregion

    private void openImageChooser() {
        // Shared by openFileChooser and showFileChooser. The result comes back as
        // REQUEST_IMAGE_CHOOSER and is routed to handleFileChooserResult.
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.addCategory(Intent.CATEGORY_OPENABLE);
        target.setType("image/*");

        Intent intent = Intent.createChooser(target, "Image Chooser");
        activity.startActivityForResult(intent, REQUEST_IMAGE_CHOOSER);
    }

    private void registerWifiReceiver() {
        // With nothing pending, no receiver is registered, so a day already handled costs nothing.
        // Any receiver still registered is left to onStop to remove.
        if (!wifiPendingConnect) {
            return;
        }
        // onStart can run many times, so any earlier receiver and pending runnable are dropped
        // first. Otherwise the same receiver would be registered twice. The new receiver starts
        // from disconnected, so the sticky report of a network still connected counts.
        unregisterWifiReceiver();
        networkConnected = false;

        IntentFilter intentFilter = new IntentFilter();
        // NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // wifi state at once, as well as later changes.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // Maps the action string to an index and then switches on that index. Only
                // NETWORK_STATE_CHANGED_ACTION reaches the handling branch.
                int index = -1;
                switch (action) {
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        index = 0;
                        break;
                }
                switch (index) {
                    case 0:
                        XLog.logVerbose(TAG, "NETWORK_STATE_CHANGED_ACTION");
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (networkInfo != null) {
                            boolean isConnected = networkInfo.isConnected();

                            // Only real transitions pass this check. networkConnected starts
                            // false at each registration, so the first report of a connected
                            // network always counts.
                            if (networkConnected != isConnected) {
                                networkConnected = isConnected;
                            } else {
                                return;
                            }

                            // Any earlier delayed handler is cancelled first, so that a connect
                            // followed by a disconnect within a second never reaches
                            // handleWifiConnected.
                            if (wifiConnectRunnable != null) {
                                handler.removeCallbacks(wifiConnectRunnable);
                                wifiConnectRunnable = null;
                            }

                            // A connection must last one second before it counts. Example:
                            // connected at t=0 posts the runnable; disconnected at t=0.5 removes
                            // it; connected at t=2 posts it again, and it fires at t=3.
                            if (isConnected) {
                                wifiConnectRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        wifiConnectRunnable = null;
                                        handleWifiConnected();
                                    }

                                };
                                handler.postDelayed(wifiConnectRunnable, 1000L);
                            } else {
                                handleWifiDisconnected();
                            }
                        }
                        break;
                }
            }

        };
        // Registered on this activity's context; unregisterWifiReceiver in onStop releases it.
        registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Safe to call with nothing registered. It clears both fields so that registerWifiReceiver can
     * start fresh.
     */
    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if (wifiConnectRunnable != null) {
            handler.removeCallbacks(wifiConnectRunnable);
            wifiConnectRunnable = null;
        }
    }

    // Pin the font scale to 1.0 so the system font size setting does not affect the layout
    @Override
    protected void attachBaseContext(Context newBase) {
        Resources res = newBase.getResources();
        Configuration config = res.getConfiguration();
        // Before API 17 the configuration is changed in place on the existing Resources; from API
        // 17 a new context is built from the edited configuration instead.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newBase = newBase.createConfigurationContext(config);
            } else {
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS does not handle a back press. Moving the task to the
        // background keeps this activity and its React state alive instead of finishing it.
        moveTaskToBack(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XLog.logVerbose(TAG, "onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to ShareHelper first, whatever its code, before the switch
        // below.
        ShareHelper.onActivityResult(activity, requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_INSTALL_APK:
                // Runs installApk with a null argument whatever resultCode is; a false return
                // shows a failure toast.
                if (!AppUpgrader.installApk(activity, null)) {
                    Toast.makeText(activity, "安装失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // Relies on cameraFilePath set by openCamera or restored in onCreate. The photo is
                // cropped first, and the crop result then leads to compressImage.
                File file = new File(cameraFilePath);
                startCrop(Uri.fromFile(file));
                break;
            case REQUEST_PICK_IMAGE_FOR_CROP:
            case REQUEST_PICK_IMAGE:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // The two pick codes share this handling; only the code decides whether the picked
                // image is cropped or compressed directly.
                boolean isForCrop = requestCode == REQUEST_PICK_IMAGE_FOR_CROP;

                if (data == null) {
                    Toast.makeText(activity, "图片获取失败#1", Toast.LENGTH_SHORT).show();
                    return;
                }

                Uri fileUri = data.getData();
                if (fileUri == null) {
                    Toast.makeText(activity, "图片获取失败#2", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isForCrop) {
                    startCrop(fileUri);
                } else {
                    compressImage(fileUri);
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The cropped PNG written by startCrop is compressed next; compressCallback is
                    // notified when that finishes.
                    Uri resultUri = UCrop.getOutput(data);
                    compressImage(resultUri);

                } else if (resultCode == UCrop.RESULT_ERROR) {
                    Toast.makeText(activity, "图片裁剪失败", Toast.LENGTH_SHORT).show();

                    if (data != null) {
                        Throwable cropError = UCrop.getError(data);
                        if (cropError != null) {
                            XLog.reportException(cropError);
                        }
                    }
                }
                break;
            case REQUEST_THIRD_PARTY_LOGIN:
                // The login result codes handled there are 2 and 3, which differ from RESULT_OK
                // (-1). So after a login result the payment branch below acts only if the login
                // activity returned RESULT_OK with data.
                handleThirdPartyLoginResult(resultCode, data);
                // no break: the payment result check below runs as well
            case REQUEST_PAY:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String orderNo = data.getStringExtra("orderNo");
                        // Looks up the payment result by the returned order number and reports it
                        // through payCallback.
                        PayResultFetcher.fetchPayResult(activity, orderNo, payCallback);
                    }
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra("qrCodeContent");


                    if (scanCallback != null) {
                        scanCallback.invoke(code);
                    }
                }

                // Cleared on every scan result, cancelled or not, so that a stale callback is
                // never reused.
                scanCallback = null;
                break;
            case REQUEST_IMAGE_CHOOSER:
                handleFileChooserResult(requestCode, resultCode, data);
                break;
            case REQUEST_PICK_FILE:
                if (resultCode != RESULT_OK) {
                    return;
                }

                if (data == null) {
                    Toast.makeText(activity, "文件获取失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                Uri pickedFileUri = data.getData();
                if (pickedFileUri == null) {
                    Toast.makeText(activity, "文件获取失败#2", Toast.LENGTH_SHORT).show();
                    return;
                }

                String fileUriStr = pickedFileUri.toString();
                // Content resolvers report a MIME type, not a name. The extension is derived from
                // that type, and an empty string is sent when the type has no known extension.
                String mimeType = activity.getContentResolver().getType(pickedFileUri);

                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                String fileSuffix = ValueUtils.toStringOrDefault(mtm.getExtensionFromMimeType(mimeType), "");

                // Delivers uriStr and fileSuffix to the JS request stored under
                // "selectFileForAndroid"; with no pending request the picked file is dropped.
                Callback2 pendingTask = pendingJsTasks.get("selectFileForAndroid");
                if (pendingTask != null) {
                    pendingJsTasks.remove("selectFileForAndroid");

                    Map<String, Object> callbackParams = new HashMap<>();
                    callbackParams.put("uriStr", fileUriStr);
                    callbackParams.put("fileSuffix", fileSuffix);

                    pendingTask.callback(callbackParams);
                }
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        boolean hasCutout = MyApplication.hasCutout(activity);
        // From API 28 on, or on devices without a cutout, the app goes full screen and draws into
        // the cutout area. Older devices with a cutout keep the status bar visible and hide only
        // the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || !hasCutout) {
            StatusBarUtil.hideSystemBars(activity.getWindow().getDecorView());
            CutoutUtil.setLayoutInDisplayCutout(activity.getWindow(), true);
        } else {
            StatusBarUtil.showStatusBarHideNavBar(activity.getWindow().getDecorView());
        }
    }

    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null) {
            // Back presses go to React Native first; see invokeDefaultOnBackPressed for the
            // unhandled case.
            reactInstanceManager.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebroadcasts the new configuration under the action "onConfigurationChanged" for any
        // receiver registered for it.
        sendBroadcast(new Intent("onConfigurationChanged").putExtra("newConfig", newConfig));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.activity = this;

        // Shown before super.onCreate so the splash covers the whole React startup.
        SplashScreen.show(this, true);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera output path saved in onSaveInstanceState for a photo request
            // still in flight.
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
        }
        setContentView(R.layout.activity_main);

        rootView = findViewById(R.id.layoutRn);

        long startTime = System.currentTimeMillis();

        ReactApplication reactApp = (ReactApplication) activity.getApplication();

        reactInstanceManager = reactApp.getReactNativeHost().getReactInstanceManager();
        // Stage 1 only marks React ready and records the context; queued intent tasks wait for
        // stage 2 from onRnRootDidMount.
        waitForReactContext(1, 1);

        XLog.logVerbose(TAG, "during = " + (System.currentTimeMillis() - startTime));
        // initReactView also handles the launch intent, so any events it queues wait for React
        // readiness.
        initReactView();

        ShareModule.initSocialSDK(this);

        // Created here on the main thread; the wifi runnables and the init timeout are posted to
        // it.
        handler = new Handler();

        // If no context is found within 30 seconds, React is treated as ready anyway, so later
        // intents emit directly instead of piling up in the queue. Tasks already queued still wait
        // for runPendingReactTasks.
        initTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!reactReady) {
                    reactReady = true;
                    initTimeoutRunnable = null;
                }
            }
        };
        handler.postDelayed(initTimeoutRunnable, 30000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timeout is removed before handler is set to null, since its removal needs the
        // handler.
        if (initTimeoutRunnable != null) {
            handler.removeCallbacks(initTimeoutRunnable);
            initTimeoutRunnable = null;
        }
        handler = null;

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
        // Cleared before the root view unmounts so that no other code picks up the context of a
        // destroyed host.
        currentReactContext = null;
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }

        ActivityUtils.CleanupHelper.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        XLog.logVerbose(TAG, "onNewIntent(" + intent + ")");
        // Singletop launches from startWithParams arrive here. The new intent goes through the
        // same routing as the launch intent.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }

        // resumed is set to false here and true at the end of onResume.
        resumed = false;

        if (umengEnabled) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_SCAN: {
                // On grant the scan starts; its result returns under
                // IntentIntegrator.REQUEST_CODE. On denial scanCallback is dropped, so it never
                // fires.
                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    ScanActivity.startScan(activity);
                } else {
                    this.scanCallback = null;
                    Toast.makeText(activity, "无照相权限, 无法使用扫一扫功能", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_PERMISSION_CAMERA: {
                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    openCamera();
                } else {
                    Toast.makeText(activity, "无照相权限, 无法拍照", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_PERMISSION_PICK_IMAGE_FOR_CROP:
            case REQUEST_PERMISSION_PICK_IMAGE: {
                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    // Reuses the request code to tell which pick flow was asked for: the crop code
                    // opens the picker for cropping.
                    startPickImage(requestCode == REQUEST_PERMISSION_PICK_IMAGE_FOR_CROP);
                } else {
                    Toast.makeText(activity, "权限不足无法选择照片", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // The share permission result needs no follow-up here.
            case REQUEST_PERMISSION_SHARE:
                break;
            default: {
                // Requests made through requestPermissions land here. The listener is called from
                // onResume, after onHostResume has run, and is kept unless it reports the result
                // handled.
                pendingResumeCallback = new Callback() {

                    @Override
                    public void invoke(Object... args) {
                        if (permissionListener != null &&
                                permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                            permissionListener = null;
                        }
                    }

                };
                break;
            }
            case REQUEST_PERMISSION_PAY: {
                // A non-null text means some permission was refused and is shown instead of
                // paying. Either way payCallback is cleared afterwards.
                String errorTips = PayHelper.getPermissionError(permissions, grantResults);
                if (errorTips != null) {
                    Toast.makeText(activity, errorTips, Toast.LENGTH_LONG).show();
                } else {
                    if (payCallback != null) {
                        PayHelper.payWithServerOrder(activity, payCallback);
                    }
                }
                payCallback = null;
                break;
            }
            case REQUEST_PERMISSION_MAP: {

                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    // On denial only a toast is shown and no route is drawn.
                    MapViewGroup.showRouteFromCurrentLocation(activity, false);
                } else {
                    ToastUtils.showLong("无法显示路线，请授予定位权限或者下载高德地图");
                }

                break;
            }
            case REQUEST_PERMISSION_PICK_FILE: {
                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    // Opens the picker again now that the permission check inside openFilePicker
                    // will pass.
                    openFilePicker();
                } else {
                    Toast.makeText(activity, "权限不足无法选择文件", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case REQUEST_PERMISSION_LOCATION: {
                if (PermissionUtils.parsePermissionResult(permissions, grantResults).isAllGranted()) {
                    // On denial the location check is answered with false and an error message, so
                    // JS does not wait for a result.
                    XZCommonManager.getCurrentLocationForSignIn(activity, false);
                } else {
                    XZCommonManager.callbackForCheckLocationValid(false, "缺少定位权限, 定位失败");
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (reactInstanceManager != null) {
            // Passing this as the back handler routes unhandled back presses to
            // invokeDefaultOnBackPressed.
            reactInstanceManager.onHostResume(this, this);
        }

        // Runs a permission result deferred by onRequestPermissionsResult, then clears it so it
        // runs only once.
        if (pendingResumeCallback != null) {
            pendingResumeCallback.invoke();
            pendingResumeCallback = null;
        }

        resumed = true;

        if (umengEnabled) {
            MobclickAgent.onResume(this);
        }

        NotificationBroadcastAndSend.stopPlayService(activity);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The camera path is added after super so that it rides along in the same state Bundle.
        super.onSaveInstanceState(outState);
        outState.putString("cameraFilePath", cameraFilePath);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String lastStartDateKey = ParamsStore.getMainActivityStartDate();
        String currentStartDateKey = TimeUtil.formatDateYyyyMmDd(System.currentTimeMillis());
        // Example: a key saved on an earlier day differs from today's, so it is replaced and
        // onDailyFirstStart runs. A second onStart on the same day finds them equal and skips it.
        if (!ValueUtils.isEqual(currentStartDateKey, lastStartDateKey)) {
            ParamsStore.setMainActivityStartDate(currentStartDateKey);

            onDailyFirstStart();
        }

        String lastUpgradeDateKey = ParamsStore.getFirstWifiConnectedDate();
        // Compares the stored key from ParamsStore.getFirstWifiConnectedDate() with today's key. A
        // mismatch arms the wifi check that leads to HotUpdateManager.checkForUpdate.
        if (!ValueUtils.isEqual(currentStartDateKey, lastUpgradeDateKey)) {
            wifiPendingConnect = true;
        }
        // Called on every start; it returns at once unless a wifi check is pending.
        registerWifiReceiver();
    }

    @Override
    protected void onStop() {
        // The receiver and its pending runnable are released before super.onStop, so a stopped
        // activity never starts the update check.
        unregisterWifiReceiver();

        super.onStop();
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is kept; a second request before the first result replaces it.
        permissionListener = listener;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        OrientationHelper.apply(requestedOrientation);

        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Runs queued tasks in the order they were offered, then drops the list, so later calls to
     * getPendingTasks start a new one.
     */
    private void runPendingReactTasks() {
        XLog.logVerbose(TAG, "executeWaitReactContextInitQueue()");

        if (pendingTasks != null) {
            Callback2<Void, Void> task;
            while ((task = pendingTasks.poll()) != null) {
                task.callback(null);
            }
            pendingTasks = null;
        }
    }

    private void initReactView() {
        // Starts the JS app "rn" with initial prop viewName "Home" and mounts it into the layout
        // container.
        reactRootView = new ReactRootView(this);
        Bundle params = new Bundle();
        params.putString("viewName", "Home");
        reactRootView.startReactApplication(reactInstanceManager, "rn", params);

        rootView.addView(reactRootView);

        Intent intent = getIntent();
        // Handles the launch intent after the root view exists. Events it creates are usually
        // queued, since React is seldom ready this early.
        handleIntent(intent);
    }

    public void handleTodayFirstWifi() {
        XLog.logVerbose(TAG, "onTodayFirstWifiConnected()");

        // Reached from handleWifiConnected, at most once per armed day.
        HotUpdateManager.checkForUpdate(activity);
    }

    public void onRnRootDidMount() {
        XLog.logVerbose(TAG, "onRnRootComponentDidMount()");
        // Stage 2 drains the pending task queue as soon as a context is available, polling every
        // second until it is.
        waitForReactContext(1, 2);
    }


    public void openFilePicker() {
        // A true return means a permission request was started. The picker then opens only from
        // the grant branch of onRequestPermissionsResult, which calls this method again.
        if (PermissionUtils.requestPermissions(activity, REQUEST_PERMISSION_PICK_FILE, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        })) {
            return;
        }

        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted; onActivityResult derives the suffix from the type the
        // resolver reports.
        target.setType("*/*");

        Intent intent = Intent.createChooser(target, "选择文件");
        activity.startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    private void startCrop(Uri sourceUri) {
        // Each crop writes a new PNG under the external cache "crop" folder, named by the current
        // time in milliseconds, so earlier results are not overwritten.
        File file = new File(activity.getExternalCacheDir(), "crop/" + System.currentTimeMillis() + ".png");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Uri destinationUri = Uri.fromFile(file);
        UCrop crop = UCrop.of(sourceUri, destinationUri);
        // A fixed 1:1 ratio with free-style cropping off, so the output is always square.
        crop.withAspectRatio(1, 1);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        options.setToolbarColor(0xFFFFFFFF);
        options.setStatusBarColor(0xFFFFFFFF);
        options.setActiveWidgetColor(0xFFFF811E);
        options.setToolbarWidgetColor(0xFF333333);
        // uCrop 2.2.0 has no setRootViewBackgroundColor; its crop background is already black.
        crop.withOptions(options);
        // The result returns to onActivityResult under UCrop.REQUEST_CROP.
        crop.start(activity);
    }

    private void compressImage(Uri sourceUri) {
        File cacheDir = new File(activity.getExternalCacheDir(), "compress/");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String sourceFileName = sourceUri.getLastPathSegment();

        if (sourceFileName != null
                && !sourceFileName.startsWith("/")) {
            sourceFileName = sourceUri.getPath();
        }

        // A Uri with no usable path ends here with a toast, and compressCallback is not called.
        if (ValueUtils.isEmpty(sourceFileName)) {
            ToastUtils.showShort("上传失败, 请稍后再试");
            return;
        }

        // Recorded before compression starts so that the callback can link the result to its
        // source.
        pendingUri = sourceUri;
        // compress into cacheDir, skipping PNG files
        Luban.with(activity)
                .load(sourceFileName)
                .ignoreBy(100)
                .setTargetDir(cacheDir.getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false skips compression, so PNG paths and empty paths are
                        // passed through unchanged.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".png");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The result is stored before the callback, which reads compressedFile;
                        // the callback is cleared so that it fires once.
                        compressedFile = file;
                        if (compressCallback != null) {
                            compressCallback.invoke();
                            compressCallback = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a toast is shown; compressCallback stays set and is not invoked.
                        ToastUtils.showShort("上传失败, 请稍后再试");
                    }
                }).launch();
    }

    public void startPickImage(boolean forCrop) {
        // ACTION_PICK on the external media collection lists gallery images only. The request code
        // carries the crop choice into onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, forCrop ? REQUEST_PICK_IMAGE_FOR_CROP : REQUEST_PICK_IMAGE);
    }

    public void openCamera() {
        // Without mounted external storage nothing starts, since the output file lives in the
        // external cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri photoUri;

            File photoFile = new File(activity.getExternalCacheDir(), "camera/" + System.currentTimeMillis() + ".jpg");
            if (photoFile.getParentFile() != null) {
                File file = photoFile.getParentFile();
                if (!file.exists()) {
                    boolean mkdirs = file.mkdirs();
                    if (!mkdirs) {
                        // If the folder cannot be created, the camera is not started and
                        // cameraFilePath keeps its old value.
                        XLog.error(TAG, "创建拍照缓存目录失败");
                        Toast.makeText(activity, "创建拍照缓存目录失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // Set before the camera starts so that it can be saved in onSaveInstanceState if the
            // activity is destroyed meanwhile.
            cameraFilePath = photoFile.getPath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(
                        activity,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
            } else {
                photoUri = Uri.fromFile(photoFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    public void thirdPartyLogin(String platformName, Callback successCallback, Callback errorCallback) {
        ThirdPartyLoginActivity.LoginPlatform platform;

        // Maps the name to an index first, then the index to a platform. Any name other than "qq",
        // "wechat" or "sina" fails at once through errorCallback, and no callback is stored.
        int index = -1;
        switch (platformName) {
            case "qq":
                index = 0;
                break;
            case "wechat":
                index = 1;
                break;
            case "sina":
                index = 2;
                break;
        }
        switch (index) {
            case 0:
                platform = ThirdPartyLoginActivity.LoginPlatform.QQ;
                break;
            case 1:
                platform = ThirdPartyLoginActivity.LoginPlatform.WECHAT;
                break;
            case 2:
                platform = ThirdPartyLoginActivity.LoginPlatform.SINA;
                break;
            default:
                errorCallback.invoke("登录失败, 不支持的第三方登录类型");
                return;
        }
        // Stored for handleThirdPartyLoginResult, which clears both after a result.
        loginSuccessCallback = successCallback;
        loginErrorCallback = errorCallback;
        ThirdPartyLoginActivity.launch(activity, platform, REQUEST_THIRD_PARTY_LOGIN);
    }

    private void handleIntent(Intent intent) {
        XLog.logVerbose(TAG, "handlerIntent()");

        if (intent == null) {
            return;
        }

        // The intent is checked for two independent things: a "type" transfer event to emit to JS,
        // and push notification data to report and forward.
        Bundle extras = intent.getExtras();
        Uri data = intent.getData();

        String eventName = null;

        Object typeObj = extras != null ? extras.get("type") : null;
        if (typeObj instanceof String) {
            int index = -1;
            String type = (String) typeObj;
            switch (type) {
                case "transfer":
                    index = 0;
                    break;
            }
            switch (index) {
                case 0:
                    eventName = "fromH5ToApp";
                    break;
            }

            Object paramsObj = extras.get("params");
            // Only a known type with a Bundle under "params" produces an event; other types are
            // ignored.
            if (eventName != null && paramsObj instanceof Bundle) {

                final Bundle bundle = (Bundle) paramsObj;
                if (reactReady) {
                    ReactBridgeUtils.emitEventToMain(eventName, ReactBridgeUtils.bundleToMap(bundle));
                } else {
                    final String pendingEvent = eventName;
                    // Deferred until runPendingReactTasks. The event name is copied into a final
                    // local so that the task can capture it.
                    getPendingTasks().offer(new Callback2<Void, Void>() {

                        @Override
                        public Void callback(Void _void) {
                            ReactBridgeUtils.emitEventToMain(pendingEvent, ReactBridgeUtils.bundleToMap(bundle));
                            return null;
                        }

                    });
                }
            }
        }

        // Push data comes from the "JMessageExtra" extra first, and from the intent's data Uri
        // string when that extra is empty.
        String notificationJson = extras != null && extras.containsKey("JMessageExtra") ? ValueUtils.toStringOrNull(extras.get("JMessageExtra")) : null;
        if (ValueUtils.isEmpty(notificationJson) && data != null) {
            notificationJson = data.toString();
        }

        String messageId = null;
        Byte romType = null;
        Map<String, Object> n_extras = null;
        if (ValueUtils.isNotEmpty(notificationJson)) {
            // Parsed as a PushMessageBean. n_extras may arrive as a Map or as a JSON string, and
            // both become a Map.
            PushMessageBean pushMessageBean = JsonUtils.fromJson(notificationJson, PushMessageBean.class);
            if (pushMessageBean != null) {
                messageId = pushMessageBean.getMsg_id();
                romType = pushMessageBean.getRom_type();
                Object extrasObj = pushMessageBean.getN_extras();
                if (extrasObj instanceof Map) {
                    n_extras = (Map<String, Object>) extrasObj;
                } else if (extrasObj instanceof String) {
                    n_extras = JsonUtils.toMap(extrasObj);
                }
            }
        } else {
            // With no JSON payload, the intent may instead carry a MiPushMessage under
            // "key_message", whose content holds the message id, rom type and m_content.n_extras.
            Object messageObj = extras != null ? extras.get("key_message") : null;
            if (messageObj instanceof MiPushMessage) {
                MiPushMessage miPushMessage = (MiPushMessage) messageObj;
                String jsonStr = miPushMessage.getContent();
                if (jsonStr != null) {
                    Map<String, Object> miPushObj = JsonUtils.parseMap(jsonStr);
                    if (miPushObj != null) {
                        messageId = ValueUtils.toStringOrNull(miPushObj.get("_jmsgid_"));
                        romType = HexUtil.toByte(miPushObj.get("rom_type"));
                        Object mContentObj = miPushObj.get("m_content");
                        if (mContentObj instanceof Map) {
                            Object n_extrasObj = ((Map) mContentObj).get("n_extras");
                            if (n_extrasObj instanceof Map) {
                                n_extras = (Map<String, Object>) n_extrasObj;
                            }
                        }
                    }
                }
            }
        }
        // The open is reported only when both a message id and a rom type were found.
        if (ValueUtils.isNotEmpty(messageId) && romType != null) {
            JPushInterface.reportNotificationOpened(activity, messageId, romType);
        }

        if (n_extras != null) {
            Object msgObj = n_extras.get("msg");
            // Only notifications whose extras hold a non-empty "msg" string are forwarded to JS.
            if ((msgObj instanceof String) && ValueUtils.isNotEmpty((String) msgObj)) {
                final Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("extras", n_extras);
                if (reactReady) {
                    ReactBridgeUtils.emitEventToMain("subscribeReceiveOpenNotification", ReactBridgeUtils.toWritableMap(eventParams));
                } else {
                    getPendingTasks().offer(new Callback2<Void, Void>() {

                        @Override
                        public Void callback(Void _void) {
                            // The queued version waits a further 500 ms after the queue is drained
                            // before emitting.
                            MainThreads.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ReactBridgeUtils.emitEventToMain("subscribeReceiveOpenNotification", ReactBridgeUtils.toWritableMap(eventParams));
                                }

                            }, 500);
                            return null;
                        }

                    });
                }
            }
        }
    }

    /**
     * Only one of the two WebView chooser callbacks is expected at a time. handleFileChooserResult
     * answers fileCallbacks first.
     */
    ValueCallback<Uri> fileCallback;
    ValueCallback<Uri[]> fileCallbacks;

    @Override
    public  void openFileChooser(ValueCallback<Uri> filePathCallback) {
        fileCallback = filePathCallback;
        openImageChooser();
    }

    private void handleThirdPartyLoginResult(int resultCode, Intent data) {
        // A missing result Intent is treated as a failure and clears both callbacks.
        if (data == null) {
            if (loginErrorCallback != null) {
                loginErrorCallback.invoke("第三方登录失败");
                loginSuccessCallback = null;
                loginErrorCallback = null;
            }
            return;
        }
        switch (resultCode) {
            // Code 2 carries an error message in "msg"; code 3 carries uid, nickname and
            // avatarUrl. Any other code invokes neither callback, but both are still cleared
            // below.
            case 2:
                String errorMsg = data.getStringExtra("msg");
                if (loginErrorCallback != null) {
                    loginErrorCallback.invoke(errorMsg);
                }
                break;
            case 3:
                String uid = data.getStringExtra("uid");
                String nickname = data.getStringExtra("nickname");
                String avatarUrl = data.getStringExtra("avatarUrl");
                if (loginSuccessCallback != null) {
                    loginSuccessCallback.invoke(uid, nickname, avatarUrl);
                }
                break;
        }
        loginSuccessCallback = null;
        loginErrorCallback = null;
    }

    public void waitForReactContext(final int attempt, final int stage) {
        boolean resultFound = false;

        // Polls the instance manager for a context. Once one is found, React is marked ready and
        // the 30-second timeout is cancelled; stage 2 also drains the pending tasks.
        if (reactInstanceManager != null) {
            reactContext = reactInstanceManager.getCurrentReactContext();
            if (reactContext != null) {
                resultFound = true;

                currentReactContext = reactContext;
                reactReady = true;
                if (stage == 2) {
                    runPendingReactTasks();
                }

                if (initTimeoutRunnable != null) {
                    handler.removeCallbacks(initTimeoutRunnable);
                    initTimeoutRunnable = null;
                }
            }
        }

        if (!resultFound) {
            // Without a context the same stage is tried again one second later; this repeats until
            // a context appears.
            MainThreads.postDelayed(new Runnable() {

                @Override
                public void run() {
                    waitForReactContext(attempt + 1, stage);
                }

            }, 1000L);
        }
    }

    /**
     * Creates the queue on demand, since runPendingReactTasks sets it to null after draining.
     */
    public LinkedList<Callback2<Void, Void>> getPendingTasks() {
        if (pendingTasks == null) {
            pendingTasks = new LinkedList<>();
        }
        return pendingTasks;
    }

    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // The multi-select callback is answered with a Uri array, or with null on cancel.
        fileCallbacks = filePathCallback;
        openImageChooser();
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Every chooser result answers exactly one waiting callback, which is then cleared so that
        // the WebView can open another chooser.
        if (fileCallbacks != null) {

            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataStr = data.getDataString();
                ClipData clipData = data.getClipData();

                // A ClipData holding several items fills the array one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the result also has a data string, the array holds that single Uri instead
                // of the ClipData items.
                if (dataStr != null) {
                    results = new Uri[]{ Uri.parse(dataStr) };
                }
            }

            fileCallbacks.onReceiveValue(results);
            fileCallbacks = null;
        } else if (fileCallback != null) {
            // Null is passed on cancel or when there is no data, so the WebView is still answered.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

}
