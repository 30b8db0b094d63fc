/*
 * Works in two halves linked by two values in ParamsStore. checkForUpdate, download and install
 * run after launch and end by recording a version for the next launch. getJSBundleFile runs at
 * start-up, promotes that version to the bundle update version and returns the path of its file.
 * The zip exists only in the cache directory, and only while it is being handled.
 */
package com.lantelor.xiaozaokjmain.download;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lantelor.xiaozaokjmain.api.update.AppUpdate;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.net.JsonRequestTask;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;
import com.lantelor.xiaozaokjmain.network.ApiConfig;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.FileDownloader;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.util.FileUtil;
import com.lantelor.xiaozaokjmain.util.IntegerUtil;
import com.lantelor.xiaozaokjmain.util.Md5Util;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util.VersionUtils;
import com.lantelor.xiaozaokjmain.util.ZipUtils;
import com.lantelor.xiaozaokjmain.util.config.AppConfig;

import java.io.File;

/**
 * Hot update of the JS bundle. The check asks the backend for the current bundle
 * ({md5, status, url, version}, status 1 = an update is available); a bundle of another version
 * is downloaded as a zip, its MD5 checked, unzipped into filesDir/rn_bundle/&lt;version&gt;/ and marked
 * for the next launch. At the next start getJSBundleFile makes it the current bundle, so a
 * running React instance never changes its bundle. Any failure leaves the current bundle.
 */
public class HotUpdateManager {

    private static final String TAG = "hum";
    private static final String BUNDLE_DIR = "rn_bundle";
    private static final String BUNDLE_FILE_NAME = "index.android.bundle";

    /**
     * The bundle to load, or null for the one packaged in the assets. Must run before the React
     * instance is built.
     */
    public static String getJSBundleFile(Application application) {
        // The pending mark is cleared before the file is checked, so a version whose files are
        // gone is tried once and then dropped.
        String nextVersion = ParamsStore.getHotUpdateNextLaunchVersion();
        if (nextVersion != null) {
            ParamsStore.setHotUpdateNextLaunchVersion(null);
            // A missing file leaves the previous bundle update version in place.
            if (getBundleFile(application, nextVersion).exists()) {
                ParamsStore.setBundleUpdateVersion(nextVersion);
                // The version reported to JS and to the backend is the bundle's from now on.
                AppConfig.resetVersionCache();
            }
        }
        String version = ParamsStore.getBundleUpdateVersion();
        if (version == null) {
            return null;
        }
        File bundleFile = getBundleFile(application, version);
        // When the stored version's file no longer exists, null falls back to the assets bundle;
        // the stored version itself is kept.
        return bundleFile.exists() ? bundleFile.getAbsolutePath() : null;
    }

    public static void checkForUpdate(Activity activity) {
        // Only the application context is captured, so the callbacks and the later download hold
        // no reference to the activity.
        final Context context = activity.getApplicationContext();
        new JsonRequestTask(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle, ApiResponse result) {
                AppUpdate update = JsonUtils.fromJson(result.getData(), AppUpdate.class);
                // A null status counts as no update; status must equal 1 exactly.
                if (update == null
                        || !IntegerUtil.equalsNullSafe(update.getStatus(), 1)
                        || ValueUtils.isEmpty(update.getUrl())
                        || ValueUtils.isEmpty(update.getVersion())) {
                    return;
                }
                String version = update.getVersion();
                // Running already, or downloaded and waiting for the next launch.
                if (VersionUtils.isVersionEqual(version, AppConfig.getVersionName())
                        || ValueUtils.isEqual(version, ParamsStore.getHotUpdateNextLaunchVersion())) {
                    return;
                }
                download(context, update);
            }

            @Override
            public void onFailure(Bundle bundle, FailureInfo failResult) {
                XLog.logVerbose(TAG, "hot update check failed: " + failResult.getFailMessage());
            }
        }).setupPost(ApiConfig.CLIENT.getHotUpgradeUrl(), CommonParams.buildCommonParams()).execute();
    }

    private static void download(final Context context, final AppUpdate update) {
        // For example, version 1.2.0 downloads to cacheDir/rn_bundle_1.2.0.zip.
        final File zipFile = new File(context.getCacheDir(), BUNDLE_DIR + "_" + update.getVersion() + ".zip");
        ApiFactory.createFileDownloader().download(update.getUrl(), zipFile.getAbsolutePath(), new FileDownloader.ProgressListener() {
            @Override
            public void onProgress(long loaded, long total, int percent) {
            }

            @Override
            public void onSuccess(String outputFile) {
                // install finishes before the zip is deleted, so it can still read the file; the
                // zip is removed whether or not the install succeeded.
                install(context, update, zipFile);
                zipFile.delete();
            }

            @Override
            public void onFailure() {
                zipFile.delete();
            }
        });
    }

    /**
     * Runs on the downloader's thread.
     */
    private static void install(Context context, AppUpdate update, File zipFile) {
        try {
            // A null md5 from the backend makes equalsIgnoreCase false, so the update is rejected
            // as a mismatch; differences in hex letter case are allowed.
            if (!Md5Util.md5(zipFile).equalsIgnoreCase(update.getMd5())) {
                XLog.warn(TAG, "hot update md5 mismatch: " + update.getVersion());
                return;
            }
        } catch (Exception e) {
            // An error while hashing the zip is reported and the install is abandoned before any
            // bundle directory is touched.
            XLog.reportException(e);
            return;
        }
        String version = update.getVersion();
        File dir = getBundleDir(context, version);
        // ZipUtils does not overwrite files, so an earlier partial unzip is removed first.
        FileUtil.deleteRecursively(dir);
        // The bundle must sit at the top of the unzipped tree. For example, a zip holding only
        // dist/index.android.bundle unzips but fails the check, and its directory is removed.
        if (ZipUtils.unzip(zipFile, dir.getAbsolutePath()) && getBundleFile(context, version).exists()) {
            // Only a fully unpacked bundle is marked; getJSBundleFile picks it up at the next
            // start.
            ParamsStore.setHotUpdateNextLaunchVersion(version);
        } else {
            FileUtil.deleteRecursively(dir);
        }
    }

    /**
     * For example, version 1.2.0 maps to filesDir/rn_bundle/1.2.0.
     */
    private static File getBundleDir(Context context, String version) {
        return new File(new File(context.getFilesDir(), BUNDLE_DIR), version);
    }

    private static File getBundleFile(Context context, String version) {
        return new File(getBundleDir(context, version), BUNDLE_FILE_NAME);
    }
}
