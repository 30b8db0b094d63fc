/*
 * Update-check data: a checksum string, a boxed status that is null when absent, a download url
 * and a version text, all read-only here.
 */
package com.lantelor.xiaozaokjmain.api.update;

import com.lantelor.xiaozaokjmain.module.PayMarker;

public class AppUpdate implements PayMarker {
    private String md5;
    private Integer status;
    private String url;
    private String version;

    public String getMd5() {
        return md5;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
