/*
 * Starts a Umeng platform-info request for the chosen platform as soon as the activity is created.
 * It turns the listener's outcome into an activity result and then finishes. Callers start it
 * through launch with a request code and read the answer in their own onActivityResult. The
 * platform's sign-in screen answers back through this activity's onActivityResult, which hands the
 * result on to UMShareAPI.
 */
package com.lantelor.xiaozaokjmain.thirdpartylogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Signs the user in on a third-party platform through Umeng and answers its caller with the
 * platform's user: result code 3 with extras uid, nickname and avatarUrl, or 2 with msg. A
 * cancel answers RESULT_CANCELED with no extras.
 */
public class ThirdPartyLoginActivity extends AppCompatActivity {

    /**
     * Custom result codes, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can
     * tell all three outcomes apart.
     */
    private static final int RESULT_LOGIN_ERROR = 2;
    private static final int RESULT_LOGIN_SUCCESS = 3;

    private static final String KEY_PLATFORM = "platform";

    public enum LoginPlatform {
        QQ,
        WECHAT,
        SINA
    }

    /**
     * The enum is Serializable, so it travels as an intent extra and onCreate reads it back with
     * getSerializableExtra.
     */
    public static void launch(Activity activity, LoginPlatform platform, int requestCode) {
        Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
        intent.putExtra(KEY_PLATFORM, platform);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginPlatform platform = (LoginPlatform) getIntent().getSerializableExtra(KEY_PLATFORM);
        // When the activity was started without the extra, for example not through launch, it
        // answers with the error result at once.
        if (platform == null) {
            finishWithError();
            return;
        }
        SHARE_MEDIA media;
        switch (platform) {
            case QQ:
                media = SHARE_MEDIA.QQ;
                break;
            case WECHAT:
                media = SHARE_MEDIA.WEIXIN;
                break;
            // SINA, and any enum constant without its own case, maps to SHARE_MEDIA.SINA.
            default:
                media = SHARE_MEDIA.SINA;
                break;
        }
        UMShareAPI.get(this).getPlatformInfo(this, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Intent result = new Intent();
                // Umeng's map keys are renamed for the caller: name becomes nickname and iconurl
                // becomes avatarUrl. A key missing from the map gives a null extra.
                result.putExtra("uid", data.get("uid"));
                result.putExtra("nickname", data.get("name"));
                result.putExtra("avatarUrl", data.get("iconurl"));
                setResult(RESULT_LOGIN_SUCCESS, result);
                finish();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                finishWithError();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // An empty intent still goes back, so the caller's data is non-null but has no
                // extras.
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }

    /**
     * The platforms' own sign-in pages answer here; Umeng reads them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Used both for a missing platform extra and for a Umeng error: it sets result code 2 and a
     * fixed msg text.
     */
    private void finishWithError() {
        Intent result = new Intent();
        result.putExtra("msg", "第三方登录失败");
        setResult(RESULT_LOGIN_ERROR, result);
        finish();
    }
}
