/*
 * Checks the JavaInterfaceForReactNative bridge module against a MainActivity run under
 * Robolectric. Each test starts the activity through TestHost, gets the module from the same host,
 * and makes the call JS would make. It then reads the effect off the activity, its window, the
 * toast shadow or a static flag. Callback answers land in the shared answers list in call order,
 * so a test indexes them by the order of its own calls. The activity is started before any module
 * call because the module acts on whatever activity the host reports as current.
 */
package com.lantelor.xiaozaokjmain.rn.ji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.base.common.debug.DebugFlags;
import com.lantelor.xiaozaokjmain.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JavaInterfaceForReactNativeShellTest {

    /**
     * Each element is the argument array of one callback invocation. JUnit builds a new test
     * instance per method, so every test starts with an empty list.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add(args);

    /**
     * Looked up through TestHost on every call instead of being kept in a field.
     */
    private static JavaInterfaceForReactNative module() {
        return TestHost.module(JavaInterfaceForReactNative.class);
    }

    @Test
    public void constantsDescribeTheBuild() {
        TestHost.startMain();

        Map<String, Object> expected = new HashMap<>();
        expected.put("NET_ENV_TAG", "net_env_release");
        expected.put("CHANNEL_TAG", "channel_huawei");
        expected.put("VERSION_TAG", "version_3_20_5");
        expected.put("BASE_URL", "");
        expected.put("DEBUG", false);
        expected.put("CLIENT_VERSION", "3.20.5");
        expected.put("HAS_CUTOUT", false);
        // The SDK level comes from the Robolectric runtime, so this entry follows whatever API
        // level the test runs at.
        expected.put("ANDROID_SDK_VERSION_CODE", Build.VERSION.SDK_INT);
        expected.put("", false);
        assertEquals(expected, module().getConstants());
    }

    @Test
    public void windowCallsActOnTheCurrentActivity() {
        MainActivity main = TestHost.startMain();
        View decor = main.getWindow().getDecorView();

        module().hideAndroidStatusBarAndNavigationBar();
        // Masking the visibility with both flags checks that both are set and ignores any other
        // flags the call may add.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

        module().toPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        module().getAndroidWindowHeight(callback);
        float density = main.getResources().getDisplayMetrics().density;
        // The answer is the decor height in pixels divided by the density, that is in dp; for
        // example, a 1920 px decor at density 3.0 answers 640.0.
        assertArrayEquals(new Object[]{decor.getHeight() / density}, answers.get(0));

        module().show("已复制", Toast.LENGTH_LONG);
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        module().moveAppToBack();
        // Moving the task back must not finish the activity; together the two assertions tell this
        // call apart from a finish.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void keyboardWorkaroundResizesTheContentUntilReleased() {
        MainActivity main = TestHost.startMain();
        // The first child of the content frame is the view whose layout height the workaround
        // changes.
        View child = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        int height = child.getLayoutParams().height;

        module().androidBug5497WorkaroundAssistActivity();
        // The workaround reacts to global layout, so the test fires one by hand to make it
        // recompute the height.
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNotEquals(height, child.getLayoutParams().height);

        // Release must restore the original height and also unhook the listener: the later global
        // layout leaves the height as it was.
        module().androidBug5497WorkaroundAssistActivityRelease();
        assertEquals(height, child.getLayoutParams().height);
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(height, child.getLayoutParams().height);
    }

    @Test
    public void permissionChecksAnswerTrueWithAnActivityAndFalseWithout() {
        // Built through a controller rather than TestHost.startMain so the test can destroy it
        // later and leave no current activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        module().checkHasAlbumPermissions(callback);
        module().checkHasStoragePermissions(callback);
        module().checkHasCameraPermissions(callback);

        main.pause().stop().destroy();
        module().checkHasAlbumPermissions(callback);
        module().checkHasStoragePermissions(callback);
        module().checkHasCameraPermissions(callback);

        // The first three answers, given while the activity lived, must be true and the last
        // three, given after destroy, false; the i < 3 comparison encodes that split.
        assertEquals(6, answers.size());
        for (int i = 0; i < 6; i++) {
            assertArrayEquals(new Object[]{i < 3}, answers.get(i));
        }
    }

    @Test
    public void closeAppActivityFinishesEveryActivity() {
        // Two instances on the stack show that the call finishes every activity, not only the top
        // one.
        MainActivity first = TestHost.startMain();
        MainActivity second = TestHost.startMain();

        module().closeAppActivity();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void userAgreementTurnsTheFlagOn() {
        TestHost.startMain();
        // Reset first, so the assertion proves the call turned the flag on rather than finding it
        // already on.
        DebugFlags.enabled = false;

        module().setUserAgreeAppAgreement();

        assertTrue(DebugFlags.enabled);
    }
}
