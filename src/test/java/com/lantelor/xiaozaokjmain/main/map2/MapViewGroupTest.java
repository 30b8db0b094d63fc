/*
 * Tests MapViewGroup, a view embedding an Amap map with place and address texts and a route
 * button, created on the MainActivity from TestHost and attached to its content. Coordinates
 * arrive one setter at a time, and the map moves only once both are set. The route button toasts
 * without coordinates and opens the Amap app link when it can. Otherwise it asks MainActivity for
 * location permission under REQUEST_PERMISSION_MAP, and the result reaches every attached map.
 * Helpers give the device a GPS fix and hide the Amap app.
 */
package com.lantelor.xiaozaokjmain.main.map2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapViewGroupTest {
    /**
     * The permission result handed to MainActivity must list both of these, in the same order as
     * its grant results.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private MainActivity main;

    @Before
    public void setUp() {
        main = TestHost.startMain();
    }

    @Test
    public void coordinatesMoveTheMapOnlyWhenBothAreSetAndTextsShow() {
        MapViewGroup view = attached();
        AMap aMap = ((MapView) view.findViewById(R.id.map)).getMap();

        view.setLatitude(31.2);
        // A lone latitude leaves the camera unset and adds no marker.
        assertNull(aMap.getCameraPosition());
        assertTrue(aMap.getMapScreenMarkers().isEmpty());
        view.setLongitude(121.5);
        assertEquals(31.2, aMap.getCameraPosition().target.latitude, 0);
        assertEquals(121.5, aMap.getCameraPosition().target.longitude, 0);
        // The marker is placed only once the pair is complete.
        assertEquals(1, aMap.getMapScreenMarkers().size());
        assertEquals(121.5, aMap.getMapScreenMarkers().get(0).getPosition().longitude, 0);

        // a later single coordinate waits for its partner
        view.setLatitude(30.0);
        assertEquals(31.2, aMap.getCameraPosition().target.latitude, 0);
        view.setLongitude(120.0);
        assertEquals(30.0, aMap.getCameraPosition().target.latitude, 0);
        // The new pair still leaves one marker, so the old one is replaced rather than added to.
        assertEquals(1, aMap.getMapScreenMarkers().size());

        view.setPlaceName("西湖");
        view.setAddress(null);
        assertEquals("西湖", ((TextView) view.findViewById(R.id.txtPlaceName)).getText().toString());
        // A null address shows as empty text.
        assertEquals("", ((TextView) view.findViewById(R.id.txtAddress)).getText().toString());
    }

    @Test
    public void routeClickToastsWithoutCoordinatesAndOpensTheAmapAppWithThem() {
        MapViewGroup view = attached();
        view.setLatitude(31.2);
        view.findViewById(R.id.imgRoute).performClick();
        // With only latitude set, the click toasts and launches nothing.
        assertEquals("目的地坐标信息缺失，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        view.setLongitude(121.5);
        view.findViewById(R.id.imgRoute).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // Unlike MapActivity, this link uses its own sourceApplication and passes the set values
        // unpadded (31.2, 121.5).
        assertEquals("androidamap://route/plan?sourceApplication=lantelor&dlat=31.2&dlon=121.5&dev=0&m=0&t=0",
                route.getDataString());
    }

    @Test
    public void withoutTheAmapAppEveryMapLoadsTheRouteLinkOnceLocationIsGranted() {
        MapViewGroup view = attached();
        // A second attached map is never clicked; it shows that a granted result reaches every
        // map.
        MapViewGroup other = attached();
        // A GPS fix exists but permission is not yet granted, so the click must request it.
        deviceAt(31.0, 121.0);
        withoutAmapApp();
        view.setLatitude(31.2);
        view.setLongitude(121.5);

        view.findViewById(R.id.imgRoute).performClick();
        assertEquals(MainActivity.REQUEST_PERMISSION_MAP, shadowOf(main).getLastRequestedPermission().requestCode);

        // Permissions are granted before the result is delivered, so checks made while handling it
        // see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Robolectric shows no dialog, so the result is delivered by hand with the same request
        // code.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_MAP, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        // The link runs from the device fix to the destination, longitude first and padded to six
        // decimals: 121.0 becomes 121.000000.
        String link = "https://uri.amap.com/navigation?from=121.000000,31.000000&to=121.500000,31.200000&mode=car&policy=0";
        assertEquals(link, shadowOf((WebView) view.findViewById(R.id.url_view)).getLastLoadedUrl());
        assertEquals(link, shadowOf((WebView) other.findViewById(R.id.url_view)).getLastLoadedUrl());
    }

    @Test
    public void deniedLocationForTheRouteToasts() {
        MapViewGroup view = attached();
        withoutAmapApp();
        view.setLatitude(31.2);
        view.setLongitude(121.5);
        view.findViewById(R.id.imgRoute).performClick();

        // Both permissions are refused, so no route link may load.
        main.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_MAP, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        assertEquals("无法显示路线，请授予定位权限或者下载高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) view.findViewById(R.id.url_view)).getLastLoadedUrl());
    }

    private MapViewGroup attached() {
        // Each call adds another view to the same MainActivity's content, where earlier ones stay
        // attached.
        MapViewGroup view = new MapViewGroup(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    /** The device resolves only the activities it has: the permission dialog, no Amap app. */
    private static void withoutAmapApp() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        ResolveInfo dialog = new ResolveInfo();
        dialog.activityInfo = new ActivityInfo();
        dialog.activityInfo.packageName = packageManager.getPermissionControllerPackageName();
        dialog.activityInfo.name = "GrantPermissionsActivity";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .setPackage(packageManager.getPermissionControllerPackageName()), dialog);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static void deviceAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is set without granting any permission, leaving the grant to the flow under
        // test.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
