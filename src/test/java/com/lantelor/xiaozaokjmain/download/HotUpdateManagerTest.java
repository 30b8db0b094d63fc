/*
 * Drives the hot-update path on Robolectric. A Wi-Fi broadcast to MainActivity makes the app check
 * the test backend, download and verify the zip, unzip it, and store the next-launch version in
 * ParamsStore. getJSBundleFile then moves the next start onto the new bundle and onto AppConfig's
 * new version. The date of the first Wi-Fi connection limits the check to once per day, and a
 * broken or missing zip must leave the running bundle alone. The tests share ParamsStore and
 * AppConfig's static version cache, so the @After step clears both.
 */
package com.lantelor.xiaozaokjmain.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.lantelor.xiaozaokjmain.util.TimeUtil;
import com.lantelor.xiaozaokjmain.util.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateManagerTest {

    /** The zip the backend serves for versions.json's bundle 3.20.6. */
    private static final String ZIP = "bundle-3.20.6.zip";

    /** A Wi-Fi connection that holds for a second, as MainActivity's receiver hears it. */
    private static void wifiConnects(MainActivity activity, boolean connected) {
        // Builds a connected or disconnected TYPE_WIFI NetworkInfo for the broadcast extra, with
        // the detailed state and the state matching each other.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        // One second of main-looper time lets the receiver run, along with anything it posts with
        // a delay of up to a second, before the caller goes on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Clears both the stored bundle version and AppConfig's cached copy, so the next test's
     * getVersionName sees only the shipped 3.20.5.
     */
    @After
    public void forgetTheBundleVersion() {
        // AppConfig keeps the version in a static, which outlives the test's preferences.
        ParamsStore.setBundleUpdateVersion(null);
        AppConfig.resetVersionCache();
    }

    @Test
    public void firstWifiOfTheDayFetchesTheNewerBundleForTheNextStart() throws Exception {
        MainActivity activity = TestHost.startMain();

        wifiConnects(activity, true);
        // idleUntil keeps idling until the download, the check and the unzip have stored the
        // next-launch version, or until its limit passes.
        TestHost.idleUntil(() -> ParamsStore.getHotUpdateNextLaunchVersion() != null);

        assertEquals("3.20.6", ParamsStore.getHotUpdateNextLaunchVersion());
        // The date is stored as today's yyyyMMdd; a later connection on the same day finds it and
        // skips the check.
        assertEquals(TimeUtil.formatDateYyyyMmDd(System.currentTimeMillis()), ParamsStore.getFirstWifiConnectedDate());
        // The running app keeps its bundle.
        assertEquals("3.20.5", AppConfig.getVersionName());

        // The next start, as MyApplication.onCreate makes it.
        String bundle = HotUpdateManager.getJSBundleFile(activity.getApplication());
        // The returned path points at the unzipped index.android.bundle, byte for byte the one in
        // the backend stubs.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend-data/bundle/index.android.bundle")),
                Files.readAllBytes(Paths.get(bundle)));
        // AppConfig reports the new version only after getJSBundleFile, so the switch happens when
        // the bundle is chosen and not when it is downloaded.
        assertEquals("3.20.6", AppConfig.getVersionName());
        List<Object[]> version = new ArrayList<>();
        // The RN module answers JS through a callback; collecting its arguments shows that JS sees
        // the same version as AppConfig.
        TestHost.module(XZCommonManager.class).getLocalVersion(version::add);
        assertEquals("3.20.6", version.get(0)[0]);
        // A second call returns the same path, so choosing the bundle can be repeated and is not
        // consumed by the first call.
        assertEquals(bundle, HotUpdateManager.getJSBundleFile(activity.getApplication()));
    }

    @Test
    public void checksForAHotUpdateOnTheDaysFirstWifiConnectionOnly() throws Exception {
        // Built with a controller rather than TestHost.startMain so the test can stop and start
        // the same activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        wifiConnects(main.get(), true);
        TestHost.idleUntil(() -> ParamsStore.getHotUpdateNextLaunchVersion() != null);
        assertEquals(TimeUtil.formatDateYyyyMmDd(System.currentTimeMillis()), ParamsStore.getFirstWifiConnectedDate());
        assertEquals("3.20.6", ParamsStore.getHotUpdateNextLaunchVersion());

        // Stopped, then started on a new day with Wi-Fi still connected: checked again.
        ParamsStore.setHotUpdateNextLaunchVersion(null);
        // A past date makes today's connection count as the first of the day again.
        ParamsStore.setFirstWifiConnectedDate("20000101");
        // Stopping and starting, and then a connected broadcast, is enough for a new check once
        // the stored date is old.
        main.stop().start();
        wifiConnects(main.get(), true);
        TestHost.idleUntil(() -> ParamsStore.getHotUpdateNextLaunchVersion() != null);
        assertEquals("3.20.6", ParamsStore.getHotUpdateNextLaunchVersion());

        // As if the next start had taken the bundle: another check would fetch it again.
        ParamsStore.setHotUpdateNextLaunchVersion(null);
        // Disconnecting first makes the next connected broadcast a real change; today's date is
        // already stored, so no check may follow it.
        wifiConnects(main.get(), false);
        main.stop().start();
        wifiConnects(main.get(), true);
        // This wait is meant to run out, because idleUntil has to return without failing when its
        // condition never holds.
        TestHost.idleUntil(() -> ParamsStore.getHotUpdateNextLaunchVersion() != null);

        // A null shows that the second connection on the same day did not check again.
        assertNull(ParamsStore.getHotUpdateNextLaunchVersion());
    }

    @Test
    public void badMd5OrFailedDownloadKeepsTheCurrentBundle() throws Exception {
        MainActivity activity = TestHost.startMain();
        // Builds a zip whose bundle differs from the served one, so its MD5 no longer matches the
        // one versions.json declares.
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(other)) {
            zip.putNextEntry(new ZipEntry("index.android.bundle"));
            zip.write("__BUNDLE_VERSION__ = \"other\";".getBytes());
        }
        // putFile returns the bytes it replaced; the finally block serves them again so other
        // tests get the good zip.
        byte[] served = TestHost.backend().putFile(ZIP, other.toByteArray());
        try {
            // Called directly, which skips the Wi-Fi and date gate.
            HotUpdateManager.checkForUpdate(activity);
            // Long enough for the download, the check and the unzip.
            TestHost.idleUntil(() -> ParamsStore.getHotUpdateNextLaunchVersion() != null);
            // A failed MD5 check stores no next-launch version.
            assertNull(ParamsStore.getHotUpdateNextLaunchVersion());

            // Serving null makes the download itself fail.
            TestHost.backend().putFile(ZIP, null);
            HotUpdateManager.checkForUpdate(activity);
            TestHost.idleUntil(() -> ParamsStore.getHotUpdateNextLaunchVersion() != null);
            assertNull(ParamsStore.getHotUpdateNextLaunchVersion());
        } finally {
            TestHost.backend().putFile(ZIP, served);
        }
        // With no version stored, getJSBundleFile returns null and the version stays 3.20.5.
        assertNull(HotUpdateManager.getJSBundleFile(activity.getApplication()));
        assertEquals("3.20.5", AppConfig.getVersionName());
    }
}
