/*
 * Drives third-party login from the JS module through to the result callbacks. thirdPartyLogin
 * makes MainActivity start ThirdPartyLoginActivity for a result. answerLogin then runs that screen
 * under Robolectric and delivers its result back to MainActivity, and the ok or err callback
 * records the outcome. Login succeeds only when a static test user has been set on UMShareAPI.
 * signOut clears that user after every test.
 */
package com.lantelor.xiaozaokjmain.thirdpartylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZMineLogicManager;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginActivityTest {

    /** A JS function: keeps the arguments of every call. */
    static final class JsCallback implements Callback {
        /**
         * Each invoke adds one list of arguments, so a single callback call with three values
         * shows up as one inner list of three.
         */
        final List<List<Object>> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(Arrays.asList(args));
        }
    }

    /**
     * There is one recorder for success and one for error, so a test can assert which callback
     * fired and also that the other never did.
     */
    private final JsCallback ok = new JsCallback();
    private final JsCallback err = new JsCallback();

    @After
    public void signOut() {
        // The test user is static, so without this reset a user set by one test would make a login
        // in a later test succeed.
        UMShareAPI.setTestUser(null);
    }

    /** Runs the login screen MainActivity started and hands its answer back, as Android would. */
    private static void answerLogin(MainActivity main) {
        // The activity request is taken from main's shadow, and the test expects request code 2050
        // and the login activity class before it runs anything.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2050, started.requestCode);
        assertEquals(ThirdPartyLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The login activity is built from the exact intent main sent, so it receives the same
        // platform extra; setup takes it through its lifecycle.
        ThirdPartyLoginActivity login = Robolectric.buildActivity(ThirdPartyLoginActivity.class, started.intent)
                .setup().get();
        // Idling lets any work the login screen posted run to completion before its result code
        // and intent are read.
        ShadowLooper.idleMainLooper();
        // Handing the login screen's result to main is the step that makes the ok or err callback
        // fire.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void jsLogsInWithWechatAndGetsTheUser() {
        MainActivity main = TestHost.startMain();
        Map<String, String> user = new HashMap<>();
        user.put("uid", "wx-1");
        user.put("name", "Xiao Ming");
        user.put("iconurl", "https://img.example/wx-1.png");
        // This map is what a successful login hands back; the ok callback must receive uid, name
        // and iconurl in that order.
        UMShareAPI.setTestUser(user);

        TestHost.module(XZMineLogicManager.class).thirdPartyLogin("wechat", ok, err);
        answerLogin(main);

        assertEquals(Arrays.asList(Arrays.<Object>asList("wx-1", "Xiao Ming", "https://img.example/wx-1.png")), ok.calls);
        assertEquals(0, err.calls.size());
    }

    @Test
    public void failedQqLoginAnswersTheError() {
        MainActivity main = TestHost.startMain();

        // No test user is set in this test, so the qq login fails and the err callback gets the
        // fixed failure text.
        TestHost.module(XZMineLogicManager.class).thirdPartyLogin("qq", ok, err);
        answerLogin(main);

        assertEquals(Arrays.asList(Arrays.<Object>asList("第三方登录失败")), err.calls);
        assertEquals(0, ok.calls.size());
    }

    @Test
    public void eachPlatformNameOpensTheLoginScreenForItsPlatform() {
        MainActivity main = TestHost.startMain();
        XZMineLogicManager mine = TestHost.module(XZMineLogicManager.class);
        String[] names = {"qq", "wechat", "sina"};
        // This array runs in parallel with names, so index i pairs each JS name with the enum
        // value it must put in the intent.
        ThirdPartyLoginActivity.LoginPlatform[] platforms = {ThirdPartyLoginActivity.LoginPlatform.QQ,
                ThirdPartyLoginActivity.LoginPlatform.WECHAT, ThirdPartyLoginActivity.LoginPlatform.SINA};

        for (int i = 0; i < names.length; i++) {
            mine.thirdPartyLogin(names[i], ok, err);
            // Each call starts a new activity, and getNextStartedActivityForResult consumes it, so
            // every loop pass reads the intent from its own call.
            assertEquals(platforms[i], shadowOf(main).getNextStartedActivityForResult().intent
                    .getSerializableExtra("platform"));
        }
    }

    @Test
    public void unknownPlatformFailsAtOnceWithoutTheLoginScreen() {
        MainActivity main = TestHost.startMain();

        TestHost.module(XZMineLogicManager.class).thirdPartyLogin("facebook", ok, err);

        assertEquals(Arrays.asList(Arrays.<Object>asList("登录失败, 不支持的第三方登录类型")), err.calls);
        // A null here means no activity was started for the unsupported name, and the error was
        // returned at once.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
