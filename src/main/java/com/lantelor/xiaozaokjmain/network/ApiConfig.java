/*
 * Holds shared network settings. BASE_URL comes from the app.baseUrl system property or a fixed
 * default, and CLIENT wraps it in ServerUrls.
 */
package com.lantelor.xiaozaokjmain.network;

import com.lantelor.xiaozaokjmain.network.url.UrlSource2;
import com.lantelor.xiaozaokjmain.net.endpoint.ServerUrls;

/**
 * 网络框架配置参数
 */
public class ApiConfig {

    /**
     * 运行环境
     */
    public static final String RELEASE_ENV = "release";

    /**
     * 基础链接
     */
    public static final String BASE_URL = System.getProperty("app.baseUrl", "https://app.example/appapi2/v2_5/");
    public static final UrlSource2 CLIENT = new ServerUrls(BASE_URL);

    /**
     * Does nothing, and its arguments are ignored.
     */
    public static void logMessage(String TAG, String message) {
    }
}
