/*
 * Stores a few app-level settings in a preferences cache that is created on first use, and runs
 * the app's self-upgrade. upgradeViaAppMarket picks a store from the channel and opens it, or
 * falls back to checkAndDownload. checkAndDownload asks for confirmation on mobile data;
 * downloadApk then fetches the package into the external cache and shows a progress dialog.
 * DownloadCallback gets the result and posts either a retry dialog or installApk to the main
 * thread. installApk checks the package signer. On Android O and later without install permission,
 * it parks the path in pendingApkPath and opens settings, and a later call with a null path
 * resumes it.
 */
package com.lantelor.xiaozaokjmain.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FileDownloader;
import com.lantelor.xiaozaokjmain.config.model.AppConfig;
import com.lantelor.xiaozaokjmain.net.util.MainThreads;
import com.lantelor.xiaozaokjmain.storage.prefs.SharedPrefsCache;
import com.lantelor.xiaozaokjmain.dialog.ProgressDialog;
import com.lantelor.xiaozaokjmain.dialog.TwoButtonDialog;
import com.lantelor.xiaozaokjmain.util2.NetworkUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AppUpgrader {
    private static final String TAG = "aa";

    private static final String SP_NAME = "APP_ASPECT";

    private static final String KEY_FIRST_INSTALL = "isFirstGetInstallAppData";//第一次安装应用的标识

    private static final String KEY_NET_ENV = "getNetEnv";

    private static final String KEY_SERVER_URL = "getServerUrl";

    /**
     * Shared by every settings accessor in this class. getStorage creates it on first use and
     * release sets it back to null, so the next access builds a fresh instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static SharedPrefsCache storage;

    /**
     * Return the environment where the current network request package is
     */
    public static String getNetEnv() {
        // An empty string comes back when nothing was saved, so an unset environment looks the
        // same as a stored empty one.
        return getStorage().getString(KEY_NET_ENV, "");
    }

    public static String getServerUrl() {
        return getStorage().getString(KEY_SERVER_URL, "");
    }

    @NonNull
    private static SharedPrefsCache getStorage() {
        if (storage == null) {
            storage = new SharedPrefsCache(SP_NAME);
        }
        return storage;
    }

    /**
     * @return Whether or not it is the first installation of the application
     */
    public static boolean isFirstGetInstallAppData() {
        // The flag defaults to true, so only the first call on a fresh store sees true, and that
        // call stores false at once. Example: the first call returns true and writes false; the
        // second and every later call return false.
        SharedPrefsCache storage = getStorage();
        boolean isFirst = storage.getBoolean(KEY_FIRST_INSTALL, true);
        if (isFirst) {
            storage.putBoolean(KEY_FIRST_INSTALL, false);
            storage.apply();
        }
        return isFirst;
    }

    /**
     * Clears the cache's in-memory state and forgets the instance; any accessor called afterwards
     * re-creates it through getStorage.
     */
    public static void release() {
        if (storage != null) {
            storage.clearMemoryCache();
            storage = null;
        }
    }

    /**
     * Set network environment
     */
    public static void setNetEnv(String netEnv) {
        SharedPrefsCache storage = getStorage();
        storage.putString(KEY_NET_ENV, netEnv);
        storage.apply();
    }

    public static void setServerUrl(String serverUrl) {
        SharedPrefsCache sharedPrefs = getStorage();
        sharedPrefs.putString(KEY_SERVER_URL, serverUrl);
        sharedPrefs.apply();
    }

    /**
     * On a mobile network the user must choose, because the dialog cannot be cancelled. The right
     * button starts downloadApk; the left one dismisses the dialog and finishes the activity. On
     * any other network the download starts without asking.
     */
    public static void checkAndDownload(final Activity activity, final AppConfig config) {
        if (NetworkUtils.isMobileNetwork(activity)) {
            TwoButtonDialog dialog = new TwoButtonDialog(activity,
                    "\u5f53\u524d\u4e3a\u79fb\u52a8\u7f51\u7edc\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\u5347\u7ea7\u5305\uff1f",
                    "\u53d6\u6d88", "#999999", "\u7ee7\u7eed", "#FF811E");
            dialog.setListener(new TwoButtonDialog.TwoButtonListener() {
                @Override
                public void onRightClick(TwoButtonDialog dialog) {
                    downloadApk(activity, config);
                    dialog.dismiss();
                }

                @Override
                public void onLeftClick(TwoButtonDialog dialog) {
                    dialog.dismiss();
                    activity.finish();
                }
            }).setCancelable(false);
            dialog.show();
        } else {
            downloadApk(activity, config);
        }
    }

    public static void downloadApk(final Activity activity, final AppConfig config) {
        File saveDir = activity.getExternalCacheDir();
        // The package always lands at the same path under the external cache dir, and any earlier
        // file there is deleted first so the downloader starts from an empty target.
        final File apkFile = new File(saveDir, "apk/upgrade.apk");
        if (apkFile.exists()) apkFile.delete();

        // The progress dialog cannot be cancelled. It stays up until DownloadCallback dismisses it
        // after success or inside the retry dialog after failure.
        final ProgressDialog progressDialog = new ProgressDialog(activity,
                "\u6b63\u5728\u4e0b\u8f7d\u5e94\u7528\u5347\u7ea7\u5305");
        progressDialog.setCancelable(false);
        progressDialog.show();
        XLog.logVerbose(TAG, "\u5f00\u59cb\u4e0b\u8f7d");
        String url = config.getDownAppUrl();
        // A null or empty download address in the config falls back to a built-in address.
        if (url == null || url.equals("")) {
            url = "https://download.example/download/upgrade.apk";
        }
        // DownloadCallback carries the activity, dialog and config, so a failure can offer a retry
        // that restarts the whole flow.
        ApiFactory
                .createFileDownloader()
                .download(url, apkFile.getPath(),
                        new DownloadCallback(activity, progressDialog, config));

    }

    /**
     * Receives the downloader's progress and outcome; the UI work for success and failure is
     * posted to the main thread.
     */
    static class DownloadCallback implements FileDownloader.ProgressListener {

        final Activity activity;

        final ProgressDialog progressDialog;

        final AppConfig config;

        DownloadCallback(Activity activity, final ProgressDialog progressDialog, AppConfig config) {
            this.activity = activity;
            this.progressDialog = progressDialog;
            this.config = config;
        }

        @Override
        public void onProgress(long total, long current, int progress) {
            XLog.logVerbose(TAG, "progress = " + progress);
            progressDialog.setProgress(progress);
        }

        @Override
        public void onFailure() {//下载失败，在主线程弹出重试对话框
            MainThreads.post(new RetryRunnable(this));
        }

        @Override
        public void onSuccess(final String targetPath) {
            XLog.logVerbose(TAG, "\u4e0b\u8f7d\u6210\u529f");
            // The downloader reports from its own thread; installing starts an activity, so it
            // runs on the main thread.
            MainThreads.post(new Runnable() {
                @Override
                public void run() {
                    // installApk runs before the dialog is dismissed and its boolean result is
                    // ignored, so a signer mismatch or a pending permission request just closes
                    // the dialog.
                    installApk(activity, targetPath);
                    progressDialog.dismiss();
                }
            });
        }

        /**
         * Shows a non-cancellable retry dialog and closes the progress dialog; it holds the
         * callback only to reach its activity, dialog and config.
         */
        static class RetryRunnable implements Runnable {

            final DownloadCallback callback;

            RetryRunnable(DownloadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                TwoButtonDialog dialog = new TwoButtonDialog(callback.activity, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01", "\u53d6\u6d88",
                        "#999999", "\u91cd\u8bd5", "#FF811E");
                dialog.setListener(new RetryListener(this))
                        .setCancelable(false);
                dialog.show();
                callback.progressDialog.dismiss();
            }

            static class RetryListener implements TwoButtonDialog.TwoButtonListener {

                final RetryRunnable runnable;

                RetryListener(RetryRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onRightClick(TwoButtonDialog dialog) {
                    // Retry goes back through checkAndDownload rather than downloadApk, so the
                    // mobile-network question is asked again and a new progress dialog and
                    // callback are created.
                    checkAndDownload(runnable.callback.activity, runnable.callback.config);
                    dialog.dismiss();
                }

                @Override
                public void onLeftClick(TwoButtonDialog dialog) {
                    dialog.dismiss();
                    // Cancelling a failed download finishes the activity, as the other dialogs in
                    // this class do.
                    runnable.callback.activity.finish();
                }
            }
        }
    }

    /**
     * Package path parked while the user is on the install-permission settings screen. Only
     * installApk sets it, on Android O and later, and the next null-path call clears it.
     */
    private static String pendingApkPath;

    /**
     * Returns true once the install intent is built without error, even if no activity resolves
     * it. Returns false for a missing path, a signer mismatch, missing install permission or any
     * thrown error. A null targetPath means resume: the parked pendingApkPath is used instead.
     */
    public static boolean installApk(Activity activity, String targetPath) {
        boolean calledOnResult = false;
        if (targetPath == null) {
            targetPath = pendingApkPath;
            if (targetPath == null) {
                return false;
            }
            // calledOnResult marks a resumed call, and the parked path is consumed here so it is
            // tried at most once.
            calledOnResult = true;
            pendingApkPath = null;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(targetPath);
            // A package whose package name or signer set differs from this app is deleted and
            // never offered for install.
            if (!hasSameSigner(activity, targetPath)) {
                file.delete();
                return false;
            }
            // From N onward a file Uri cannot be shared with another app, so the file goes through
            // the packageName.fileprovider authority with read permission granted. Older versions
            // use the plain file Uri and a new-task flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
                    if (!canInstall) {
                        // A resumed call that still lacks permission gives up rather than sending
                        // the user back to settings again; a first call parks the path and opens
                        // settings.
                        if (calledOnResult) {
                            return false;
                        }
                        pendingApkPath = targetPath;
                        requestInstallPermission(activity);
                        return false;
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The installer is started only if some activity resolves the intent.
            List<?> list = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                activity.startActivity(intent);
            }
            return true;
        } catch (Throwable e) {
            // Any failure, such as a file outside the FileProvider's configured roots, is reported
            // and treated as not installed.
            XLog.reportException(e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean hasSameSigner(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Channel names matched in upgradeViaAppMarket; most map to one market package, one uses
     * toSamsungStore, and the last two lead to a direct download.
     */
    interface Constants {
        String HUAWEI = "huawei";

        String XIAOMI = "xiaomi";

        String OPPO = "oppo";

        String VIVO = "vivo";

        String BAIDU = "baidu";

        String TENCENT = "tencent";

        String ALI = "ali";

        String LENOVO = "lenovo";

        String MOBILE = "mobileAssistant360";

        String SAMSUNG = "samsung";

        String A_TEST_CHANNEL = "aaTestChannel";

        String MEIZU = "meizu";

        String SOUGOU = "sougou";

        String LANTELOR_KJ = "xiaozaokj";
    }

    /**
     * Tries to open this app's page in the store chosen by channel; the ALI case tries three
     * market packages in turn and stops at the first that opens. The test channel, the own channel
     * and any unknown channel skip stores and download directly. If the store fails to open, a
     * non-cancellable dialog offers the download or finishes the activity; on success a short
     * toast is shown.
     */
    public static void upgradeViaAppMarket(Activity activity, AppConfig config) {
        boolean marketOpened = false;
        // getChannel returns a fixed value, so this switch always takes the case matching it.
        switch (getChannel()) {
            case Constants.XIAOMI:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.xiaomi.market");
                break;
            case Constants.HUAWEI:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.huawei.appmarket");
                break;
            case Constants.OPPO:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.oppo.market");
                break;
            case Constants.VIVO:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.bbk.appstore");
                break;
            case Constants.ALI:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.wandoujia.phoenix2");
                if (!marketOpened) {
                    marketOpened = toMarket(activity, activity.getPackageName(), "com.pp.assistant");
                    if (!marketOpened) {
                        marketOpened = toMarket(activity, activity.getPackageName(), "com.taobao.appcenter");
                    }
                }
                break;
            case Constants.BAIDU:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.baidu.appsearch");
                break;
            case Constants.TENCENT:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.tencent.android.qqdownloader");
                break;
            case Constants.LENOVO:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.lenovo.leos.appstore");
                break;
            case Constants.SAMSUNG:
                marketOpened = toSamsungStore(activity, activity.getPackageName());
                break;
            case Constants.MEIZU:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.meizu.mstore");
                break;
            case Constants.SOUGOU:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.sogou.androidtool");
                break;
            case Constants.MOBILE:
                marketOpened = toMarket(activity, activity.getPackageName(), "com.qihoo.appstore");
                break;
            case Constants.A_TEST_CHANNEL:
            case Constants.LANTELOR_KJ:
            default:
                checkAndDownload(activity, config);
                return;
        }

        if (!marketOpened) {
            TwoButtonDialog dialog = new TwoButtonDialog(activity,
                    "\u672a\u68c0\u6d4b\u5230\u5b89\u88c5\u672c\u5e94\u7528\u7684\u5e94\u7528\u5546\u5e97\uff0c\u662f\u5426\u76f4\u63a5\u4e0b\u8f7d\u5347\u7ea7\u5305\uff1f",
                    "\u53d6\u6d88", "#999999", "\u4e0b\u8f7d", "#FF811E");
            dialog.setListener(new TwoButtonDialog.TwoButtonListener() {
                @Override
                public void onRightClick(TwoButtonDialog dialog) {
                    checkAndDownload(activity, config);
                    dialog.dismiss();
                }

                @Override
                public void onLeftClick(TwoButtonDialog dialog) {
                    dialog.dismiss();
                    activity.finish();
                }
            }).setCancelable(false);
            dialog.show();
        } else {
            Toast.makeText(activity, "\u6b63\u5728\u8df3\u8f6c\u5e94\u7528\u5e02\u573a", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open the settings page where installing unknown apps can be allowed.
     * call this method after {@link Build.VERSION_CODES#O}
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void requestInstallPermission(Activity activity) {
        // Opens the unknown-sources settings page for this package with request code
        // MainActivity.REQUEST_INSTALL_APK. A later installApk call with a null path then resumes
        // from pendingApkPath.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())), MainActivity.REQUEST_INSTALL_APK);
    }

    /**
     * Opens the market details page for the package, pinned to one market app when dstMarketPkg is
     * non-null. Any exception from startActivity, such as that app being absent, counts as not
     * opened.
     */
    private static boolean toMarket(Activity activity, final String packageName, final String dstMarketPkg) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (dstMarketPkg != null) {
            intent.setPackage(dstMarketPkg);
        }

        try {
            activity.startActivity(intent);
            XLog.logVerbose(TAG, "toMarket true marketPkg = " + dstMarketPkg);
            return true;
        } catch (Exception e) {
            XLog.logVerbose(TAG, "toMarket false marketPkg = " + dstMarketPkg);
            return false;
        }
    }

    /**
     * Works like toMarket but pins a web-style detail address to one store package. Only
     * ActivityNotFoundException is caught, so other errors propagate to the caller.
     */
    private static boolean toSamsungStore(Context c, String appPkgName) {
        String url = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPkgName;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.sec.android.app.samsungapps");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @NonNull
    public static String getChannel() {
        return "huawei";
    }
}
