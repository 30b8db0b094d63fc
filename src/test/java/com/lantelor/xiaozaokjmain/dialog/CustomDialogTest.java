/*
 * Checks CustomDialog built from the two-button layout. Its views can be found right after
 * construction, and bindClicks gives one listener to several ids and skips ids the layout lacks.
 * Window settings chained before show() are in force afterwards, and the show listener is told of
 * the first show only, even when the dialog is shown twice.
 */
package com.lantelor.xiaozaokjmain.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hzqszx.ddyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void bindsClicksOnTheLayoutBeforeShowAndSkipsMissingIds() {
        final List<View> clicked = new ArrayList<>();
        final CustomDialog dialog = new CustomDialog(context, R.layout.dialog_with_two_button);
        // The layout is already inflated after construction, so views can be found and bound
        // before show().
        View left = dialog.findViewById(R.id.leftBtn);
        assertNotNull(left);
        dialog.bindClicks((d, v) -> {
            assertSame(dialog, d);
            clicked.add(v);
        }, R.id.leftBtn, R.id.btn1);
        // rightBtn gets a null listener, so clicking it adds nothing to clicked and only the left
        // click is counted.
        dialog.bindClicks(null, R.id.rightBtn);
        dialog.show();

        left.performClick();
        dialog.findViewById(R.id.rightBtn).performClick();
        assertEquals(1, clicked.size());
        assertSame(left, clicked.get(0));
    }

    @Test
    public void appliesSettingsMadeBeforeShowAndTellsTheFirstShowOnly() {
        final List<CustomDialog> shown = new ArrayList<>();
        CustomDialog dialog = new CustomDialog(context, R.layout.dialog_with_two_button)
                .matchScreenWidth().setGravity(Gravity.BOTTOM);
        dialog.setFullScreen();
        dialog.setShowListener(shown::add);
        dialog.show();
        dialog.dismiss();
        dialog.show();

        Window window = dialog.getWindow();
        assertEquals(context.getResources().getDisplayMetrics().widthPixels,
                ((View) dialog.findViewById(R.id.txtContent).getParent()).getLayoutParams().width);
        assertEquals(Gravity.BOTTOM, window.getAttributes().gravity);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Zero dim together with the fullscreen flag are both expected from the settings made
        // before show().
        assertEquals(0f, window.getAttributes().dimAmount, 0f);
        assertEquals(1, shown.size());
    }
}
