/*
 * Checks how XZCommonManager drives JPush, Umeng analytics and Bugly crash reports from JS.
 * setJpushEnable stops or resumes push, and getJpushEnable reads the switch back.
 * userAgreedProtocol starts all three SDKs, then answers its callback once. The tests idle the
 * main looper after a call and before asserting its effect. The last test shows the consent path
 * needs a live MainActivity: once it is destroyed, nothing starts and JS never hears back.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.DynamicFromObject;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushSwitchAndConsentTest {

    /** A JS function: keeps the arguments of every call. */
    static final class JsCallback implements Callback {
        /**
         * One list per invocation, so a test can compare both how often JS was called and with
         * what.
         */
        final List<List<Object>> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(Arrays.asList(args));
        }
    }

    private static XZCommonManager common() {
        return TestHost.module(XZCommonManager.class);
    }

    @Test
    public void jsTurnsPushOffAndOnAndReadsTheSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.startMain();

        // The off switch must stop push; getJpushEnable's answer is kept for the comparison at the
        // end.
        common().setJpushEnable(false);
        ShadowLooper.idleMainLooper();
        JsCallback enabled = new JsCallback();
        common().getJpushEnable(enabled);
        assertTrue(JPushInterface.isPushStopped(app));

        common().setJpushEnable(true);
        ShadowLooper.idleMainLooper();
        common().getJpushEnable(enabled);
        assertFalse(JPushInterface.isPushStopped(app));
        // The two answers, in call order, are false after the off switch and true after the on
        // switch.
        assertEquals(Arrays.asList(Arrays.<Object>asList(false), Arrays.<Object>asList(true)), enabled.calls);
    }

    @Test
    public void agreeingToTheProtocolStartsPushAnalyticsAndCrashReportsThenAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = TestHost.startMain();
        // Push is stopped and the netEnv user data removed first, so the assertions below prove
        // the consent call set them.
        JPushInterface.stopPush(app);
        CrashReport.removeUserData(app, "netEnv");
        JsCallback done = new JsCallback();

        common().userAgreedProtocol(done);
        ShadowLooper.idleMainLooper();

        assertFalse(JPushInterface.isPushStopped(app));
        assertTrue(UMConfigure.isInitialized());
        assertTrue(main.umengEnabled);
        // Umeng must know the main activity as resumed, even though it resumed before consent was
        // given.
        assertSame(main, MobclickAgent.getResumed());
        // The session continue interval is 40000 ms, that is 40 seconds.
        assertEquals(40000L, MobclickAgent.getSessionContinueMillis());
        // The crash-report user data describes the build: a release environment that is not
        // debuggable.
        assertEquals("release", CrashReport.getUserData(app, "netEnv"));
        assertEquals("false", CrashReport.getUserData(app, "debuggable"));
        assertEquals(1, done.calls.size());
    }

    @Test
    public void jsSetsTheCrashReportUserIdOnceCrashReportsRun() {
        TestHost.startMain();
        // Consent comes first, so crash reports are running before the user id is set.
        common().userAgreedProtocol(new JsCallback());
        ShadowLooper.idleMainLooper();

        TestHost.module(JavaInterfaceForReactNative.class).setUserIdForFramework(new DynamicFromObject("user-42"));
        assertEquals("user-42", CrashReport.getUserId());
    }

    @Test
    public void pushSwitchedOffStaysOffWhenTheUserAgrees() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.startMain();
        // The user's earlier off switch wins over consent: push stays stopped, yet the callback
        // still answers once.
        common().setJpushEnable(false);
        ShadowLooper.idleMainLooper();
        JsCallback done = new JsCallback();

        common().userAgreedProtocol(done);
        ShadowLooper.idleMainLooper();

        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(1, done.calls.size());
    }

    @Test
    public void withoutMainActivityAgreeingNeverAnswers() {
        // The module is fetched while the activity lives; the activity is then destroyed, so the
        // consent call finds no MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        XZCommonManager common = common();
        main.pause().stop().destroy();
        JsCallback done = new JsCallback();

        common.userAgreedProtocol(done);
        ShadowLooper.idleMainLooper();

        // Neither the callback nor Umeng was touched.
        assertEquals(0, done.calls.size());
        assertFalse(main.get().umengEnabled);
    }
}
