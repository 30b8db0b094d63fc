/*
 * One static call that obtains Umeng's UMShareAPI for an activity; the returned object is not
 * kept.
 */
package com.lantelor.xiaozaokjmain.rn;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;

/**
 * Umeng share set-up for the activities that share or sign in.
 */
public class ShareModule {

    /**
     * Binds Umeng's share API to the activity; its results then reach Umeng through
     * ShareHelper.onActivityResult.
     */
    public static void initSocialSDK(Activity activity) {
        UMShareAPI.get(activity);
    }
}
