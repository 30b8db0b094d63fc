/*
 * Checks that the progress dialog shows its message above a bar whose maximum is 100. Progress set
 * before show, or from a worker thread, is expected to reach the bar only once the main looper has
 * run.
 */
package com.lantelor.xiaozaokjmain.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hzqszx.ddyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void showsItsMessageAndProgressSetBeforeOrAfterShowFromAnyThread() throws Exception {
        ProgressDialog dialog = new ProgressDialog(context, "正在下载");
        dialog.setProgress(30);
        // Runs whatever the call left on the main looper, so the value of 30 is in place before
        // the dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.show();

        // The dialog's content root holds one LinearLayout, with the message TextView first and
        // the ProgressBar second; these casts and indexes break if that layout changes.
        LinearLayout content = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ProgressBar bar = (ProgressBar) content.getChildAt(1);
        assertEquals("正在下载", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(100, bar.getMax());
        assertEquals(30, bar.getProgress());

        Thread worker = new Thread(() -> dialog.setProgress(75));
        worker.start();
        // join only waits for the worker to finish, so the bar is read after the idle below, once
        // what the call left for the main thread has run.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, bar.getProgress());
        // The dialog's own getter and the bar are both expected to agree on the value set from the
        // worker.
        assertEquals(75, dialog.getProgress());
    }
}
