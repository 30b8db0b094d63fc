// Stand-in for Umeng share's ShareAction (share service): records each share where a test can read it and answers onStart then onResult on the main looper, or cancel/error when a test asked for it.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * share() goes to the platform set with setPlatform; open() stands for the share panel, where the
 * user picks the first platform of the display list. answerNextWithCancel and answerNextWithError
 * (stand-in controls) change the answer of the next share only.
 */
public class ShareAction {
    private static final List<ShareAction> shares = new ArrayList<>();
    private static boolean nextCancel;
    private static String nextErrorMessage;

    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private Object media;
    private UMShareListener callback;

    /**
     * The activity is ignored; the real ShareAction keeps it to start the chosen platform.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    /**
     * The UMImage or UMWeb given to withMedia.
     */
    public Object getMedia() {
        return media;
    }

    /**
     * No platform app is started, unlike the real share(), which hands the media to the chosen
     * platform.
     */
    public void share() {
        send();
    }

    public void open() {
        platform = displayList[0];
        send();
    }

    /**
     * Stand-in control: the next share answers onCancel.
     */
    public static synchronized void answerNextWithCancel() {
        nextCancel = true;
        nextErrorMessage = null;
    }

    /**
     * Stand-in control: the next share answers onError with a Throwable of this message.
     */
    public static synchronized void answerNextWithError(String message) {
        nextCancel = false;
        nextErrorMessage = message;
    }

    /**
     * Every share so far, oldest first; a test may clear the list.
     */
    public static synchronized List<ShareAction> getSharesForTest() {
        return shares;
    }

    private void send() {
        final boolean cancel;
        final String errorMessage;
        synchronized (ShareAction.class) {
            shares.add(this);
            cancel = nextCancel;
            errorMessage = nextErrorMessage;
            nextCancel = false;
            nextErrorMessage = null;
        }
        final SHARE_MEDIA target = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(target);
                if (cancel) {
                    callback.onCancel(target);
                } else if (errorMessage != null) {
                    callback.onError(target, new Throwable(errorMessage));
                } else {
                    callback.onResult(target);
                }
            }
        });
    }
}
