// Stand-in for Umeng share's UMShareAPI (sign-in service): getPlatformInfo answers failed on the main looper unless a test set a user with setTestUser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private static Map<String, String> testUser;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * Nothing is waiting for a platform's activity here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The activity is unused, unlike the real SDK, which launches the platform's authorization
     * from it.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> user;
        synchronized (UMShareAPI.class) {
            user = testUser == null ? null : new HashMap<>(testUser);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (user == null) {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable("failed"));
                } else {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, user);
                }
            }
        });
    }

    /**
     * Stand-in control: the signed-in user's profile (e.g. uid, name, iconurl) every following
     * getPlatformInfo answers with; null signs out.
     */
    public static synchronized void setTestUser(Map<String, String> user) {
        testUser = user == null ? null : new HashMap<>(user);
    }
}
