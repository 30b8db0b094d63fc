/*
 * Gives static access to the network layer. API is one HttpRequester built when the class loads,
 * while the score, order, config and pay services are each created on the first get and then
 * reused. getFileService returns the OrderApi and getUploadService the PayApi. resetServices drops
 * those four cached objects so the next getter builds new ones, but API is final and isn't reset.
 * createFileDownloader returns a new OkHttpFileDownloader on each call.
 */
package com.lantelor.xiaozaokjmain.network;

import com.lantelor.xiaozaokjmain.config.ConfigLoader;
import com.lantelor.xiaozaokjmain.config.impl.ConfigLoaderImpl;
import com.lantelor.xiaozaokjmain.course.OrderApi;
import com.lantelor.xiaozaokjmain.course.impl.OrderApiImpl;
import com.lantelor.xiaozaokjmain.api.pay.PayApi;
import com.lantelor.xiaozaokjmain.api.pay.impl.PayApiImpl;
import com.lantelor.xiaozaokjmain.api.score.ScoreApi;
import com.lantelor.xiaozaokjmain.api.score.impl.ScoreApiImpl;
import com.lantelor.xiaozaokjmain.network.callback.FileDownloader;
import com.lantelor.xiaozaokjmain.network.callback.HttpApi;
import com.lantelor.xiaozaokjmain.net.HttpRequester;
import com.lantelor.xiaozaokjmain.net.OkHttpFileDownloader;

public class ApiFactory extends ApiConfig {

	private static ScoreApi scoreApi;
	private static OrderApi orderApi;
	private static ConfigLoader configLoader;
	private static PayApi payApi;

	public static final HttpApi API = new HttpRequester();

	/**
	 * 获取配置接口加载类
	 */
	public static ConfigLoader getConfigLoader() {
		if (configLoader == null) {
			configLoader = new ConfigLoaderImpl();
		}
		return configLoader;
	}

	/**
	 * 创建文件下载器
	 */
	public static FileDownloader createFileDownloader() {
		return new OkHttpFileDownloader();
	}

	public static OrderApi getFileService() {
		if (orderApi == null) {
			orderApi = new OrderApiImpl();
		}
		return orderApi;
	}

	public static ScoreApi getScoreApi() {
		if (scoreApi == null) {
			scoreApi = new ScoreApiImpl();
		}
		return scoreApi;
	}

	public static void resetServices() {
		scoreApi		= null;
		orderApi 		= null;
		configLoader 	= null;
		payApi			= null;
	}

	public static PayApi getUploadService() {
		if (payApi == null) {
			payApi = new PayApiImpl();
		}
		return payApi;
	}
}
