/*
 * Drives the app upgrade path against the stub backend: AppUpgrader.checkAndDownload is given the
 * backend's config, and the tests then follow the dialogs and started activities. The package
 * manager is prepared so the saved apk reads as signed either by the app's own signer or by
 * another one, with installs from unknown sources refused until a test allows them. The cases
 * cover a full download with a detour through the settings page before the installer, a refusal
 * that ends in a toast, deletion of an apk with another signer, a confirm step on mobile data, and
 * a retry offered after a failed download.
 */
package com.lantelor.xiaozaokjmain.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.config.model.AppConfig;
import com.lantelor.xiaozaokjmain.dialog.ProgressDialog;
import com.lantelor.xiaozaokjmain.json.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppUpgraderTest {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** The backend's config, with another downAppUrl when given. */
    private static AppConfig config(String downAppUrl) throws Exception {
        // Loads the stub backend's data for the config call and lets a test point downAppUrl
        // somewhere else before it is mapped to AppConfig.
        JsonObject config = TestHost.apiData("config/getconfig", null);
        if (downAppUrl != null) {
            config.addProperty("downAppUrl", downAppUrl);
        }
        return JsonUtils.fromJson(config.toString(), AppConfig.class);
    }

    private static void network(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric returns this as the active network, so its type decides whether the upgrader
        // asks before downloading.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the package manager reads from the saved apk (this app, signed by this signer); installing unknown apps not yet allowed. */
    private static File apkSignedBy(Activity activity, String signer) throws Exception {
        PackageManager pm = activity.getPackageManager();
        // The installed app gets a fixed signature; the archive is compared with it, so a signer
        // equal to this string reads as the same signer and any other as a different one.
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature("0a0b0c")};
        // The download is expected to land at exactly this path, because the archive info below is
        // registered for this path only.
        File apk = new File(activity.getExternalCacheDir(), "apk/upgrade.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[]{new Signature(signer)};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        // Starts with installs from unknown sources refused, which sends the flow to the settings
        // page first.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        // The system's package installer.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // Without an activity that resolves a VIEW of the apk type, there is nowhere to start the
        // install intent.
        shadowOf(pm).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK_TYPE);
        shadowOf(pm).addIntentFilterForActivity(installer, filter);
        return apk;
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString();
    }

    /** Until the download's progress dialog is gone. */
    private static Dialog downloaded() throws InterruptedException {
        Dialog progress = latestDialog();
        // Fails right away unless the newest dialog is a showing ProgressDialog, so it must be
        // called directly after the download begins.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Idles the looper until the progress dialog closes, which marks the end of the download
        // whether it succeeded or failed.
        TestHost.idleUntil(() -> !progress.isShowing());
        return progress;
    }

    @Test
    public void downloadsTheApkAndInstallsItOnceUnknownSourcesAreAllowed() throws Exception {
        MainActivity activity = TestHost.startMain();
        network(activity, ConnectivityManager.TYPE_WIFI);
        File apk = apkSignedBy(activity, "0a0b0c");

        AppUpgrader.checkAndDownload(activity, config(null));
        assertFalse(downloaded().isShowing());

        // The saved apk must match the stub backend's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend-data/files/upgrade.apk")), Files.readAllBytes(apk.toPath()));
        // With installs refused, the first thing started is the unknown-sources settings page, for
        // a result, naming this package.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.hzqszx.ddyk", settings.intent.getDataString());
        assertEquals(MainActivity.REQUEST_INSTALL_APK, settings.requestCode);
        // Started so far: the settings page only, no installer.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The permission is granted before the result arrives, and the result code is canceled, so
        // the upgrader is expected to check the permission itself rather than trust the result
        // code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The apk is handed over as a content URI of the app's file provider rather than as a file
        // path.
        assertEquals("com.hzqszx.ddyk.fileprovider", install.getData().getAuthority());
        assertEquals("upgrade.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void installFailsWhenUnknownSourcesStayRefused() throws Exception {
        MainActivity activity = TestHost.startMain();
        network(activity, ConnectivityManager.TYPE_WIFI);
        apkSignedBy(activity, "0a0b0c");

        AppUpgrader.checkAndDownload(activity, config(null));
        downloaded();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Drains the settings page from the started-activity queue so that the null check below
        // sees only what the result leads to.
        shadowOf(activity).getNextStartedActivity();
        // The permission stays refused when the result comes in, so installing is expected to
        // fail.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        // Neither the installer nor the settings page again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void apkOfAnotherSignerIsDeleted() throws Exception {
        MainActivity activity = TestHost.startMain();
        network(activity, ConnectivityManager.TYPE_WIFI);
        // A signer that differs from the installed app's makes the downloaded apk unacceptable.
        File apk = apkSignedBy(activity, "0d0e0f");

        AppUpgrader.checkAndDownload(activity, config(null));
        downloaded();

        // The file is removed and neither the installer nor the settings page is started.
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void onAMobileNetworkTheUserConfirmsFirst() throws Exception {
        MainActivity activity = TestHost.startMain();
        network(activity, ConnectivityManager.TYPE_MOBILE);

        AppUpgrader.checkAndDownload(activity, config(null));
        Dialog confirm = latestDialog();
        assertEquals("当前为移动网络，是否继续下载升级包？", text(confirm));
        // The confirm dialog cannot be cancelled, so the user has to choose one of its buttons.
        assertFalse(shadowOf(confirm).isCancelable());
        // The right button agrees, so the download goes ahead and its progress dialog appears.
        confirm.findViewById(R.id.rightBtn).performClick();
        downloaded();

        AppUpgrader.checkAndDownload(activity, config(null));
        // The left button declines on the second check, and declining is expected to finish the
        // activity.
        latestDialog().findViewById(R.id.leftBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        MainActivity activity = TestHost.startMain();
        network(activity, ConnectivityManager.TYPE_WIFI);
        // Keeps the stub backend's host but points the URL at a file that does not exist, so the
        // download fails.
        AppConfig config = config(TestHost.backend().baseUrl().replace("/appapi2/v2_5/", "/files/missing.apk"));

        AppUpgrader.checkAndDownload(activity, config);
        Dialog progress = latestDialog();
        // Waits until a newer dialog replaces the progress dialog; that newer dialog is the retry
        // prompt.
        TestHost.idleUntil(() -> latestDialog() != progress);
        Dialog retry = latestDialog();
        assertEquals("下载失败，请重试！", text(retry));
        assertFalse(progress.isShowing());
        // The right button retries, and a fresh ProgressDialog is expected to be the latest
        // dialog.
        retry.findViewById(R.id.rightBtn).performClick();
        Dialog again = latestDialog();
        assertTrue(again instanceof ProgressDialog);
        TestHost.idleUntil(() -> latestDialog() != again);
        // The retry fails again; the left button gives up, which finishes the activity and is
        // expected to leave no partial apk behind.
        latestDialog().findViewById(R.id.leftBtn).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(new File(activity.getExternalCacheDir(), "apk/upgrade.apk").exists());
    }
}
