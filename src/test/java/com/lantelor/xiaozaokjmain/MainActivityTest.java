/*
 * Checks two MainActivity behaviours. It records the date of the day's first start in ParamsStore,
 * and its file chooser routes each result to exactly one waiting callback. TODAY is computed once
 * when the class loads, with the same TimeUtil date format, so a run crossing midnight would
 * compare against the earlier day.
 */
package com.lantelor.xiaozaokjmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lantelor.xiaozaokjmain.download.ParamsStore;
import com.lantelor.xiaozaokjmain.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String TODAY = TimeUtil.formatDateYyyyMmDd(System.currentTimeMillis());

    @Test
    public void marksTheDaysFirstStart() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(TODAY, ParamsStore.getMainActivityStartDate());

        // Last started on another day.
        ParamsStore.setMainActivityStartDate("20000101");
        // Stop then start runs onStart again without recreating the activity; the stored date
        // differs from today, so it must be written again.
        main.stop().start();

        assertEquals(TODAY, ParamsStore.getMainActivityStartDate());
    }

    @Test
    public void fileChooserAnswersExactlyOneCallback() {
        MainActivity activity = TestHost.startMain();
        List<Uri[]> many = new ArrayList<>();
        List<Uri> one = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/7");

        // showFileChooser takes a Uri[] callback and openFileChooser a single-Uri one. Both wait
        // on REQUEST_IMAGE_CHOOSER, so every result comes back under that one request code.
        activity.showFileChooser(many::add);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_IMAGE_CHOOSER, chooser.requestCode);
        // The chooser intent wraps the real GET_CONTENT intent in its EXTRA_INTENT extra.
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());
        // A second callback is registered before the first result arrives; that result must reach
        // the Uri[] callback only.
        activity.openFileChooser(one::add);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, many.size());
        assertArrayEquals(new Uri[]{picked}, many.get(0));
        assertTrue(one.isEmpty());

        // The next result goes to the callback that is still waiting, the single-Uri one.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of(picked), one);

        activity.showFileChooser(many::add);
        activity.openFileChooser(one::add);
        // Each cancelled result gives one waiting callback a null. many holding exactly two
        // entries shows no callback was answered twice.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(many.get(1));
        assertNull(one.get(1));
        assertEquals(2, many.size());
    }
}
