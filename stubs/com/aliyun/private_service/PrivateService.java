// Stand-in for the Aliyun player SDK's PrivateService (it hands the app's encryption file to the native SDK, which this JVM does not have): the file is not read.
package com.aliyun.private_service;

import android.content.Context;

public class PrivateService {

    public static void initService(Context context, String filePath) {
    }
}
