/*
 * Checks InputDialog built with no arguments. That covers its default prompt, hint and prefilled
 * text, the labels and colours of its two buttons, and a width of 80% of the display. The listener
 * gets the button index and the typed text, and with it set the dialog stays open. Without a
 * listener a button closes it.
 */
package com.lantelor.xiaozaokjmain.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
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
public class InputDialogTest {

    // The app's context in the app's theme, as its activities give it to the dialogs.
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void defaultsAskForAServerAndEachButtonHandsOverTheTypedText() {
        final List<String> inputs = new ArrayList<>();
        InputDialog dialog = new InputDialog(context)
                .setListener((d, btnId, content) -> inputs.add(btnId + ":" + content));
        dialog.show();

        EditText edit = dialog.findViewById(R.id.editContent);
        TextView left = dialog.findViewById(R.id.leftBtn);
        TextView right = dialog.findViewById(R.id.rightBtn);
        assertEquals("请输入自定义的服务器地址", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("请输入自定义的服务器地址", edit.getHint().toString());
        assertEquals("http://", edit.getText().toString());
        assertEquals("取消", left.getText().toString());
        assertEquals("确定", right.getText().toString());
        // Colours are compared as full ARGB ints, so both must be fully opaque as well as the
        // right colour.
        assertEquals(0xFF999999, left.getCurrentTextColor());
        assertEquals(0xFFFF811E, right.getCurrentTextColor());
        // The width is truncated to an int: on a 1080-pixel-wide display it is 864.
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                dialog.getWindow().getAttributes().width);

        edit.setText("http://10.0.0.2:8080");
        left.performClick();
        right.performClick();
        // Left reports index 0 and right index 1, each with the EditText's text at the moment of
        // the click.
        assertEquals(Arrays.asList("0:http://10.0.0.2:8080", "1:http://10.0.0.2:8080"), inputs);
        assertTrue(dialog.isShowing());

        // Without a listener a button just closes the dialog.
        InputDialog plain = new InputDialog(context);
        plain.show();
        ((TextView) plain.findViewById(R.id.rightBtn)).performClick();
        assertFalse(plain.isShowing());
    }
}
