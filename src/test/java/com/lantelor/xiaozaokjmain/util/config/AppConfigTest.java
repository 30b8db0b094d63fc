/*
 * Checks that AppConfig reports the built version until ParamsStore holds a bundle version, that
 * it reads that value once and keeps it until resetVersionCache, and that the channel and
 * environment names carry prefixes.
 */
package com.lantelor.xiaozaokjmain.util.config;

import static org.junit.Assert.assertEquals;

import com.lantelor.xiaozaokjmain.download.ParamsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Before
    public void noStoredBundleVersion() {
        // Clears stored params and the cached version so each test starts from the built version,
        // whatever an earlier test stored.
        ParamsStore.reset();
        ParamsStore.setBundleUpdateVersion(null);
        AppConfig.resetVersionCache();
    }

    @Test
    public void versionIsTheBuiltOneUntilAHotUpdateIsStoredAndTheCacheReset() {
        assertEquals("3.20.5", AppConfig.getVersionName());
        assertEquals("version_3_20_5", AppConfig.getVersionTag());

        ParamsStore.setBundleUpdateVersion("v4.1.2a-beta");
        // Still the old value: a newly stored version is not seen until the cache is reset.
        assertEquals("3.20.5", AppConfig.getVersionName());
        AppConfig.resetVersionCache();
        assertEquals("4.1.2a", AppConfig.getVersionName());
        // v4.1.2a-beta gives 4.1.2a as the name, 4.1.2 once normalized, and version_4_1_2a as the
        // tag, with dots turned into underscores.
        assertEquals("4.1.2", AppConfig.getNormalizedVersion());
        assertEquals("version_4_1_2a", AppConfig.getVersionTag());

        ParamsStore.setBundleUpdateVersion("beta");
        AppConfig.resetVersionCache();
        // A stored version with no digits falls back to 1.0.0, not to the built 3.20.5.
        assertEquals("1.0.0", AppConfig.getVersionName());
    }

    @Test
    public void namesCarryTheirPrefixes() {
        assertEquals("channel_huawei", AppConfig.getChannelName());
        assertEquals("net_env_release", AppConfig.getNetEnvName());
    }
}
