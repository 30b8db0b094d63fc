/*
 * Checks that the titled two-button dialog puts its title and content in separate views and shows
 * each button's text in the colour passed for it. It also checks that the window is 80% of the
 * screen width. A set listener is expected to get one callback per side, and the clicks are
 * expected not to close the dialog.
 */
package com.lantelor.xiaozaokjmain.dialog;

import static org.junit.Assert.assertEquals;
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
public class TitledTwoButtonDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void showsTitleAndContentApartAndEachButtonCallsItsSide() {
        final List<String> clicks = new ArrayList<>();
        // Constructor order: context, title, content, then the left button's text and colour, then
        // the right button's text and colour.
        TitledTwoButtonDialog dialog = new TitledTwoButtonDialog(context, "标题", "内容", "否", 0xFF111111, "是", 0xFF222222)
                .setListener(new TitledTwoButtonDialog.TitledTwoButtonListener() {
                    @Override
                    public void onLeftClick(TitledTwoButtonDialog d) {
                        clicks.add("left");
                    }

                    @Override
                    public void onRightClick(TitledTwoButtonDialog d) {
                        clicks.add("right");
                    }
                });
        dialog.show();

        TextView left = dialog.findViewById(R.id.leftBtn);
        TextView right = dialog.findViewById(R.id.rightBtn);
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("否", left.getText().toString());
        assertEquals("是", right.getText().toString());
        // The two colours differ, so a swap of the sides or of the colours would fail here.
        assertEquals(0xFF111111, left.getCurrentTextColor());
        assertEquals(0xFF222222, right.getCurrentTextColor());
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                dialog.getWindow().getAttributes().width);

        // Right is clicked before left, so the recorded order proves each side calls its own
        // method and not a fixed first-then-second sequence.
        right.performClick();
        left.performClick();
        assertEquals(Arrays.asList("right", "left"), clicks);
        // The listener decides about closing, so both clicks leave the dialog showing.
        assertTrue(dialog.isShowing());
    }
}
