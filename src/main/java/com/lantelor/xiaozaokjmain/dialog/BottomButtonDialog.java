/*
 * Builds a bottom-anchored dialog whose whole content is one TextView acting as a button, made in
 * onCreate from the text given to the constructor. setListener works before or after show, because
 * the click handler reads the field at tap time.
 */
package com.lantelor.xiaozaokjmain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 底部单按键对话框，宽度铺满屏幕
 */
public class BottomButtonDialog extends Dialog {

    private final Context context;
    private final String buttonText;
    private OnButtonClickListener listener;

    public BottomButtonDialog(Context context, String buttonText) {
        super(context);
        this.context = context;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, which is called later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels: at density 2.0 this is 32px on every side.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 16);
        TextView button = new TextView(context);
        button.setText(buttonText);
        button.setTextSize(16);
        button.setTextColor(0xFF333333);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundColor(Color.WHITE);
        // Like the other dialogs, a set listener decides whether to dismiss; without one the
        // button just closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(BottomButtonDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        setContentView(button);

        Window window = this.getWindow();
        if (window != null) {
            // Bottom gravity plus MATCH_PARENT width makes the button span the screen's bottom
            // edge; lp must be written back with setAttributes for the change to apply.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Returns this so calls can be chained. A listener that wants the dialog closed must call
     * dismiss on the dialog it receives.
     */
    public BottomButtonDialog setListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnButtonClickListener {
        void onButtonClick(BottomButtonDialog dialog);
    }
}
