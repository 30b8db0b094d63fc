/*
 * Checks, under Robolectric, that the one-button dialog shows its title, content and button texts
 * and sizes its window to 80% of the screen width. It also checks that a listener, once set, takes
 * the confirm click instead of the dialog closing itself. A second case covers blank texts being
 * hidden and the dialog closing by default when no listener is set.
 */
package com.lantelor.xiaozaokjmain.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.hzqszx.ddyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneButtonDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void showsItsTextsAndConfirmGoesToTheListenerWhichDecidesToClose() {
        List<OneButtonDialog> confirmed = new ArrayList<>();
        // setListener returns the dialog, so it chains off the constructor; the method reference
        // records each dialog the callback is handed.
        OneButtonDialog dialog = new OneButtonDialog(context, "标题", "内容", "知道了").setListener(confirmed::add);
        dialog.show();

        assertEquals("标题", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("知道了", ((TextView) dialog.findViewById(R.id.confirm)).getText().toString());
        // The expected width is the screen width times 0.8, cut to an int: a screen 1080 pixels
        // wide gives 864.
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                dialog.getWindow().getAttributes().width);

        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(1, confirmed.size());
        // The callback gets the dialog itself, so a listener can close it without keeping its own
        // reference.
        assertSame(dialog, confirmed.get(0));
        // With a listener set, the click leaves the dialog open; closing is up to the listener.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void hidesEmptyTextsAndWithoutListenerConfirmCloses() {
        // An empty title and a null content both count as no text, and each view is expected to be
        // GONE.
        OneButtonDialog dialog = new OneButtonDialog(context, "", null, "OK");
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.txtTitle).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.txtContent).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}
