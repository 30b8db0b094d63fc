/*
 * Tests ShareHelper, which wraps Umeng's ShareAction. Each share method builds a UMWeb or UMImage,
 * hands it to a ShareAction, and maps the answer to ShareCallback using the helper's own Platform
 * values. ShareAction's test hooks record every action and can script the next answer as a cancel
 * or an error. Answers are delivered on the main looper, so tests that read Answers idle it first.
 * showShareError turns a platform and a throwable into one of several toasts.
 */
package com.lantelor.xiaozaokjmain.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /** Keeps every answer as "result WECHAT", "cancel QQ", "error SINA: message". */
    static final class Answers implements ShareHelper.ShareCallback {
        /**
         * Keeps callbacks in arrival order, so a test can assert exactly which ones ran and how
         * often.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void onCancel(ShareHelper.Platform platform) {
            got.add("cancel " + platform);
        }

        @Override
        public void onError(ShareHelper.Platform platform, Throwable t) {
            got.add("error " + platform + ": " + t.getMessage());
        }

        @Override
        public void onResult(ShareHelper.Platform platform) {
            got.add("result " + platform);
        }
    }

    private MainActivity main;
    private final Answers answers = new Answers();

    @Before
    public void start() {
        main = TestHost.startMain();
        // The recorded actions are cleared before each test, so lastShare only sees this test's
        // share.
        ShareAction.getSharesForTest().clear();
    }

    private static ShareAction lastShare() {
        List<ShareAction> shares = ShareAction.getSharesForTest();
        // Returns the newest recorded action; with none recorded, get(-1) throws.
        return shares.get(shares.size() - 1);
    }

    @Test
    public void webPageWithImageUrlGoesThroughTheShareBoard() {
        // With no platform given, the share goes through the share board; here the recorded
        // platform is SINA, and the callback receives result SINA.
        ShareHelper.shareWebWithImageUrl(main, "https://app.example/c/3", "Lesson 3", "Fractions made easy",
                "https://img.example/c3.png", answers);
        ShadowLooper.idleMainLooper();

        UMWeb web = (UMWeb) lastShare().getMedia();
        assertEquals("https://app.example/c/3", web.toUrl());
        assertEquals("Lesson 3", web.getTitle());
        assertEquals("Fractions made easy", web.getDescription());
        assertEquals("https://img.example/c3.png", web.getThumbImage().getSource());
        assertEquals(SHARE_MEDIA.SINA, lastShare().getPlatform());
        assertEquals(Arrays.asList("result SINA"), answers.got);
    }

    @Test
    public void urlSharedStraightToOnePlatformWithTitleAndSummaryInPlace() {
        // shareUrl takes the summary before the title, the reverse of shareWebWithImageUrl, and
        // sends straight to the given platform, mapping WECHAT_CIRCLE to
        // SHARE_MEDIA.WEIXIN_CIRCLE.
        ShareHelper.shareUrl(main, ShareHelper.Platform.WECHAT_CIRCLE, "https://app.example/c/3", "Fractions made easy",
                "Lesson 3", "https://img.example/c3.png", R.mipmap.ic_launcher, answers);
        ShadowLooper.idleMainLooper();

        UMWeb web = (UMWeb) lastShare().getMedia();
        assertEquals("Lesson 3", web.getTitle());
        assertEquals("Fractions made easy", web.getDescription());
        assertEquals("https://img.example/c3.png", web.getThumbImage().getSource());
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, lastShare().getPlatform());
        assertEquals(Arrays.asList("result WECHAT_CIRCLE"), answers.got);
    }

    @Test
    public void urlWithoutTitleSummaryOrThumbUrlGetsTheDefaults() {
        // A null title becomes the default title, an empty summary stays empty, and a null thumb
        // URL falls back to the resource id; the media is built before the call returns, so no
        // idling is needed.
        ShareHelper.shareUrl(main, ShareHelper.Platform.QQ, "https://app.example/c/3", null, "", null,
                R.mipmap.ic_launcher, answers);

        UMWeb web = (UMWeb) lastShare().getMedia();
        assertEquals("示例课程", web.getTitle());
        assertEquals("", web.getDescription());
        assertEquals(R.mipmap.ic_launcher, web.getThumbImage().getSource());
    }

    @Test
    public void cancelAndErrorReachTheCallback() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap thumb = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

        // The next answer is scripted as a cancel; shareImage uses the very Bitmap instances
        // passed in as the image and its thumb.
        ShareAction.answerNextWithCancel();
        ShareHelper.shareImage(main, picture, thumb, answers);
        ShadowLooper.idleMainLooper();
        UMImage image = (UMImage) lastShare().getMedia();
        assertSame(picture, image.getSource());
        assertSame(thumb, image.getThumbImage().getSource());

        ShareAction.answerNextWithError("错误码：2008 错误信息：没有安装应用");
        // shareWebWithBitmap makes the picture the page's thumb, and the scripted error's message
        // reaches onError unchanged.
        ShareHelper.shareWebWithBitmap(main, "https://app.example/c/3", "Lesson 3", "Fractions made easy", picture, answers);
        ShadowLooper.idleMainLooper();
        assertSame(picture, ((UMWeb) lastShare().getMedia()).getThumbImage().getSource());

        assertEquals(Arrays.asList("cancel SINA", "error SINA: 错误码：2008 错误信息：没有安装应用"), answers.got);
    }

    @Test
    public void shareErrorToastsTellWhatWentWrong() {
        // A null platform gives the #1 toast regardless of the throwable.
        ShareHelper.showShareError(main, null, new Throwable("x"));
        assertEquals("分享出错#1", ShadowToast.getTextOfLatestToast());
        // A message containing 没有安装应用, whether after an error-code prefix or after a platform
        // name, toasts just that phrase.
        ShareHelper.showShareError(main, ShareHelper.Platform.QQ, new Throwable("错误码：2008 错误信息：没有安装应用"));
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
        ShareHelper.showShareError(main, ShareHelper.Platform.QQ, new Throwable("QQ 没有安装应用"));
        assertEquals("没有安装应用", ShadowToast.getTextOfLatestToast());
        // Any other message gives #2 and a null throwable gives #3; a throwable whose message is
        // null counts as another message and also gives #2.
        ShareHelper.showShareError(main, ShareHelper.Platform.QQ, new Throwable("network down"));
        assertEquals("分享出错#2", ShadowToast.getTextOfLatestToast());
        ShareHelper.showShareError(main, ShareHelper.Platform.QQ, null);
        assertEquals("分享出错#3", ShadowToast.getTextOfLatestToast());
        ShareHelper.showShareError(main, ShareHelper.Platform.QQ, new Throwable());
        assertEquals("分享出错#2", ShadowToast.getTextOfLatestToast());
    }
}
