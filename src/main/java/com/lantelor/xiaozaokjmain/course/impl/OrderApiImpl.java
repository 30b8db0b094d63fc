/*
 * Each lookup follows the same steps: it starts from the common parameter list, adds one lookup
 * key, takes the endpoint from ApiConfig.CLIENT and posts through a JsonRequestTask that reports
 * to the caller's callback. The order-number lookup uses the WeChat yearly VIP result URL, and the
 * trade-number lookup uses the Alipay one.
 */
package com.lantelor.xiaozaokjmain.course.impl;

import com.lantelor.xiaozaokjmain.network.ApiConfig;
import com.lantelor.xiaozaokjmain.course.OrderApi;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.ObjectParam;
import com.lantelor.xiaozaokjmain.network.callback.result.StringParam;
import com.lantelor.xiaozaokjmain.net.JsonRequestTask;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;

import java.util.List;

public class OrderApiImpl implements OrderApi {
	@Override
	public void queryByOrderNo(String orderNo, ResultCallback callback) {
		List<NameValueParam> params = CommonParams.buildCommonParams();
		params.add(new ObjectParam("orderNo", orderNo));
		String url = ApiConfig.CLIENT.getBuyYearVipWechatResultUrl();
		new JsonRequestTask(callback)
				.setupPost(url, params)
				.execute();
	}

	@Override
	public void queryByTradeNo(String tradeNo, ResultCallback callback) {
		List<NameValueParam> params = CommonParams.buildCommonParams();
		params.add(new ObjectParam("tradeNo", tradeNo));
		String url = ApiConfig.CLIENT.getBuyYearVipAlipayResultUrl();
		new JsonRequestTask(callback)
				.setupPost(url, params)
				.execute();
	}

	@Override
	public void queryIndustryNewsById(long id, ResultCallback callback) {
		List<NameValueParam> params = CommonParams.buildCommonParams();
		// The primitive id is boxed with Long.valueOf and wrapped in a StringParam, while the
		// other two lookups pass their String keys in an ObjectParam.
		params.add(new StringParam("id", Long.valueOf(id)));
		String url = ApiConfig.CLIENT.getIndustryNewsByIdUrl();
		new JsonRequestTask(callback)
				.setupPost(url, params)
				.execute();
	}
}
