/*
 * Wraps the UMeng share SDK behind its own Platform enum and ShareCallback. shareImage,
 * shareWebWithBitmap and shareWebWithImageUrl open the SDK's share panel listing five platforms,
 * while shareUrl sends one web link straight to a single chosen platform. Every share goes through
 * createListener, which maps the SDK's SHARE_MEDIA back to Platform before calling the callback,
 * and showShareError turns a failure into a toast. Hosts pass their activity results to
 * onActivityResult, which hands them on to UMShareAPI.
 */
package com.lantelor.xiaozaokjmain.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

public class ShareHelper {

    private static String LOG_TAG = "a";

    public enum Platform {
        WECHAT,
        WECHAT_CIRCLE,
        SINA, // 微博
        QQ,
        QZONE
    }

    public interface ShareCallback {
        void onCancel(Platform platform);
        void onError(Platform platform, Throwable t);
        void onResult(Platform platform);
    }

    /**
     * Returns null for any media outside the five; a null argument throws NullPointerException at
     * the switch.
     */
    private static Platform fromShareMedia(SHARE_MEDIA shareMedia) {
        switch (shareMedia) {
            case WEIXIN:
                return Platform.WECHAT;

            case WEIXIN_CIRCLE:
                return Platform.WECHAT_CIRCLE;

            case SINA:
                return Platform.SINA;

            case QQ:
                return Platform.QQ;

            case QZONE:
                return Platform.QZONE;

            default:
                return null;
        }
    }

    /**
     * Every Platform constant has a case, so null comes back only if a constant is added without
     * one; a null platform throws NullPointerException at the switch.
     */
    private static SHARE_MEDIA toShareMedia(Platform platform) {
        switch (platform) {
            case WECHAT:
                return SHARE_MEDIA.WEIXIN;

            case WECHAT_CIRCLE:
                return SHARE_MEDIA.WEIXIN_CIRCLE;

            case SINA:
                return SHARE_MEDIA.SINA;

            case QQ:
                return SHARE_MEDIA.QQ;

            case QZONE:
                return SHARE_MEDIA.QZONE;

            default:
                return null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * thumb is attached as the image's thumbnail only when it is non-null.
     */
    public static void shareImage(Activity activity, Bitmap bitmap, Bitmap thumb, ShareCallback callback) {
        UMImage image = new UMImage(activity, bitmap);
        if (thumb != null) {
            image.setThumb(new UMImage(activity, thumb));
        }
        new ShareAction(activity).withMedia(image).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(createListener(callback)).open();
    }

    /**
     * Same as shareWebWithImageUrl except that the preview image comes from an in-memory bitmap;
     * both open the panel rather than sharing to one platform.
     */
    public static void shareWebWithBitmap(Activity activity, String webUrl, String title, String summary, Bitmap bitmap, ShareCallback callback) {
        UMWeb web = new UMWeb(webUrl, title, summary, new UMImage(activity, bitmap));
        new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setCallback(createListener(callback)).open();
    }

    public static void shareWebWithImageUrl(Activity activity, String webUrl, String title, String summary, String imageUrl, ShareCallback callback) {
        UMWeb web = new UMWeb(webUrl, title, summary, new UMImage(activity, imageUrl));
        new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setCallback(createListener(callback)).open();
    }

    /**
     * Shares directly through setPlatform and share(), unlike the panel methods that call open().
     * callback must be non-null, because both the early return and the listener call it.
     */
    public static void shareUrl(
            Activity activity,
            Platform platform,
            String webUrl,
            String summary,
            String title,
            String thumbUrl,
            @DrawableRes int thumb,
            ShareCallback callback) {
        XLog.logVerbose(LOG_TAG, "shareUrl(" + activity + ", " + platform + ", " + webUrl + ", " + summary + ", " + title + ", " + thumbUrl + ")");
        SHARE_MEDIA share_media = toShareMedia(platform);
        // An unmapped platform ends as a cancel with a null platform rather than as an error.
        if (share_media == null) {
            callback.onCancel(null);
            return;
        }

        UMImage image;
        // e.g. thumbUrl "" uses the drawable resource id in thumb, while any non-empty string,
        // even " ", is treated as a URL.
        if (thumbUrl == null || thumbUrl.equals("")) {
            image = new UMImage(activity, thumb);
        } else {
            image = new UMImage(activity, thumbUrl);
        }

        // Null or empty titles get the fixed default; whitespace-only titles are kept as given.
        if (title == null || title.equals("")) {
            title = "示例课程";
        }

        if (summary == null) {
            summary = "";
        }

        new ShareAction(activity)
                .setPlatform(share_media)
                .withMedia(new UMWeb(webUrl, title, summary, image))
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(createListener(callback))
                .share();
    }

    @NonNull
    private static UMShareListener createListener(final ShareCallback callback) {
        // Logs each SDK event and forwards it to callback with the platform converted by
        // fromShareMedia, which may be null.
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.i(LOG_TAG, "onStart share_media = " + share_media.toString());
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i(LOG_TAG, "onResult share_media = " + share_media.toString());

                callback.onResult(fromShareMedia(share_media));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Log.i(LOG_TAG, "onError share_media = " + share_media.toString());

                // The error is posted to Bugly before the callback runs, so a callback that throws
                // does not stop the report.
                XLog.reportException(throwable); // 上报分享错误
                callback.onError(fromShareMedia(share_media), throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Log.i(LOG_TAG, "onCancel share_media = " + share_media.toString());

                callback.onCancel(fromShareMedia(share_media));
            }
        };
    }

    public static void showShareError(Activity activity, Platform platform, Throwable throwable) {
        // A null platform takes precedence over any throwable, so an unmapped media always shows
        // #1.
        if (platform == null) {
            Toast.makeText(activity, "分享出错#1", Toast.LENGTH_SHORT).show();
        } else if (throwable != null) {
            // A null message counts as empty, because switching on a null string throws
            // NullPointerException.
            final String errorMessage = throwable.getMessage() == null ? "" : throwable.getMessage();
            switch (errorMessage) {
                case "错误码：2008 错误信息：没有安装应用":
                    Toast.makeText(activity, "没有安装应用", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    // Catches messages that contain the not-installed text with other wording
                    // around it; the exact-match case above shows the same toast.
                    if (errorMessage.contains("没有安装应用")) {
                        Toast.makeText(activity, "没有安装应用", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "分享出错#2", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {
            // Reached when the platform is known but no throwable was given.
            Toast.makeText(activity, "分享出错#3", Toast.LENGTH_SHORT).show();
        }
    }
}
