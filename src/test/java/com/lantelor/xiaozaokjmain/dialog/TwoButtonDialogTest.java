/*
 * Checks the untitled two-button dialog: its content, both button texts, the default colours used
 * when none are passed, and a window 80% of the screen width. It also checks that a set listener
 * gets one callback per side and leaves the dialog open. A second case passes the colours as text
 * and expects them parsed into ARGB values.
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
public class TwoButtonDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void showsItsTextsInDefaultColoursAndEachButtonCallsItsSide() {
        final List<String> clicks = new ArrayList<>();
        // No colours are passed here, so the buttons fall back to the dialog's defaults, which are
        // pinned below.
        TwoButtonDialog dialog = new TwoButtonDialog(context, "继续下载?", "取消", "继续")
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onRightClick(TwoButtonDialog d) {
                        clicks.add("right");
                    }

                    @Override
                    public void onLeftClick(TwoButtonDialog d) {
                        clicks.add("left");
                    }
                });
        dialog.show();

        TextView left = dialog.findViewById(R.id.leftBtn);
        TextView right = dialog.findViewById(R.id.rightBtn);
        assertEquals("继续下载?", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("取消", left.getText().toString());
        assertEquals("继续", right.getText().toString());
        // These are the default colours the dialog applies; a change to its defaults must be made
        // here as well.
        assertEquals(0xFF999999, left.getCurrentTextColor());
        assertEquals(0xFFFF811E, right.getCurrentTextColor());
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                dialog.getWindow().getAttributes().width);

        left.performClick();
        right.performClick();
        assertEquals(Arrays.asList("left", "right"), clicks);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void parsesColoursGivenAsText() {
        // Arguments after the context: content, then each button's text followed by its colour as
        // text.
        TwoButtonDialog dialog = new TwoButtonDialog(context, "t", "l", "#123456", "r", "#80FF0000");
        dialog.show();

        // Six hex digits carry no alpha, so the colour is expected fully opaque: #123456 becomes
        // 0xFF123456.
        assertEquals(0xFF123456, ((TextView) dialog.findViewById(R.id.leftBtn)).getCurrentTextColor());
        // Eight hex digits keep their own alpha, so #80FF0000 stays half transparent as
        // 0x80FF0000.
        assertEquals(0x80FF0000, ((TextView) dialog.findViewById(R.id.rightBtn)).getCurrentTextColor());
    }
}
