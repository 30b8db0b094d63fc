// Stand-in for Amap location SDK's AMapLocationListener (device location service): receives the fixes of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
