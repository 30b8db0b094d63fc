/*
 * Keeps the team id and distribution channel in one preferences cache that is created on first
 * use. Both getters return null until a value has been written, and release drops the cache so the
 * next access re-creates it.
 */
package com.lantelor.xiaozaokjmain.download;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.lantelor.xiaozaokjmain.storage.prefs.SharedPrefsCache;

public class PromotionStore {

    @SuppressLint("StaticFieldLeak")
    private static SharedPrefsCache storage;

    private static final String STORAGE_NAME = "PROMOTION_ASPECT";

    private static final String KEY_TEAM_ID = "erzaoTeamId";

    private static final String KEY_DISTRIBUTION_CHANNEL = "erzaoDistributionChannel";

    public static void setDistributionChannel(String distributionChannel) {
        SharedPrefsCache storage = getStorage();
        storage.putString(KEY_DISTRIBUTION_CHANNEL, distributionChannel);
        storage.apply();
    }

    /**
     * may be null
     */
    public static Long getTeamId() {
        // Passes null as the default, so an unset team id comes back as null rather than zero.
        return getStorage().getLong(KEY_TEAM_ID, null);
    }

    @NonNull
    private static SharedPrefsCache getStorage() {
        if (storage == null) {
            storage = new SharedPrefsCache(STORAGE_NAME);
        }
        return storage;
    }

    public static void release() {
        if (storage != null) {
            storage.clearMemoryCache();
            storage = null;
        }
    }

    /**
     * may be null
     */
    public static String getDistributionChannel() {
        return getStorage().getString(KEY_DISTRIBUTION_CHANNEL, null);
    }

    /**
     * Package-private, unlike the channel setter, so only code in this package can store a team
     * id.
     */
    static void setTeamId(Long teamId) {
        SharedPrefsCache storage = getStorage();
        storage.putLong(KEY_TEAM_ID, teamId);
        storage.apply();
    }
}
