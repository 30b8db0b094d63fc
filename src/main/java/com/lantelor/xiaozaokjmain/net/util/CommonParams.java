/*
 * Builds a fresh list of shared request parameters: the app version name as clientVersion and the
 * fixed os value android. Each call returns a new mutable list, so callers can append their own
 * parameters.
 */
package com.lantelor.xiaozaokjmain.net.util;

import androidx.annotation.NonNull;

import com.lantelor.xiaozaokjmain.network.callback.NameValueParam;
import com.lantelor.xiaozaokjmain.network.callback.result.PlainParam;
import com.lantelor.xiaozaokjmain.util.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CommonParams {
    @NonNull
    public static List<NameValueParam> buildCommonParams() {
        List<NameValueParam> list = new ArrayList<>();
        list.add(new PlainParam("clientVersion", AppConfig.getVersionName()));
        list.add(new PlainParam("os", "android"));
        return list;
    }
}
