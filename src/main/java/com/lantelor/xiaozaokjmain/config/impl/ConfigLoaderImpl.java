/*
 * Posts the common request parameters plus deviceOs=android to the config URL from
 * ApiConfig.CLIENT, and passes the response to the caller's callback through a JsonRequestTask.
 */
package com.lantelor.xiaozaokjmain.config.impl;

import com.lantelor.xiaozaokjmain.network.ApiConfig;
import com.lantelor.xiaozaokjmain.config.ConfigLoader;
import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.network.callback.result.ObjectParam;
import com.lantelor.xiaozaokjmain.net.JsonRequestTask;
import com.lantelor.xiaozaokjmain.net.util.CommonParams;

import java.util.List;

public class ConfigLoaderImpl implements ConfigLoader {
	@Override
	public void loadConfig(ResultCallback callback) {
		List<NameValueParam> params = CommonParams.buildCommonParams();
		// Appended after the common set, so the OS marker is sent alongside every shared
		// parameter.
		params.add(new ObjectParam("deviceOs", "android"));
		String url = ApiConfig.CLIENT.getConfigUrl();
		new JsonRequestTask(callback)
				.setupPost(url, params)
				.execute();
	}
}
