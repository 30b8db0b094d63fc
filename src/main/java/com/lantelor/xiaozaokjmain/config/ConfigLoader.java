/*
 * Fetches app configuration and delivers the outcome through the given callback, not a return
 * value.
 */
package com.lantelor.xiaozaokjmain.config;

import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;

public interface ConfigLoader {
	void loadConfig(ResultCallback callback);
}
