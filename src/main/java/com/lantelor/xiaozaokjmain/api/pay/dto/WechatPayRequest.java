/*
 * Carries the parameters of a WeChat payment call as read-only strings. There are no setters, so
 * each value either comes from reflective binding or stays null.
 */
package com.lantelor.xiaozaokjmain.api.pay.dto;

import androidx.annotation.NonNull;

/**
 * 微信支付请求信息
 */
public class WechatPayRequest {

    // 商家向财付通申请的商家id
    private String partnerId;

    // 预支付订单
    private String prepayId;

    // 随机串，防重发
    private String nonceStr;

    // 时间戳，防重发
    private String timesTamp;

    // 商家根据财付通文档填写的数据和签名
    private String packageValue;

    // 商家根据微信开放平台文档对数据做的签名
    private String sign;

    private String appId;

    /**
     * orderNo has a getter but is the only field that toString leaves out.
     */
    private String orderNo;

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    @NonNull
    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so the result is never null,
        // matching @NonNull; for example, an unset sign prints as sign='null'.
        return "WechatPayRequestInfo{" +
                "timesTamp='" + timesTamp + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", appId='" + appId + '\'' +
                ", sign='" + sign + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                '}';
    }
}
