// Stand-in for Amap location SDK's AMapLocation (device location service): an android.location.Location with Amap's error fields; a fix's address is made from its own coordinates, e.g. "30.276818,120.163733" (no reverse geocoding here), and its province stays empty.
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String locationDetail = "";
    private String address = "";
    private String province = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
        address = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }
}
