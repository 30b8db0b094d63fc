/*
 * Holds the current user's access token, user id and the video quality last chosen on mobile data,
 * in one preferences cache created on first use. Defaults differ: the token reads as null when
 * unset, while the user id and quality read as an empty string. release only drops the in-memory
 * instance, and the next call re-creates it.
 */
package com.lantelor.xiaozaokjmain.download;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.lantelor.xiaozaokjmain.base.common.debug.XLog;
import com.lantelor.xiaozaokjmain.storage.prefs.SharedPrefsCache;

public class UserStore {
    private static final String TAG = "la";

    private static final String STORAGE_NAME = "USER_CURRENT";

    private static final String KEY_ACCESS_TOKEN = "accessToken";

    private static final String KEY_USER_ID = "userId";

    @SuppressLint("StaticFieldLeak")
    private static SharedPrefsCache storage;
    private static final String KEY_LAST_MOBILE_QUALITY = "lastMobileNetworkVideoQuality";


    /**
     * may be null
     */
    public static String getAccessToken() {
        return getStorage().getString(KEY_ACCESS_TOKEN, null);
    }

    public static String getLastMobileNetworkVideoQuality() {
        // Defaults to an empty string when no quality was saved, and the value read is logged on
        // each call.
        String quality = getStorage().getString(KEY_LAST_MOBILE_QUALITY, "");
        XLog.logVerbose(TAG, "getLastMobileNetworkVideoQuality() = " + quality);
        return quality;
    }

    public static void setUserId(String userId) {
        SharedPrefsCache storage = getStorage();
        storage.putString(KEY_USER_ID, userId);
        storage.apply();
    }

    public static String getUserId() {
        return getStorage().getString(KEY_USER_ID, "");
    }

    public static void release() {
        if (storage != null) {
            storage.clearMemoryCache();
            storage = null;
        }
    }

    static void clearUser() {
        // Calls clear on the whole store rather than removing single keys, so the token and video
        // quality are cleared along with the user id.
        getStorage().clear();
    }

    public static void setAccessToken(String token) {
        SharedPrefsCache sharedPrefs = getStorage();
        sharedPrefs.putString(KEY_ACCESS_TOKEN, token);
        sharedPrefs.apply();
    }

    public static void setLastMobileNetworkVideoQuality(String quality) {
        SharedPrefsCache sharedPrefs = getStorage();
        sharedPrefs.putString(KEY_LAST_MOBILE_QUALITY, quality);
        sharedPrefs.apply();
        // Logs after apply, so the logged value is the one just handed to the cache.
        XLog.logVerbose(TAG, "setLastMobileNetworkVideoQuality " + quality);
    }

    @NonNull
    private static SharedPrefsCache getStorage() {
        if (storage == null) {
            storage = new SharedPrefsCache(STORAGE_NAME);
        }
        return storage;
    }
}
