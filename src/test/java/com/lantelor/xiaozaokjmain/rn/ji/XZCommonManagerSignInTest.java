/*
 * Tests XZCommonManager.checkLocationValidForSignIn under Robolectric, where the device's fix is
 * the shadow LocationManager's last known GPS location and permissions are granted or denied on
 * the shadow application. Each test calls check(), which passes a school map and a recording
 * callback to the module. It then drains the main looper, so that answers posted there land in
 * answers. One test covers a missing permission: the module asks MainActivity for it, the test
 * then feeds onRequestPermissionsResult by hand, and the stored check either resumes or fails.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XZCommonManagerSignInTest {
    /**
     * The same array is passed to onRequestPermissionsResult, so each grant or denial result lines
     * up with its permission.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private MainActivity main;
    /**
     * Each callback call appends its whole argument array, so [0] is the success flag and [1] is
     * the fix map or the message; tests clear it between phases.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        main = TestHost.startMain();
    }

    @Test
    public void signInInsideTheRadiusAnswersTheFixAndOutsideAnswersFalse() {
        grantLocation();
        deviceAt(30.276818, 120.163733);

        // about 111 m north of the device
        check(JavaOnlyMap.of("latitude", 30.277818, "longitude", 120.163733, "signInValidRadius", 200));
        // 0.001 degree of latitude is about 111 m, which is inside 200, so the check answers true
        // with the device's fix: signAddress joins the device's latitude and longitude with a
        // comma, and the coordinates are the device's, not the school's.
        assertEquals(1, answers.size());
        assertEquals(true, answers.get(0)[0]);
        Map<String, Object> fix = ((ReadableMap) answers.get(0)[1]).toHashMap();
        assertEquals("30.276818,120.163733", fix.get("signAddress"));
        assertEquals(30.276818, (Double) fix.get("latitude"), 1e-9);
        assertEquals(120.163733, (Double) fix.get("longitude"), 1e-9);

        answers.clear();
        // The same school sent as numeric strings is still parsed; with radius 100 the 111 m gap
        // falls outside, so the answer is false with a null second argument.
        check(JavaOnlyMap.of("latitude", "30.277818", "longitude", "120.163733", "signInValidRadius", "100"));
        assertEquals(1, answers.size());
        assertEquals(false, answers.get(0)[0]);
        assertNull(answers.get(0)[1]);
    }

    @Test
    public void badInputAndMissingFixAnswerTheirMessages() {
        // Permission is not granted yet, but unreadable input still answers with a failure message
        // instead of a permission request, so the input is checked first.
        check(JavaOnlyMap.of("latitude", "north", "longitude", 120.0, "signInValidRadius", 100));
        assertEquals(false, answers.get(0)[0]);
        assertEquals("定位失败, 请稍后重试", answers.get(0)[1]);

        answers.clear();
        grantLocation();
        // With permission but no last known fix, the message differs from the bad-input one, so
        // the two failures can be told apart.
        check(JavaOnlyMap.of("latitude", 30.0, "longitude", 120.0, "signInValidRadius", 100));
        assertEquals(1, answers.size());
        assertEquals(false, answers.get(0)[0]);
        assertEquals("定位失败失败, 请稍后重试", answers.get(0)[1]);
    }

    @Test
    public void locationPermissionAnswerInMainActivityRunsTheCheckOrFails() {
        deviceAt(30.0, 120.0);
        // Without permission nothing is answered, and the module asks MainActivity for it under
        // REQUEST_PERMISSION_LOCATION, holding the school until the result.
        check(JavaOnlyMap.of("latitude", 30.0, "longitude", 120.0, "signInValidRadius", 50));
        assertTrue(answers.isEmpty());
        assertEquals(MainActivity.REQUEST_PERMISSION_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestCode);

        grantLocation();
        // The grant resumes the held check, and its answer is posted to the main looper, hence the
        // idle; device and school coincide, so the distance 0 is within 50.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_LOCATION, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertEquals(true, answers.get(0)[0]);

        answers.clear();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        check(JavaOnlyMap.of("latitude", 30.0, "longitude", 120.0, "signInValidRadius", 50));
        // A denial answers at once, with no idling, with the missing-permission message.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_LOCATION, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertEquals(false, answers.get(0)[0]);
        assertEquals("缺少定位权限, 定位失败", answers.get(0)[1]);
    }

    private void check(ReadableMap school) {
        // Runs the module's check with a recording callback, then idles the main looper so posted
        // answers arrive before this returns.
        TestHost.module(XZCommonManager.class).checkLocationValidForSignIn(school, args -> answers.add(args));
        ShadowLooper.idleMainLooper();
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    }

    /**
     * Stamps the fix with the current time and sets it as the GPS last known location; tests that
     * skip this have no fix.
     */
    private static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
