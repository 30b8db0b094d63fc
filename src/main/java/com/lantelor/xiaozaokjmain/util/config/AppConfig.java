/*
 * Builds the channel, network-environment and version identifiers, each as a fixed prefix plus a
 * value. The version name is computed once from the bundle update version stored in ParamsStore,
 * or from a default when none is stored. It is then cached in a static field until
 * resetVersionCache clears and recomputes it.
 */
package com.lantelor.xiaozaokjmain.util.config;

import androidx.annotation.NonNull;

import com.lantelor.xiaozaokjmain.download.AppUpgrader;
import com.lantelor.xiaozaokjmain.download.ParamsStore;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.util.VersionUtils;

/**
 * Description : 软件配置信息
 */
public class AppConfig {

    public static final boolean DEBUG = false;

    private static final String CHANNEL_PREFIX = "channel_";
    private static final String NET_ENV_PREFIX = "net_env_";
    private static final String VERSION_PREFIX = "version_";

    private static final String CONFIG_KEY     = "bcu";

    @NonNull
    public static String getChannelName() {
        return CHANNEL_PREFIX + AppUpgrader.getChannel();
    }

    @NonNull
    public static String getNetEnvName() {
        return NET_ENV_PREFIX + "release";
    }

    /**
     * Null means the value is not yet computed; getVersionName fills it and resetVersionCache
     * clears it.
     */
    private static String cachedVersion;

    public static String getVersionName() {
        if (cachedVersion == null) {
            String bundleVersion = ParamsStore.getBundleUpdateVersion();
            if (bundleVersion != null) {
                // extractVersion keeps lowercase letter suffixes, so a stored 3.21.0b stays
                // 3.21.0b.
                cachedVersion = VersionUtils.extractVersion(bundleVersion);
            } else {
                cachedVersion =  VersionUtils.extractVersion("3.20.5");
            }
            // A stored value with no digits extracts to an empty string and falls back to 1.0.0.
            if (ValueUtils.isEmpty(cachedVersion)) {
                cachedVersion = "1.0.0";
            }
        }
        return cachedVersion;
    }

    @NonNull
    public static String getVersionTag() {
        // Dots become underscores, so 3.20.5 gives version_3_20_5.
        return VERSION_PREFIX + getVersionName().replace('.', '_');
    }

    public static String getNormalizedVersion() {
        // Strips any letter suffix that getVersionName kept, so 3.21.0b becomes 3.21.0.
        return VersionUtils.extractNumericVersion(getVersionName());
    }

    /**
     * 重置版本缓存
     */
    public static void resetVersionCache() {
        cachedVersion = null;
        // Recomputes immediately from the current ParamsStore value, so later readers get the
        // refreshed version.
        getVersionName();
    }
}
