/*
 * Checks that the three-button dialog shows its title and each button's text in the colour given
 * for that button. It also checks that the window is 80% of the screen width and that a set
 * listener gets a separate callback for each button while the dialog stays open. Without a
 * listener, any button is expected to close the dialog.
 */
package com.lantelor.xiaozaokjmain.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.hzqszx.ddyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreeButtonDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * The three colours differ only in their last digit, 1 to 3, so the loop below can expect
     * 0xFF000001 + i for the button at index i.
     */
    private ThreeButtonDialog newDialog() {
        return new ThreeButtonDialog(context, "发现新版本", "去应用商店", 0xFF000001,
                "直接下载", 0xFF000002, "取消", 0xFF000003);
    }

    @Test
    public void showsItsTextsAndEachButtonCallsItsOwnCallback() {
        final List<String> clicks = new ArrayList<>();
        // The callbacks are written out of button order, so the order of the click record depends
        // only on the clicks, never on this declaration.
        ThreeButtonDialog dialog = newDialog().setListener(new ThreeButtonDialog.ThreeButtonListener() {
            @Override
            public void onThirdClick(ThreeButtonDialog d) {
                clicks.add("third");
            }

            @Override
            public void onFirstClick(ThreeButtonDialog d) {
                clicks.add("first");
            }

            @Override
            public void onSecondClick(ThreeButtonDialog d) {
                clicks.add("second");
            }
        });
        dialog.show();

        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // ids and texts are parallel arrays: index 0 is btn1 with the first text, up to index 2
        // for btn3.
        int[] ids = {R.id.btn1, R.id.btn2, R.id.btn3};
        String[] texts = {"去应用商店", "直接下载", "取消"};
        for (int i = 0; i < 3; i++) {
            TextView button = dialog.findViewById(ids[i]);
            assertEquals(texts[i], button.getText().toString());
            assertEquals(0xFF000001 + i, button.getCurrentTextColor());
        }
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                dialog.getWindow().getAttributes().width);

        // The clicks go third, first, second, and the list must show that same order, so each
        // button is tied to its own callback rather than to the callbacks' order or to a click
        // count.
        dialog.findViewById(R.id.btn3).performClick();
        dialog.findViewById(R.id.btn1).performClick();
        dialog.findViewById(R.id.btn2).performClick();
        assertEquals(Arrays.asList("third", "first", "second"), clicks);
        // With a listener set, no button closes the dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutListenerAnyButtonCloses() {
        ThreeButtonDialog dialog = newDialog();
        dialog.show();
        // One button suffices to show the default close; btn2 is used here.
        dialog.findViewById(R.id.btn2).performClick();
        assertFalse(dialog.isShowing());
    }
}
