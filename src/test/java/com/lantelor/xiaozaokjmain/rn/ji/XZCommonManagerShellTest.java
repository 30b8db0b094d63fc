/*
 * Tests the shell calls of XZCommonManager against activities run by Robolectric. They cover
 * toasts, the version and client id, navigation between MainActivity and React pages, the
 * promotion parameters, the token header on backend requests and the status bar text mode.
 * openPage builds a ReactCustomCommonActivity, or a subclass such as DonePage, from the intent
 * MainActivity started. That makes the page current in the React host, so back and navigation
 * calls act on it. The token test sends a real score request through ApiFactory to the stub
 * BackendServer and inspects the last request it received.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableMap;
import com.lantelor.backend.BackendServer;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.download.PromotionStore;
import com.lantelor.xiaozaokjmain.download.UserStore;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.OnDoneListener;
import com.lantelor.xiaozaokjmain.main.ReactCustomCommonActivity;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class XZCommonManagerShellTest {

    private final List<Object[]> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add(args);

    private static XZCommonManager module() {
        return TestHost.module(XZCommonManager.class);
    }

    /** A titled React page over the main page, current in the React host. */
    private static <T extends ReactCustomCommonActivity> ActivityController<T> openPage(MainActivity main, Class<T> type) {
        // start only records an intent on the shadow. Its class is swapped for the requested type
        // and the page is built through setup, so a subclass gets the same extras.
        ReactCustomCommonActivity.start(main, "课程", "CourseList", null, true);
        Intent intent = shadowOf(main).getNextStartedActivity().setClass(main, type);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A page that closes itself its own way. */
    public static class DonePage extends ReactCustomCommonActivity implements OnDoneListener {
        /**
         * Set by onDone, so the test can tell that back called the listener instead of finishing
         * the page.
         */
        boolean done;

        @Override
        public void onDone() {
            done = true;
        }
    }

    @Test
    public void toastShowsOnTheCurrentActivityAndVersionIsTheLocalOne() {
        TestHost.startMain();

        module().toast("已保存");
        module().getLocalVersion(callback);

        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The version answer is the local client version, the same value the constants test
        // expects as CLIENT_VERSION.
        assertArrayEquals(new Object[]{"3.20.5"}, answers.get(0));
    }

    @Test
    public void clientIdStaysTheSameAndNeedsAnActivity() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Two calls while the activity lives must answer the same non-empty id.
        module().getClientId(callback);
        module().getClientId(callback);
        main.pause().stop().destroy();
        // After destroy there is no current activity, so this call never answers. After the toast
        // shadow is reset, the toast call shows nothing.
        module().getClientId(callback);
        ShadowToast.reset();
        module().toast("已保存");

        assertEquals(2, answers.size());
        assertFalse(((String) answers.get(0)[0]).isEmpty());
        assertEquals(answers.get(0)[0], answers.get(1)[0]);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void gotoMainPageAndBackFromAPage() {
        MainActivity main = TestHost.startMain();
        ReactCustomCommonActivity page = openPage(main, ReactCustomCommonActivity.class).get();

        module().gotoNativePageWhichHasMainRnView();
        // The main page is started from the page with CLEAR_TOP, so the existing MainActivity is
        // brought forward instead of a new one stacking on top.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // back finishes only the top page and leaves the main page running.
        module().back();
        assertTrue(page.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backLetsAnOnDoneListenerCloseItself() {
        MainActivity main = TestHost.startMain();
        DonePage page = openPage(main, DonePage.class).get();

        // When the page implements OnDoneListener, back calls onDone and leaves the finishing to
        // the page.
        module().back();

        assertTrue(page.done);
        assertFalse(page.isFinishing());
    }

    @Test
    public void openinstallParamIsTwoStringsFromThePromotionStore() {
        TestHost.startMain();
        // Asked before anything is stored, for comparison with the answer after storing.
        module().getOpeninstallParam(callback);

        PromotionStore.setDistributionChannel("fair-2024");
        // The team id is written straight into the PROMOTION_ASPECT preferences as a long; commit
        // makes the write visible before the next call.
        RuntimeEnvironment.getApplication().getSharedPreferences("PROMOTION_ASPECT", Context.MODE_PRIVATE)
                .edit().putLong("erzaoTeamId", 77L).commit();
        module().getOpeninstallParam(callback);

        // A TreeMap sorts the keys, so toString has a fixed order and each whole answer can be
        // compared as one string.
        assertEquals("{channel=, teamId=}", new TreeMap<>(((ReadableMap) answers.get(0)[0]).toHashMap()).toString());
        assertEquals("{channel=fair-2024, teamId=77}",
                new TreeMap<>(((ReadableMap) answers.get(1)[0]).toHashMap()).toString());
    }

    @Test
    public void savedTokenIsSentAsTheTokenHeader() throws Exception {
        TestHost.startMain();
        module().saveAccessToken(new DynamicFromObject("token-user-1002"));
        // The user id arrives as a double, as JS numbers do, and is stored as the string 1002.
        module().saveUserId(new DynamicFromObject(1002.0));

        // A real request through ApiFactory, so the header comes from what the module saved.
        List<Object> results = request();

        assertTrue(results.get(0) instanceof ApiResponse);
        assertEquals("token-user-1002", lastRequest().headers.get("token"));
        assertEquals("1002", UserStore.getUserId());

        // A token cleared by JS is no longer sent, and the backend asks for a sign-in.
        module().saveAccessToken(new DynamicFromObject(null));
        results = request();
        // The backend's refusal reaches the callback as a FailureInfo rather than an ApiResponse.
        assertTrue(results.get(0) instanceof FailureInfo);
        assertNull(lastRequest().headers.get("token"));
    }

    private static BackendServer.Received lastRequest() {
        List<BackendServer.Received> received = TestHost.backend().getReceived();
        // The last request the backend received; this throws if it received none.
        return received.get(received.size() - 1);
    }

    /** What the score list request answered: the ApiResponse or the FailureInfo. */
    private static List<Object> request() throws InterruptedException {
        // Whichever callback fires adds its argument. idleUntil runs until one does, so the list
        // is not empty on return.
        final List<Object> results = new ArrayList<>();
        ApiFactory.getScoreApi().requestScoreList(new ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle, ApiResponse result) {
                results.add(result);
            }

            @Override
            public void onFailure(Bundle bundle, FailureInfo failResult) {
                results.add(failResult);
            }
        });
        TestHost.idleUntil(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void statusBarTextModeFollowsTheTopActivity() {
        MainActivity main = TestHost.startMain();
        View decor = main.getWindow().getDecorView();

        // With only MainActivity open, the true call sets the light-status-bar flag on its window.
        module().setStatusBarTextMode(true);
        ShadowLooper.idleMainLooper();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // Once a page is on top, the false call clears the flag on that page's window only. The
        // main window keeps its flag, which shows the call acts on the top activity.
        ReactCustomCommonActivity page = openPage(main, ReactCustomCommonActivity.class).get();
        module().setStatusBarTextMode(false);
        ShadowLooper.idleMainLooper();
        assertSame(page, MyApplication.getTopActivity());
        assertEquals(0, page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
