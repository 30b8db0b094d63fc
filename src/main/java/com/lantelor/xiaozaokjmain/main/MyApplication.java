/*
 * Serves as the React Native host and keeps static handles to the application object, to
 * activities tracked through lifecycle callbacks, and to the status bar height. onCreate stores
 * the application object, runs startup, and reads a hot-update bundle path that the host's
 * getJSBundleFile later returns. It then registers the lifecycle listener and loads native
 * libraries before the React instance manager is built. The listener keeps activityStack in
 * creation order, whose head is firstActivity, and startedStack in order of latest start, whose
 * tail replaces topActivity when the top activity is destroyed. currentActivity, the last started
 * activity until it stops, is what hasCutout and the upgrade dialog from showForceLogout use, and
 * onTerminate releases the stores and clears all of this static state.
 */
package com.lantelor.xiaozaokjmain.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import cn.jiguang.share.reactnative.JSharePackage;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.lantelor.xiaozaokjmain.storage.prefs.SharedPrefsCache;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.config.model.AppConfig;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.download.AppUpgrader;
import com.lantelor.xiaozaokjmain.download.HotUpdateManager;
import com.lantelor.xiaozaokjmain.download.ParamsStore;
import com.lantelor.xiaozaokjmain.download.PromotionStore;
import com.lantelor.xiaozaokjmain.download.UserStore;
import com.lantelor.xiaozaokjmain.systemui.BuildTypeUtil;
import com.lantelor.xiaozaokjmain.systemui.CutoutUtil;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.util.ClassUtil;
import com.lantelor.xiaozaokjmain.util2.ActivityUtils;
import com.lantelor.xiaozaokjmain.dialog.ThreeButtonDialog;
import com.lantelor.xiaozaokjmain.dialog.TwoButtonDialog;
import com.lantelor.xiaozaokjmain.thirdpartylogin.ThirdPartySdkConfigurator;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends BaseApplication implements ReactApplication {

    private static final String LOG_TAG = "ap";

    /**
     * The last activity to reach onStart. It is cleared when that same activity stops, or when the
     * last tracked activity is destroyed.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    /**
     * Set on each create and start. When that activity is destroyed, it falls back to the tail of
     * startedStack, or to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity topActivity;
    /**
     * Kept equal to the head of activityStack after every create and destroy callback, and null
     * when the stack is empty.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity firstActivity;
    /**
     * Set at the start of onCreate and nulled in onTerminate. getDensity and getPackages
     * dereference it, so they work only between those two points.
     */
    private static Application application;

    /**
     * Every created activity that has not yet been destroyed, in creation order.
     */
    public static LinkedList<Activity> activityStack = new LinkedList<>();
    /**
     * Activities ordered by their latest onStart. An activity leaves this list only when
     * destroyed, so stopped activities stay in it.
     */
    public static LinkedList<Activity> startedStack = new LinkedList<>();
    /**
     * Boxed so that null means the flag has not been computed yet. Once either hasCutout()
     * or hasCutout(Activity) sets it, it never changes.
     */
    private static Boolean cachedHasCutout;
    /**
     * Re-measured from each newly created activity, and 0 until the first one is created.
     */
    private static int statusBarHeight;

    /**
     * Null unless HotUpdateManager returned a path in onCreate. A non-null value makes the host
     * load its JS from that file.
     */
    private String jsBundleFile;

    /**
     * Calls finish on each tracked activity by index. Removal from the list happens later, in
     * onActivityDestroyed.
     */
    public static void finishAllActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            activityStack.get(i).finish();
        }
    }
    public static Activity getTopActivity() {
        return topActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static float getDensity() {
        return application.getResources().getDisplayMetrics().density;
    }

    public static Activity getFirstActivity() {
        return firstActivity;
    }

    public static Application getApp() {
        return application;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    @SuppressWarnings("all")
    public static boolean hasCutout() {
        // When no activity is started, this returns false without caching anything, so a later
        // call computes the flag again.
        if (cachedHasCutout == null) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return false;
            }
            cachedHasCutout = CutoutUtil.hasCutout(activity);
        }
        return cachedHasCutout;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before MultiDex.install receives this.
        MultiDex.install(this);
    }

    /**
     * Keeps activityStack, startedStack and the static activity handles in step with the
     * lifecycle. Only create, start, stop and destroy change state; the other callbacks only log.
     */
    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            XLog.logVerbose(LOG_TAG, activity.getClass().getSimpleName() + " onActivityCreated, taskId = " + activity.getTaskId());

            activityStack.add(activity);
            // Only the first activity, or a new head after destroys, changes firstActivity.
            // Example: with the stack empty, A is created, so the head is A and firstActivity
            // becomes A. When B is created next, the head is still A and nothing changes.
            if (activityStack.get(0) != firstActivity) {
                XLog.logVerbose(LOG_TAG, "firstActivity change: "
                        + ClassUtil.getClassName(firstActivity)
                        + " => "
                        + ClassUtil.getClassName(activity));
                firstActivity = activity;
            }
            // topActivity moves here already, before onStart, so a just-created activity counts as
            // top.
            topActivity = activity;

            statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            XLog.logVerbose(LOG_TAG, activity.getClass().getSimpleName() + " onActivityStarted");

            // Removing before adding moves a restarted activity to the tail. Example: [A, B]
            // becomes [B, A] when A starts again.
            startedStack.remove(activity);
            startedStack.add(activity);

            currentActivity = activity;
            topActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            XLog.logVerbose(LOG_TAG, activity.getClass().getSimpleName() + " onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            XLog.logVerbose(LOG_TAG, activity.getClass().getSimpleName() + " onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            XLog.logVerbose(LOG_TAG, activity.getClass().getSimpleName() + " onActivityStopped");
            // Another activity may start before this one stops. If A stops after B has started,
            // currentActivity stays B.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            XLog.logVerbose(LOG_TAG, activity.getClass().getSimpleName() + " onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            XLog.logVerbose(LOG_TAG, activity.getClass().getSimpleName() + " onActivityDestroyed");

            activityStack.remove(activity);
            startedStack.remove(activity);

            // Once no tracked activities remain, both handles are reset. Otherwise the list's new
            // head becomes firstActivity.
            if (activityStack.size() <= 0) {
                currentActivity = null;
                firstActivity = null;
            } else {
                Activity newFirstActivity = activityStack.get(0);
                if (newFirstActivity != firstActivity) {
                    XLog.logVerbose(LOG_TAG, "firstActivity change: "
                            + ClassUtil.getClassName(firstActivity)
                            + " => "
                            + ClassUtil.getClassName(newFirstActivity));
                    firstActivity = newFirstActivity;
                }
            }
            // The fallback is the most recently started activity that is still alive, which may be
            // a stopped one. Example: startedStack [A, B] with top B; B is destroyed, leaving [A],
            // so top becomes A.
            if (topActivity == activity) {
                if (startedStack.isEmpty()) {
                    topActivity = null;
                } else {
                    topActivity = startedStack.get(startedStack.size() - 1);
                }
            }
        }
    }

    /**
     * Loads JS from the hot-update file when jsBundleFile is set, and otherwise from the host's
     * default bundle. Developer support is off, and packages come from getReactPackages.
     */
    private final ReactNativeHost reactNativeHost =
            new ReactNativeHost(this) {
                @Override
                protected String getBundleAssetName() {
                    XLog.logVerbose(LOG_TAG, "getBundleAssetName()");
                    return "index.android.bundle";
                }

                @Override
                protected String getJSBundleFile() {
                    XLog.logVerbose(LOG_TAG, "getJSBundleFile()");
                    return jsBundleFile == null ? super.getJSBundleFile() : jsBundleFile;
                }

                @Override
                public boolean getUseDeveloperSupport() {
                    XLog.logVerbose(LOG_TAG, "getUseDeveloperSupport()");
                    return false;
                }

                @Override
                protected String getJSMainModuleName() {
                    XLog.logVerbose(LOG_TAG, "getUseDeveloperSupport()");
                    return "index";
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    XLog.logVerbose(LOG_TAG, "getUseDeveloperSupport()");
                    // This uses the static application. The instance manager is first requested in
                    // onCreate, after application has been assigned.
                    return getReactPackages(application);
                }
            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        XLog.logVerbose(LOG_TAG, "onCreate");

        // Assigned first so the static getters and getPackages work for the rest of startup.
        application = this;

        SharedPrefsCache.init(getApplicationContext());

        initApp();

        // Read before the React instance manager is created below, because the host asks
        // getJSBundleFile while building it.
        jsBundleFile = HotUpdateManager.getJSBundleFile(application);

        // Registered during application onCreate, so the listener sees every activity created
        // afterwards.
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        // Native libraries are initialised before getReactInstanceManager builds the React
        // instance.
        SoLoader.init(this, false);
        setupReactContext(this, getReactNativeHost().getReactInstanceManager());
        ThirdPartySdkConfigurator.configure(this, AppUpgrader.getChannel());
        // BaseApplication's onCreate runs only after the statics, listener and React host are set
        // up.
        super.onCreate();
        BuildTypeUtil.setBuildType("release");
        XLog.logVerbose(LOG_TAG, "onCreate finish");
    }

    @Override
    public void onLowMemory() {
        XLog.logVerbose(LOG_TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        XLog.logVerbose(LOG_TAG, "onTerminate");

        SharedPrefsCache.init(null);
        UserStore.release();
        AppUpgrader.release();
        ApiFactory.resetServices();
        PromotionStore.release();
        ParamsStore.reset();

        // The activity handles and both lists are cleared, and the lists are then set to null.
        currentActivity = null;
        topActivity = null;
        application = null;
        firstActivity = null;
        activityStack.clear();
        activityStack = null;
        startedStack.clear();
        startedStack = null;
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        XLog.logVerbose(LOG_TAG, "onTrimMemory level = " + level);
        super.onTrimMemory(level);
    }

    /**
     * Same lazy cutout flag as hasCutout(), but computed from a caller-supplied activity. The
     * first computation wins.
     */
    @SuppressWarnings("all")
    public static boolean hasCutout(Activity activity) {
        if (cachedHasCutout != null) {
            return cachedHasCutout;
        }
        cachedHasCutout = CutoutUtil.hasCutout(activity);
        return cachedHasCutout;
    }

    /**
     * Hands the dialog to MainThreads.post. The config is captured for the upgrade buttons.
     */
    public static void showForceLogout(final AppConfig config) {
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                showForceLogoutDialog(config);
            }
        });
    }

    /**
     * At most one upgrade dialog is kept. It is reused as a guard against showing a second copy.
     */
    private static Dialog forceLogoutDialog = null;

    private static void showForceLogoutDialog(final AppConfig config) {
        XLog.logVerbose(LOG_TAG, "showForceLogoutDialog(), currentShowedActivity = " + currentActivity);
        // A dialog that is still showing blocks a new one. A stale one that is no longer showing
        // is dismissed and dropped.
        if (forceLogoutDialog != null) {
            if (forceLogoutDialog.isShowing()) {
                return;
            }
            forceLogoutDialog.dismiss();
            forceLogoutDialog = null;
        }

        // Without a valid current activity nothing is shown, and this method does not retry later.
        if (ActivityUtils.isInvalid(currentActivity)) {
            return;
        }
        String channel = AppUpgrader.getChannel();
        // Two channels get a two-button dialog: cancel, which finishes the activity, and upgrade,
        // which downloads the APK. Every other channel gets three buttons: app market, direct
        // download, and cancel.
        switch (channel) {
            case "aaTestChannel":
            case "xiaozaokj":
                forceLogoutDialog = new TwoButtonDialog(currentActivity,
                        "当前应用版本过低，必须升级后才能继续使用！",
                        "取消", "#999999",
                        "升级", "#FF811E")
                        .setListener(new TwoButtonDialog.TwoButtonListener() {
                            @Override
                            public void onRightClick(TwoButtonDialog dialog) {
                                // currentActivity is read at click time, not taken from the
                                // activity the dialog was built on.
                                AppUpgrader.downloadApk(currentActivity, config);
                                dialog.dismiss();
                            }

                            @Override
                            public void onLeftClick(TwoButtonDialog dialog) {
                                currentActivity.finish();
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                forceLogoutDialog = new ThreeButtonDialog(currentActivity,
                        "当前应用版本过低，必须升级后才能继续使用！",
                        "跳转到应用商店升级", 0xFFFF811E,
                        "直接下载升级", 0xFF999999,
                        "取消", 0xFF999999)
                        .setListener(new ThreeButtonDialog.ThreeButtonListener() {
                            @Override
                            public void onThirdClick(ThreeButtonDialog dialog) {
                                dialog.dismiss();
                                currentActivity.finish();
                            }

                            @Override
                            public void onFirstClick(ThreeButtonDialog dialog) {
                                AppUpgrader.upgradeViaAppMarket(currentActivity, config);
                                dialog.dismiss();
                            }

                            @Override
                            public void onSecondClick(ThreeButtonDialog dialog) {
                                AppUpgrader.checkAndDownload(currentActivity, config);
                                dialog.dismiss();
                            }
                        });
        }
        // Not cancelable, so back and outside taps do nothing; only the buttons close it.
        forceLogoutDialog.setCancelable(false);
        forceLogoutDialog.show();
    }

    /**
     * Returns the autolinked package list with the listed packages appended after it.
     */
    public static List<ReactPackage> getReactPackages(Application application) {
        List<ReactPackage> packages = new PackageList(application).getPackages();
        // Packages that cannot be autolinked yet can be added manually here
        packages.add(new com.lantelor.xiaozaokjmain.rn.AppReactPackage());
        packages.add(new JSharePackage(true, true));
        packages.add(new com.reactnativecommunity.webview.RNCWebViewPackage());
        packages.add(new com.lmy.smartrefreshlayout.SmartRefreshLayoutPackage());
        packages.add(new com.lantelor.xiaozaokjmain.rn.AppBridgePackage());
        packages.add(new org.devio.rn.splashscreen.SplashScreenReactPackage());
        packages.add(new com.reactnativecommunity.netinfo.NetInfoPackage());
        return packages;
    }

    private static void setupReactContext(Context context,
                                          ReactInstanceManager reactInstanceManager) {
    }
}
