/*
 * Covers the thin bridge modules XZMineLogicManager, XZHomeLogicManager, XZTabAppearManager,
 * XZCompanyManager and XZCommonManager. The tests check the login parameter map built from
 * DeviceInfo and DeviceUtils, and its fallback when the React host has no current activity. They
 * also check the mine-page button routing and a set of calls that must leave no trace. Answers
 * come through the shared callback into answers, and each test reads them by index.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.device.DeviceInfo;
import com.lantelor.xiaozaokjmain.main.ReactCustomCommonActivity;
import com.lantelor.xiaozaokjmain.main.mine.MyZaoyiValueActivity;
import com.lantelor.xiaozaokjmain.util2.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmallModulesTest {

    private final List<Object[]> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add(args);

    @Test
    public void loginParamsDescribeTheDevice() {
        MainActivity main = TestHost.startMain();

        TestHost.module(XZMineLogicManager.class).getLoginNecessaryParams(callback);

        Map<String, Object> expected = new HashMap<>();
        // The expected udid comes from the same DeviceUtils call on the same activity, so the test
        // checks that the module passes it through.
        expected.put("udid", DeviceUtils.getUdid(main));
        expected.put("deviceModel", DeviceInfo.MODEL);
        expected.put("deviceManufacturer", DeviceInfo.BRAND);
        expected.put("deviceOs", "android");
        expected.put("deviceVersion", DeviceInfo.SDK_VERSION);
        // The callback's single argument is a ReadableMap; toHashMap turns it into a plain map
        // that can be compared.
        assertEquals(expected, ((ReadableMap) answers.get(0)[0]).toHashMap());
    }

    @Test
    public void loginParamsFallBackToTheTopActivity() {
        MainActivity main = TestHost.startMain();
        // Opening a React page and then destroying it leaves the host with no current activity
        // while MainActivity is still alive, as the assertion confirms.
        ReactCustomCommonActivity.start(main, "设置", "Settings", null, true);
        ActivityController<ReactCustomCommonActivity> page = Robolectric.buildActivity(
                ReactCustomCommonActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        page.pause().stop().destroy();
        assertNull(TestHost.react().getCurrentActivity());

        TestHost.module(XZMineLogicManager.class).getLoginNecessaryParams(callback);

        // The udid still matches the main activity's, so the module found the activity another way
        // than the React host.
        assertEquals(DeviceUtils.getUdid(main), ((ReadableMap) answers.get(0)[0]).toHashMap().get("udid"));
    }

    @Test
    public void minePageButtonOpensTheScorePageOnlyForItsName() {
        MainActivity main = TestHost.startMain();
        XZMineLogicManager module = TestHost.module(XZMineLogicManager.class);

        // Neither a different name nor null starts an activity.
        module.onClickInMinePage("other");
        module.onClickInMinePage(null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The button's name is blank in the code as it stands.
        module.onClickInMinePage("");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MyZaoyiValueActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loggingAndNoOpCallsChangeNothing() {
        MainActivity main = TestHost.startMain();
        // The count of events already sent is taken first, so the final check sees only what these
        // calls added.
        int events = TestHost.react().getSentEvents().size();

        // Each call gets arguments of the types JS would pass; idling lets anything posted to the
        // main looper run before the checks.
        TestHost.module(XZHomeLogicManager.class).canRotate(new DynamicFromObject(true));
        TestHost.module(XZHomeLogicManager.class).onClickConfirmPayButton(JavaOnlyMap.of("ID", 3.0, "type", "vip"));
        TestHost.module(XZTabAppearManager.class).changeTab("Mine");
        TestHost.module(XZCompanyManager.class).onClickAlterButton(new DynamicFromObject("name"));
        TestHost.module(XZCommonManager.class).log("tag", "message");
        TestHost.module(XZCommonManager.class).onCloseGuidePage();
        ShadowLooper.idleMainLooper();

        // None of the calls may send an event, start an activity, show a toast, change the
        // orientation or finish the activity.
        assertEquals(events, TestHost.react().getSentEvents().size());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        assertFalse(main.isFinishing());
    }
}
