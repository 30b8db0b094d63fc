/*
 * Wraps the AMap location SDK with a one-shot sign-in location request, with caching off, and a
 * straight-line distance between two coordinates.
 */
package com.lantelor.xiaozaokjmain.json;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

public class LocationHelper {
    private static final String tag = "lu";

    /**
     * One-shot request: each call builds its own client, and the listener stops and destroys it
     * after the first result.
     */
    public static void requestLocation(Context context, AMapLocationListener listener) {
        AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        // Caching is off so the callback gets a fresh fix rather than a stored one.
        option.setLocationCacheEnable(false);
        client.setLocationOption(option);
        client.stopLocation();
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // The caller's listener runs before the client is stopped and destroyed, so the
                // client serves this one result.
                listener.onLocationChanged(amapLocation);
                client.stopLocation();
                client.onDestroy();
            }
        });
        client.startLocation();
    }

    public static float calculateDistance(LatLng start, LatLng end) {
        // Straight-line distance between the two points, as AMapUtils.calculateLineDistance
        // computes it.
        return AMapUtils.calculateLineDistance(start, end);
    }
}
