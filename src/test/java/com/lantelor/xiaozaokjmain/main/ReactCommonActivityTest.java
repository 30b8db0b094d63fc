/*
 * Tests ReactCommonActivity, the page that hosts a React Native view chosen by intent extras.
 * start builds the intent. The activity mounts a ReactRootView for the rn module, with viewName
 * added to the given properties, and keeps the native params for getCustomNativeParam. When the
 * extras are missing or of the wrong type, it shows a toast and finishes.
 */
package com.lantelor.xiaozaokjmain.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReactCommonActivityTest {

    /**
     * The ReactRootView is the first child of the content frame.
     */
    private static ReactRootView rootOf(ReactCommonActivity page) {
        return (ReactRootView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsTheViewWithItsPropertiesAndNativeParams() {
        MainActivity main = TestHost.startMain();
        Bundle properties = new Bundle();
        properties.putString("courseId", "42");
        Bundle nativeParams = new Bundle();
        nativeParams.putString("from", "push");

        ReactCommonActivity.start(main, "CourseDetail", properties, nativeParams);
        // start only launches the page; the test builds the activity from the intent it captured.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ReactCommonActivity page = Robolectric.buildActivity(ReactCommonActivity.class, intent).setup().get();

        ReactRootView root = rootOf(page);
        // Every page runs the same JS module, rn; viewName in the properties picks the screen.
        assertEquals("rn", root.getJSModuleName());
        assertEquals("CourseDetail", root.getAppProperties().getString("viewName"));
        assertEquals("42", root.getAppProperties().getString("courseId"));
        // Native params are read by key; a key that was never set gives null.
        assertEquals("push", page.getCustomNativeParam("from"));
        assertNull(page.getCustomNativeParam("other"));
        // The page lays its content out under the status bar.
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);

        // Back finishes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void startWithoutNativeParamsHasNoneAndNoProperties() {
        MainActivity main = TestHost.startMain();

        // Passing null leaves the properties holding only viewName.
        ReactCommonActivity.start(main, "Settings", null);
        ReactCommonActivity page = Robolectric.buildActivity(ReactCommonActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertFalse(page.isFinishing());
        assertEquals(1, rootOf(page).getAppProperties().size());
        assertEquals("Settings", rootOf(page).getAppProperties().getString("viewName"));
        assertNull(page.getCustomNativeParam("from"));
    }

    @Test
    public void badExtrasToastAndFinish() {
        // viewName is missing.
        Intent noViewName = new Intent().putExtra(ReactCommonActivity.KEY_INITIAL_PROPERTIES, new Bundle());
        // The properties are a String instead of a Bundle.
        Intent propertiesNotABundle = new Intent().putExtra(ReactCommonActivity.KEY_VIEW_NAME, "Settings")
                .putExtra(ReactCommonActivity.KEY_INITIAL_PROPERTIES, "courseId=42");
        for (Intent intent : new Intent[]{new Intent(), noViewName, propertiesNotABundle}) {
            ShadowToast.reset();
            // create() is enough, because the extras are checked during creation.
            ReactCommonActivity page = Robolectric.buildActivity(ReactCommonActivity.class, intent).create().get();

            // Every bad case shows the same toast text.
            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
            assertTrue(page.isFinishing());
        }
    }
}
