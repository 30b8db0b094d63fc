/*
 * Shows BottomButtonDialog in the app theme and checks its single button: the text, a full-width
 * window at the bottom, and what a click does. With a listener the click hands the dialog to it
 * and leaves it open. Without one the click dismisses it.
 */
package com.lantelor.xiaozaokjmain.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hzqszx.ddyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomButtonDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * The button is the only view in the dialog's content frame, so it is found as its first
     * child.
     */
    private static TextView button(BottomButtonDialog dialog) {
        return (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsItsButtonFullWidthAtTheBottomAndClickGoesToTheListener() {
        List<BottomButtonDialog> clicks = new ArrayList<>();
        BottomButtonDialog dialog = new BottomButtonDialog(context, "取消下载").setListener(clicks::add);
        dialog.show();

        assertEquals("取消下载", button(dialog).getText().toString());
        // Read from the window attributes after show(), once the dialog has applied its window
        // settings.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        button(dialog).performClick();
        assertEquals(1, clicks.size());
        assertSame(dialog, clicks.get(0));
        // With a listener set, closing is left to the listener, so the dialog is still showing
        // after the click.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutListenerTheButtonCloses() {
        BottomButtonDialog dialog = new BottomButtonDialog(context, "OK");
        dialog.show();
        button(dialog).performClick();
        assertFalse(dialog.isShowing());
    }
}
