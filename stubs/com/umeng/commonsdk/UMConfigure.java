// Stand-in for Umeng's UMConfigure (the real SDK fails bytecode verification under the Robolectric
// host): records the pre-initialisation and initialisation the app asks for.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean preInitialized;
    private static boolean initialized;
    private static String channel;

    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = true;
        UMConfigure.channel = channel;
    }

    /**
     * Only sets a flag and the channel; appKey, deviceType and pushSecret are ignored, unlike the
     * real SDK.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
        UMConfigure.channel = channel;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
