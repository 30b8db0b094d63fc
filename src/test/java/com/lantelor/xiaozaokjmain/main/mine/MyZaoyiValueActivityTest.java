/*
 * Drives the points page the way the JS mine page opens it, then checks what the page shows once
 * its data arrives. open starts MainActivity, stores an access token through the common bridge
 * module and fires the mine page click. It then builds the page from the intent that click
 * started, so the stored token alone decides which answer the page gets. Both tests wait with
 * idleUntil, because the page fills its views only after its answer comes back on the main looper.
 */
package com.lantelor.xiaozaokjmain.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromObject;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.TestHost;
import com.lantelor.xiaozaokjmain.rn.ji.XZCommonManager;
import com.lantelor.xiaozaokjmain.rn.ji.XZMineLogicManager;
import com.lantelor.xiaozaokjmain.widget.chart.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyZaoyiValueActivityTest {

    @Test
    public void showsTheUsersScoreMonthPercentagesAndOnePointPerMonth() throws Exception {
        MyZaoyiValueActivity page = open("token-user-1001");
        TextView total = page.findViewById(R.id.txtMemberPoints);
        // The total is the first thing the test waits on, so an empty text here means the answer
        // has not been applied yet.
        TestHost.idleUntil(() -> total.getText().length() > 0);

        // 1001 has 640 points, more than 3 of the 4 other users and 1 of the 2 others of its company.
        assertEquals("640", total.getText().toString());
        assertEquals("本月已获得45分", ((TextView) page.findViewById(R.id.txtMonthZaoyiValue)).getText().toString());
        assertEquals("75%", ((TextView) page.findViewById(R.id.txtPercentOfBeatByAllUser)).getText().toString());
        assertEquals("50%", ((TextView) page.findViewById(R.id.txtPercentOfBeatByAllCompanyUser)).getText().toString());
        // One chart entry per month, oldest first; the last entry carries the same 45 points as
        // the month line above.
        LineChart.ChartEntry[] points = ((LineChart) page.findViewById(R.id.lineChart)).getValues();
        assertEquals(6, points.length);
        assertEquals(120, points[0].getValue());
        assertEquals("2025-01", points[0].getLabel());
        assertEquals(45, points[5].getValue());
        assertEquals("2025-06", points[5].getLabel());

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailureAnswerShowsItsMessage() throws Exception {
        // The count is read before opening so that the wait below ends only on a toast this page
        // shows, not on one left by an earlier test.
        int toasts = ShadowToast.shownToastCount();
        MyZaoyiValueActivity page = open("token-nobody");
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);

        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // On failure nothing is filled: the total keeps its empty text and the chart gets no
        // entries.
        assertEquals("", ((TextView) page.findViewById(R.id.txtMemberPoints)).getText().toString());
        assertEquals(0, ((LineChart) page.findViewById(R.id.lineChart)).getValues().length);
    }

    /** Opened as the mine page's JS does it (its button name is blank in the code). */
    private static MyZaoyiValueActivity open(String token) {
        MainActivity main = TestHost.startMain();
        // The token is stored before the page exists; it is what selects the answer the page
        // receives.
        TestHost.module(XZCommonManager.class).saveAccessToken(new DynamicFromObject(token));
        TestHost.module(XZMineLogicManager.class).onClickInMinePage("");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MyZaoyiValueActivity.class.getName(), started.getComponent().getClassName());
        // setup drives the page through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(MyZaoyiValueActivity.class, started).setup().get();
    }
}
