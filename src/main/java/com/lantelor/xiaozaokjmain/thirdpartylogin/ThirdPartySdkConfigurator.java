/*
 * Wraps Umeng's UMConfigure with one app key for both steps: configure calls preInit, and init
 * calls init for the phone device type with a null push secret.
 */
package com.lantelor.xiaozaokjmain.thirdpartylogin;

import android.app.Application;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Umeng's set-up, in the two steps its privacy rules ask for: configure at every start, before
 * the user has agreed to the protocol (collects nothing), and init once the user has agreed.
 */
public class ThirdPartySdkConfigurator {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static void configure(Application application, String channel) {
        UMConfigure.preInit(application, UMENG_APP_KEY, channel);
    }

    /**
     * Expected to run only after configure, once the user has agreed.
     */
    public static void init(Context context, String channel) {
        UMConfigure.init(context, UMENG_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
