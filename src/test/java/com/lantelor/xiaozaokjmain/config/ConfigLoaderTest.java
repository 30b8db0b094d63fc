/*
 * Starts MainActivity, asks the app's config loader for the server config, and checks both ends of
 * the call. One end is the deviceOs query value the backend received. The other is the AppConfig
 * parsed from the answer's data with the app's JsonUtils, whose expected values come from the
 * backend's data.
 */
package com.lantelor.xiaozaokjmain.config;

import static org.junit.Assert.assertEquals;

import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.config.model.AppConfig;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void loadConfigGivesTheServersConfig() throws Exception {
        TestHost.startMain();
        RecordingCallback answer = new RecordingCallback();
        ApiFactory.getConfigLoader().loadConfig(answer);
        // Blocks until the RecordingCallback has its answer, so result is set before it is read
        // below.
        answer.await();

        assertEquals("android", TestHost.lastRequest("config/getconfig").query.get("deviceOs"));
        AppConfig config = JsonUtils.fromJson(answer.result.getData(), AppConfig.class);
        assertEquals("app-uploads", config.getOssBucketName());
        assertEquals("https://app.example/h5/vip", config.getVipCenterH5());
        assertEquals(3, config.getCategoryList().size());
        assertEquals("最热", config.getSortTypeList().get(1).getName());
        // The app download URL must sit on the backend's own host: the base URL with its
        // /appapi2/v2_5/ API path replaced by /files/upgrade.apk.
        assertEquals(TestHost.backend().baseUrl().replace("/appapi2/v2_5/", "/files/upgrade.apk"), config.getDownAppUrl());
        assertEquals("3.21.0", config.getVersionContent().getLatestVersions());
        assertEquals(Integer.valueOf(0), config.getVersionContent().getIsForcedUpdate());
    }
}
