/*
 * Keeps daily date markers, hot-update version names and a push flag in one preferences cache
 * created on first use. Each getter reads back its key with null as default, except the push flag,
 * which defaults to true and so counts as enabled until set otherwise.
 */
package com.lantelor.xiaozaokjmain.download;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.lantelor.xiaozaokjmain.storage.prefs.SharedPrefsCache;

/**
 * Keys are repeated as literals in each getter and setter, so a pair must use the identical
 * string. Every setter uses commit() rather than apply().
 */
public class ParamsStore {
    private static final String STORAGE_NAME = "PARAMS_STORAGE_ASPECT";

    @SuppressLint("StaticFieldLeak")
    private static SharedPrefsCache storage;

    public static void setFirstWifiConnectedDate(String date) {
        SharedPrefsCache storage = getStorage();
        storage.putString("LAST_DATE_OF_DAILY_FIRST_WIFI_CONNECTED", date);
        storage.commit();
    }

    public static void setMainActivityStartDate(String date) {
        SharedPrefsCache storage = getStorage();
        storage.putString("LAST_DATE_OF_MAIN_ACTIVITY_DAILY_FIRST_ON_START", date);
        storage.commit();
    }

    public static void setHotUpdateNextLaunchVersion(String version) {
        SharedPrefsCache storage = getStorage();
        storage.putString("RN_HOT_UPDATE_NEXT_LAUNCH_VERSION", version);
        storage.commit();
    }

    public static void setBundleUpdateVersion(String versionName) {
        SharedPrefsCache storage = getStorage();
        storage.putString("RN_BUNDLE_UPDATE_VERSION", versionName);
        storage.commit();
    }

    public static String getBundleUpdateVersion() {
        return getStorage().getString("RN_BUNDLE_UPDATE_VERSION", null);
    }

    @NonNull
    public static SharedPrefsCache getStorage() {
        if (storage == null) {
            storage = new SharedPrefsCache(STORAGE_NAME);
        }
        return storage;
    }

    /**
     * Only drops the reference without clearing the cache's memory, unlike the release methods of
     * the other stores; the next access builds a new instance.
     */
    public static void reset() {
        storage = null;
    }

    public static boolean isJpushEnabled() {
        // Defaults to true, so an absent key reads as enabled.
        return getStorage().getBoolean("JPUSH_ENABLE", true);
    }

    public static String getFirstWifiConnectedDate() {
        return getStorage().getString("LAST_DATE_OF_DAILY_FIRST_WIFI_CONNECTED", null);
    }

    public static String getMainActivityStartDate() {
        return getStorage().getString("LAST_DATE_OF_MAIN_ACTIVITY_DAILY_FIRST_ON_START", null);
    }

    public static String getHotUpdateNextLaunchVersion() {
        return getStorage().getString("RN_HOT_UPDATE_NEXT_LAUNCH_VERSION", null);
    }

    public static void setJpushEnabled(boolean enabled) {
        SharedPrefsCache storage = getStorage();
        storage.putBoolean("JPUSH_ENABLE", enabled);
        storage.commit();
    }
}
