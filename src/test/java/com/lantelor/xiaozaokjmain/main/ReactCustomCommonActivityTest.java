/*
 * Checks under Robolectric that ReactCustomCommonActivity shows a titled page hosting a React root
 * view built from its launch extras, and that it refuses bad extras. The happy-path tests go
 * through MainActivity from TestHost so the React host already exists. They capture the Intent
 * that start would have launched and build the page from it. Status-bar text darkness is read back
 * from the decor view's system UI flags. The failure test builds the page directly from hand-made
 * intents, each missing or spoiling one required extra.
 */
package com.lantelor.xiaozaokjmain.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReactCustomCommonActivityTest {

    /**
     * start needs a running activity to launch from. Robolectric records the launch instead of
     * performing it, so getNextStartedActivity hands back the Intent, and setup drives the page
     * through create, start and resume.
     */
    private static ReactCustomCommonActivity open(String title, Bundle properties, boolean darkText) {
        MainActivity main = TestHost.startMain();
        ReactCustomCommonActivity.start(main, title, "CourseList", properties, darkText);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ReactCustomCommonActivity.class, intent).setup().get();
    }

    /**
     * Dark status text means the LIGHT_STATUS_BAR bit is set; the mask ignores every other system
     * UI flag.
     */
    private static boolean darkStatusText(ReactCustomCommonActivity page) {
        return (page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void startShowsTheTitledPageWithTheView() {
        Bundle properties = new Bundle();
        properties.putString("categoryId", "3");

        ReactCustomCommonActivity page = open("课程列表", properties, true);

        assertEquals("课程列表", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(darkStatusText(page));
        // The React root must be the first child of layoutRn. The JS module is always "rn", and
        // the page name travels as viewName beside the caller's own properties.
        ReactRootView root = (ReactRootView) ((ViewGroup) page.findViewById(R.id.layoutRn)).getChildAt(0);
        assertEquals("rn", root.getJSModuleName());
        assertEquals("CourseList", root.getAppProperties().getString("viewName"));
        assertEquals("3", root.getAppProperties().getString("categoryId"));
        // Once resumed, the page must be React's current activity.
        assertSame(page, TestHost.react().getCurrentActivity());

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void lightStatusTextWhenNotDark() {
        assertFalse(darkStatusText(open("课程列表", null, false)));
    }

    @Test
    public void badExtrasToastAndFinish() {
        // Together with a bare Intent, each of these lacks or spoils exactly one extra: the dark
        // flag, the title, or a Bundle of properties (given a String instead).
        Intent noDarkFlag = new Intent().putExtra(ReactCustomCommonActivity.KEY_TITLE, "课程列表")
                .putExtra(ReactCustomCommonActivity.KEY_VIEW_NAME, "CourseList");
        Intent noTitle = new Intent().putExtra(ReactCustomCommonActivity.KEY_VIEW_NAME, "CourseList")
                .putExtra(ReactCustomCommonActivity.KEY_IS_STATUS_TEXT_DARK, true);
        // Copying noDarkFlag keeps the original without the flag, since it is still used in the
        // loop below.
        Intent propertiesNotABundle = new Intent(noDarkFlag).putExtra(ReactCustomCommonActivity.KEY_IS_STATUS_TEXT_DARK, true)
                .putExtra(ReactCustomCommonActivity.KEY_INITIAL_PROPERTIES, "categoryId=3");
        for (Intent intent : new Intent[]{new Intent(), noDarkFlag, noTitle, propertiesNotABundle}) {
            // Clearing toasts first ties the checked toast to this iteration's page rather than an
            // earlier one.
            ShadowToast.reset();
            ReactCustomCommonActivity page = Robolectric.buildActivity(ReactCustomCommonActivity.class, intent)
                    .setup().get();

            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
            assertTrue(page.isFinishing());
            // A null layoutRn shows the page finishes before its content is inflated.
            assertNull(page.findViewById(R.id.layoutRn));
        }
    }
}
