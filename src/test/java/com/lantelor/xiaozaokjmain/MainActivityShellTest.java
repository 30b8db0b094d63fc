/*
 * Drives MainActivity and a second React page through their lifecycles with ActivityController. At
 * each step it checks what MyApplication and the shared React host record: which activity is top,
 * current and first, and which one the React context follows. Steps run in the order the platform
 * uses when one activity opens over another: the old one pauses, the new one is set up, then the
 * old one stops. The lists and the React host's current activity are checked against that order.
 * Further tests cover back, font scale and rotation.
 */
package com.lantelor.xiaozaokjmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.main.MyApplication;
import com.lantelor.xiaozaokjmain.main.ReactCustomCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityShellTest {

    /**
     * The controller is built from exactly the intent ReactCustomCommonActivity.start recorded,
     * extras included. The page is not created until the caller runs setup().
     */
    private static ActivityController<ReactCustomCommonActivity> openCustomPage(MainActivity from) {
        ReactCustomCommonActivity.start(from, "课程", "CourseList", new Bundle(), true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ReactCustomCommonActivity.class, intent);
    }

    @Test
    public void activityListsFollowTheLifecycleOfSeveralActivities() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // After one start, the single activity is top, current and first at once; the status bar
        // height must already be known and positive.
        assertSame(main.get(), MyApplication.getTopActivity());
        assertSame(main.get(), MyApplication.getCurrentActivity());
        assertSame(main.get(), MyApplication.getFirstActivity());
        assertTrue(MyApplication.getStatusBarHeight() > 0);

        // A second page opens over the main page.
        ActivityController<ReactCustomCommonActivity> page = openCustomPage(main.get());
        // Same order as on a device: the old page pauses, the new one runs create to resume, then
        // the old one stops.
        main.pause();
        page.setup();
        main.stop();
        // Top and current follow the newest page, while first stays the activity started first.
        assertSame(page.get(), MyApplication.getTopActivity());
        assertSame(page.get(), MyApplication.getCurrentActivity());
        assertSame(main.get(), MyApplication.getFirstActivity());

        // The app goes to the background: nothing is current, the page stays on top.
        page.pause().stop();
        assertNull(MyApplication.getCurrentActivity());
        assertSame(page.get(), MyApplication.getTopActivity());

        // The page closes: the main page is on top again.
        page.destroy();
        // Top only changes when an activity is destroyed, not when it stops.
        assertSame(main.get(), MyApplication.getTopActivity());
        assertSame(main.get(), MyApplication.getFirstActivity());

        // finishAllActivities only asks each activity to finish. The activity stays in the lists
        // until destroy runs, which is why the null checks come after main.destroy().
        MyApplication.finishAllActivities();
        assertTrue(main.get().isFinishing());
        main.destroy();
        assertNull(MyApplication.getTopActivity());
        assertNull(MyApplication.getFirstActivity());
        // activityStack is the static list itself, checked empty rather than just having no top
        // entry.
        assertTrue(MyApplication.activityStack.isEmpty());
    }

    @Test
    public void backGoesToReactThenMovesTheTaskToTheBack() {
        MainActivity activity = TestHost.startMain();

        // Back is expected to send the whole task to the background, not finish MainActivity, so
        // the app keeps running.
        activity.onBackPressed();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fontScaleStaysOne() {
        // Set before the activity is built, so MainActivity is created under a 1.5 font scale and
        // its resources must still report 1.0.
        RuntimeEnvironment.setFontScale(1.5f);

        MainActivity activity = TestHost.startMain();

        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void rotationSendsTheConfigurationChangedBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Configuration> received = new ArrayList<>();
        // Registered before the activity starts so no broadcast is missed; the receiver keeps the
        // Configuration carried in the newConfig extra.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getParcelableExtra("newConfig"));
            }
        }, new IntentFilter("onConfigurationChanged"), Context.RECEIVER_NOT_EXPORTED);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Switches the device qualifiers to landscape; configurationChange() then hands the new
        // configuration to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        // The broadcast is delivered on the main looper, so the looper must be idled before
        // counting; exactly one broadcast is expected for one change.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, received.get(0).orientation);
    }

    @Test
    public void reactHostFollowsTheActivity() {
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The React root view is the first child of the layoutRn container.
        ReactRootView root = (ReactRootView) ((ViewGroup) main.get().findViewById(R.id.layoutRn)).getChildAt(0);
        assertSame(main.get(), TestHost.react().getCurrentActivity());
        assertTrue(manager.getAttachedRootViews().contains(root));

        // Another React page takes the host while it is in front, and gives it up when destroyed.
        ActivityController<ReactCustomCommonActivity> page = openCustomPage(main.get());
        main.pause();
        page.setup();
        main.stop();
        // The React host's current activity is whichever React activity resumed last.
        assertSame(page.get(), TestHost.react().getCurrentActivity());
        page.pause().stop().destroy();
        // With the page destroyed there is no current activity, even though MainActivity still
        // exists stopped behind it; only resuming MainActivity sets it again.
        assertNull(TestHost.react().getCurrentActivity());

        main.restart().resume();
        assertSame(main.get(), TestHost.react().getCurrentActivity());

        main.pause().stop().destroy();
        assertNull(TestHost.react().getCurrentActivity());
        assertFalse(manager.getAttachedRootViews().contains(root));
        // Destroy also detaches the root view and clears MainActivity's static
        // currentReactContext, so a later test does not start with it.
        assertNull(MainActivity.currentReactContext);
    }
}
