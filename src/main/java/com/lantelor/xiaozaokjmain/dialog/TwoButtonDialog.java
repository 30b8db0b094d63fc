/*
 * Shows a message above two labeled, colored buttons and forwards each click to the listener's
 * left or right method without closing the dialog. Three constructors set the colors: one uses
 * fixed defaults, one parses color strings, and one takes ARGB ints. onCreate fills the views and
 * applies an earlier setBoldRight call. It then attaches one handler to both buttons and sizes the
 * window to 80% of the display width.
 */
package com.lantelor.xiaozaokjmain.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hzqszx.ddyk.R;

public class TwoButtonDialog extends Dialog {

    private final Context context;
    private TwoButtonListener listener;
    private final String leftText;
    private final int leftColor;
    private final String rightText;
    private final String title;
    private final int rightColor;
    /**
     * Kept so setBoldRight can restyle the button after creation; null before onCreate.
     */
    private TextView rightButton;
    private boolean boldRight;

    /**
     * Uses the same default colors as InputDialog's one-argument constructor.
     */
    public TwoButtonDialog(Context context, String title, String leftText, String rightText) {
        super(context);
        this.context = context;
        this.title = title;
        this.leftText = leftText;
        this.leftColor = 0xFF999999;
        this.rightText = rightText;
        this.rightColor = 0xFFFF811E;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_with_two_button, null, false);
        setContentView(contentView);
        TextView txtContent = contentView.findViewById(R.id.txtContent);
        TextView leftButton = contentView.findViewById(R.id.leftBtn);
        rightButton = contentView.findViewById(R.id.rightBtn);

        txtContent.setText(this.title);
        leftButton.setText(this.leftText);
        rightButton.setText(this.rightText);
        if (boldRight) rightButton.getPaint().setFakeBoldText(true);
        leftButton.setTextColor(this.leftColor);
        rightButton.setTextColor(this.rightColor);

        // Reads listener on each click with no null check, so a listener must be set before either
        // button is pressed.
        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.leftBtn) {
                    listener.onLeftClick(TwoButtonDialog.this);
                } else if (id == R.id.rightBtn) {
                    listener.onRightClick(TwoButtonDialog.this);
                }
            }
        };

        leftButton.setOnClickListener(handler);
        rightButton.setOnClickListener(handler);

        // 宽度为屏幕宽度的 80%
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 80% of the display width, truncated to int: a 1080-pixel display gives 864.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(lp);
        }
    }

    /**
     * Before onCreate it only stores the flag; afterwards it also restyles the live button.
     */
    public void setBoldRight(boolean bold) {
        boldRight = bold;
        if (rightButton != null) rightButton.getPaint().setFakeBoldText(bold);
    }

    public TwoButtonDialog setListener(TwoButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot read. For example, "#FF811E" becomes 0xFFFF811E,
     * with full alpha added.
     */
    public TwoButtonDialog(Context context, String title, String leftText, String leftColor, String rightText, String rightColor) {
        super(context);
        this.context = context;
        this.title = title;
        this.leftText = leftText;
        this.leftColor = Color.parseColor(leftColor);
        this.rightText = rightText;
        this.rightColor = Color.parseColor(rightColor);
    }

    /**
     * Colors are used as given, as packed ARGB ints.
     */
    public TwoButtonDialog(Context context, String title, String leftText, int leftColor, String rightText, int rightColor) {
        super(context);
        this.context = context;
        this.title = title;
        this.leftText = leftText;
        this.leftColor = leftColor;
        this.rightText = rightText;
        this.rightColor = rightColor;
    }

    /**
     * Declared right before left; implementers supply both by name.
     */
    public interface TwoButtonListener {
        void onRightClick(TwoButtonDialog dialog);

        void onLeftClick(TwoButtonDialog dialog);
    }
}
