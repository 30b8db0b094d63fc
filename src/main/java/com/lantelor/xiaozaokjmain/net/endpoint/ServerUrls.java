/*
 * Builds the app's API endpoint URLs for UrlSource2 by appending fixed relative paths to a single
 * base URL. The base is used exactly as given, so it must end with a slash for the paths to join.
 * For example, a base ending in api/ gives api/config/getconfig for getConfigUrl.
 */
package com.lantelor.xiaozaokjmain.net.endpoint;

import com.lantelor.xiaozaokjmain.network.url.UrlSource2;

public class ServerUrls implements UrlSource2 {
    /**
     * The prefix for every URL here; no slash is added or checked.
     */
    private final String baseUrl;

    public ServerUrls(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getBuyYearVipAlipayUrl() {
        return baseUrl + "vip/buyyearvip/zhifubao";
    }

    @Override
    public String getBuyYearVipWechatResultUrl() {
        return baseUrl + "vip/buyyearvip/wechat/result";
    }

    @Override
    public String getBuyYearVipWechatUrl() {
        return baseUrl + "vip/buyyearvip/wechat";
    }

    @Override
    public String getOssVoucherUrl() {
        return baseUrl + "user/getossvoucher";
    }

    @Override
    public String getZaoyiScoreUrl() {
        return baseUrl + "user/getzaoyiscore";
    }

    @Override
    public String getScoreSignUrl() {
        return baseUrl + "user/zaoyiscoresign";
    }

    @Override
    public String getPayStatusUrl() {
        return baseUrl + "vip/getpaystatus";
    }

    @Override
    public String getClientVersionUrl() {
        return baseUrl + "config/reportclientversion";
    }

    @Override
    public String getIndustryNewsByIdUrl() {
        return baseUrl + "find/getindustrynewsbyid";
    }

    @Override
    public String getHotUpgradeUrl() {
        return baseUrl + "config/gethotupgrade";
    }

    @Override
    public String getConfigUrl() {
        return baseUrl + "config/getconfig";
    }

    @Override
    public String getBuyYearVipAlipayResultUrl() {
        return baseUrl + "vip/buyyearvip/zhifubao/result";
    }
}
