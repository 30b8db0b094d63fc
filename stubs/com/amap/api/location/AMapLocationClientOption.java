// Stand-in for Amap location SDK's AMapLocationClientOption (device location service): only the single-fix choice changes what the stand-in client does.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean onceLocation;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public enum AMapLocationPurpose {
        SignIn
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /**
     * Ignored here; in the SDK it makes a single fix wait for the most accurate result of the last
     * three seconds.
     */
    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean locationCacheEnable) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    /**
     * As in the SDK, the sign-in purpose means a single fix.
     */
    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
        if (locationPurpose == AMapLocationPurpose.SignIn) {
            onceLocation = true;
        }
    }
}
