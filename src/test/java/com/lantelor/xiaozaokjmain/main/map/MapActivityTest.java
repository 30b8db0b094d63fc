package com.lantelor.xiaozaokjmain.main.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private MapActivity map;

    @Before
    public void setUp() {
        MainActivity main = TestHost.startMain();
        MapActivity.launch(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        map = Robolectric.buildActivity(MapActivity.class, started).setup().get();
    }

    @Test
    public void showsTheFixedPointAndOpensTheAmapRoute() {
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        // A delta of 0 demands the exact coordinates and zoom, with no rounding.
        assertEquals(30.276818, aMap.getCameraPosition().target.latitude, 0);
        assertEquals(120.163733, aMap.getCameraPosition().target.longitude, 0);
        assertEquals(18f, aMap.getCameraPosition().zoom, 0);
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(30.276818, markers.get(0).getPosition().latitude, 0);
        assertEquals(120.163733, markers.get(0).getPosition().longitude, 0);
        // The map's zoom buttons are switched off.
        assertFalse(aMap.getUiSettings().isZoomControlsEnabled());

        map.findViewById(R.id.basicmap).performClick();
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The app link carries the destination in plain decimals, unpadded, as dlat then dlon.
        assertEquals("androidamap://route/plan?sourceApplication=sampleapp&dlat=30.276818&dlon=120.163733&dev=0&m=0&t=0",
                route.getDataString());
    }

    @Test
    public void withoutTheAmapAppTheRouteLinkLoadsInTheWebView() {
        deviceAt(30.25, 120.15);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        map.findViewById(R.id.basicmap).performClick();
        ShadowLooper.idleMainLooper();

        // No Intent is recorded, so the app link never went out.
        assertNull(shadowOf(map).getNextStartedActivity());
        // The web link puts longitude first and pads to six decimals. For example, the device's
        // 120.15 becomes 120.150000 and the destination is written as 120.163733,30.276818.
        assertEquals("https://uri.amap.com/navigation?from=120.150000,30.250000&to=120.163733,30.276818&mode=car&policy=0",
                shadowOf((WebView) map.findViewById(R.id.url_view)).getLastLoadedUrl());
    }

    @Test
    public void signInRadioLocatesAndToastsTheAddress() {
        deviceAt(30.25, 120.15);

        ((RadioButton) map.findViewById(R.id.radio_en)).setChecked(true);
        // Location results arrive through the main looper, so it is run before reading the toast.
        ShadowLooper.idleMainLooper();

        // The toast is latitude, then longitude, each with six decimals.
        assertEquals("30.250000,120.150000", ShadowToast.getTextOfLatestToast());
    }

    private static void deviceAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        // Only fine location is granted here, which the page must find enough to read the GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
