/*
 * Exercises the upgrade paths of JavaInterfaceForReactNative, feeding them the config the stub
 * backend returns, passed in as JS would pass it. Depending on whether a store activity resolves,
 * upgrade either opens the channel's store or shows a TwoButtonDialog offering a direct download.
 * appMustUpgradeBeforeUse instead shows one non-cancelable ThreeButtonDialog with store, download
 * and quit buttons. The download paths share downloadRuns, which waits on the ProgressDialog, and
 * onWifi, which gives the shadow ConnectivityManager a connected Wi-Fi network. A last test saves
 * a file from the config's download URL into the public Downloads folder and compares its bytes.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromObject;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.dialog.ProgressDialog;
import com.lantelor.xiaozaokjmain.dialog.ThreeButtonDialog;
import com.lantelor.xiaozaokjmain.dialog.TwoButtonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class JavaInterfaceForReactNativeTest {

    /** The config JS passes on: the backend's config/getconfig data. */
    private static DynamicFromObject config() throws IOException {
        // Fetches the config data from the stub backend through TestHost and wraps its JSON text,
        // so the module receives a string Dynamic.
        return new DynamicFromObject(TestHost.apiData("config/getconfig", null).toString());
    }

    /**
     * The download tests call this before offering the download, so the module sees a connected
     * Wi-Fi network as the active one.
     */
    static void onWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Reads a TextView of the dialog by id; an absent id gives a NullPointerException and a view
     * of another type a ClassCastException.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The download the button started, until it ended (the served apk is no apk of this app's signer). */
    static void downloadRuns() throws InterruptedException {
        // Right after the click, the latest dialog must be a showing ProgressDialog. idleUntil
        // then runs until it closes, so the test waits for the download's end rather than a fixed
        // time.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        TestHost.idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void upgradeOpensTheChannelsStore() throws Exception {
        MainActivity activity = TestHost.startMain();

        TestHost.module(JavaInterfaceForReactNative.class).upgrade(config());

        // The build's channel (AppUpgrader.getChannel()) is huawei.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.hzqszx.ddyk"), market.getData());
        assertEquals("com.huawei.appmarket", market.getPackage());
        assertEquals("正在跳转应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAStoreUpgradeOffersTheDirectDownload() throws Exception {
        MainActivity activity = TestHost.startMain();
        // With activity checking on, startActivity fails for an intent that nothing resolves. The
        // store intent therefore finds no store, and the module falls back to the offer dialog.
        shadowOf(activity.getApplication()).checkActivities(true);
        onWifi(activity);
        JavaInterfaceForReactNative module = TestHost.module(JavaInterfaceForReactNative.class);

        module.upgrade(config());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof TwoButtonDialog);
        assertEquals("未检测到安装本应用的应用商店，是否直接下载升级包？", text(offer, R.id.txtContent));
        assertFalse(shadowOf(offer).isCancelable());
        // The right button accepts the direct download.
        offer.findViewById(R.id.rightBtn).performClick();
        downloadRuns();

        // A second upgrade shows the offer again; its left button declines, which finishes the
        // activity.
        module.upgrade(config());
        ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpgradeDialogOffersStoreDirectDownloadOrQuit() throws Exception {
        MainActivity activity = TestHost.startMain();
        onWifi(activity);
        JavaInterfaceForReactNative module = TestHost.module(JavaInterfaceForReactNative.class);

        module.appMustUpgradeBeforeUse(config());
        // Calling twice in a row must still leave a single shown dialog, so repeated calls do not
        // stack forced-upgrade dialogs.
        module.appMustUpgradeBeforeUse(config());
        // Idling runs whatever the calls posted to the main looper before the dialogs are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ThreeButtonDialog);
        assertEquals("当前应用版本过低，必须升级后才能继续使用！", text(dialog, R.id.txtTitle));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("跳转到应用商店升级", text(dialog, R.id.btn1));
        dialog.findViewById(R.id.btn1).performClick();
        assertEquals("com.huawei.appmarket", shadowOf(activity).getNextStartedActivity().getPackage());

        // Each button is tried on a dialog from its own call.
        module.appMustUpgradeBeforeUse(config());
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("直接下载升级", text(dialog, R.id.btn2));
        dialog.findViewById(R.id.btn2).performClick();
        downloadRuns();

        module.appMustUpgradeBeforeUse(config());
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("取消", text(dialog, R.id.btn3));
        dialog.findViewById(R.id.btn3).performClick();
        // Quitting dismisses the dialog and finishes the activity.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savesAFileToTheDownloadFolder() throws Exception {
        TestHost.startMain();
        // The URL is read from the same backend config the upgrade tests use, so the download is
        // served by the stub backend.
        String url = TestHost.apiData("config/getconfig", null).get("downAppUrl").getAsString();

        TestHost.module(JavaInterfaceForReactNative.class).downloadFile2DownloadDir("apk", url);

        // The test expects the saved file under this name in the public Downloads folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "upgrade.apk");
        // A toast marks the end of the save, so the test waits for any toast before it reads the
        // file.
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The saved bytes must equal the file the stub backend serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend-data/files/upgrade.apk")), Files.readAllBytes(saved.toPath()));
    }
}
