// Stand-in for JPush's JPushUPSManager (push servers): registering resumes push and answers the registration id, unregistering stops push; both answer return code 0 on the main looper.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

public class JPushUPSManager {
    /**
     * appId, appKey and reserved are ignored here, so registration succeeds whatever keys are
     * given, unlike JPush.
     */
    public static void registerToken(final Context context, String appId, String appKey, String reserved,
                                     final UPSRegisterCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JPushInterface.resumePush(context);
                callBack.onResult(new TokenResult(JPushInterface.getRegistrationID(context), 0));
            }
        });
    }

    public static void unRegisterToken(final Context context, final UPSUnRegisterCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JPushInterface.stopPush(context);
                callBack.onResult(new TokenResult(null, 0));
            }
        });
    }
}
