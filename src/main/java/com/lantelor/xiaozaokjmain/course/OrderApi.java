package com.lantelor.xiaozaokjmain.course;

import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;

/**
 * Callback-based lookups: an order by order number or by trade number, and an industry news entry
 * by numeric id.
 */
public interface OrderApi {
	void queryByOrderNo(String orderNo, ResultCallback callback);
	void queryByTradeNo(String tradeNo, ResultCallback callback);
	void queryIndustryNewsById(long id, ResultCallback callback);
}
