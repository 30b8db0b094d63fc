/*
 * Declares getters that each return one endpoint URL as a string; implementers supply the values,
 * so callers depend on this interface and not on a fixed address.
 */
package com.lantelor.xiaozaokjmain.network.url;

/**
 * The backend's endpoint URLs; ServerUrls builds each one on its base URL.
 */
public interface UrlSource2 {

    String getBuyYearVipAlipayUrl();

    String getBuyYearVipAlipayResultUrl();

    String getBuyYearVipWechatUrl();

    String getBuyYearVipWechatResultUrl();

    String getPayStatusUrl();

    String getOssVoucherUrl();

    String getZaoyiScoreUrl();

    String getScoreSignUrl();

    String getIndustryNewsByIdUrl();

    String getHotUpgradeUrl();

    String getClientVersionUrl();

    String getConfigUrl();
}
