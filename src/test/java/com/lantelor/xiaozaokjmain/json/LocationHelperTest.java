/*
 * Checks LocationHelper: a one-off request hands over exactly one fix, taken from the Android
 * location service, and then stops; calculateDistance gives distances in metres.
 */
package com.lantelor.xiaozaokjmain.json;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void requestLocationHandsOverOneFixThenStops() {
        Context app = RuntimeEnvironment.getApplication();
        // The fine-location permission is granted so that the request goes ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        // The fix comes from the last known network location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        List<AMapLocation> fixes = new ArrayList<>();
        LocationHelper.requestLocation(app, fixes::add);
        // Thirty seconds of looper time with exactly one fix shows that the request stops after
        // the first.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        assertEquals(1, fixes.size());
        // Error code 0 marks a good fix.
        assertEquals(0, fixes.get(0).getErrorCode());
        assertEquals(39.9, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(116.4, fixes.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void calculateDistanceGivesMetres() {
        // one degree of latitude is about 111.2 km; one of longitude at 60 degrees half of that
        assertEquals(111195, LocationHelper.calculateDistance(new LatLng(30, 120), new LatLng(31, 120)), 10);
        // Within 10 m: at 60 degrees latitude, cos 60° = 0.5 halves the 111195 m of a degree to
        // about 55597 m.
        assertEquals(55597, LocationHelper.calculateDistance(new LatLng(60, 10), new LatLng(60, 11)), 10);
    }
}
