/*
 * Shows a title over three labeled buttons whose texts and colors are fixed at construction and
 * applied in onCreate. One shared click handler maps each button's id to the matching listener
 * method. When no listener is set, it dismisses the dialog instead. The window is sized to 80% of
 * the display width.
 */
package com.lantelor.xiaozaokjmain.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hzqszx.ddyk.R;

public class ThreeButtonDialog extends Dialog {

    private final Context context;
    private ThreeButtonListener listener;
    private final String firstText;
    private final int firstColor;
    private final String secondText;
    private final int secondColor;
    private final String thirdText;
    private final int thirdColor;
    private final String title;

    /**
     * Colors are packed ARGB ints passed unchanged to setTextColor, so an alpha of 0 would make a
     * label invisible.
     */
    public ThreeButtonDialog(Context context, String title, String firstText, int firstColor, String secondText, int secondColor, String thirdText, int thirdColor) {
        super(context);
        this.context = context;
        this.title = title;
        this.firstText = firstText;
        this.firstColor = firstColor;
        this.secondText = secondText;
        this.secondColor = secondColor;
        this.thirdText = thirdText;
        this.thirdColor = thirdColor;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_with_three_button, null, false);
        setContentView(contentView);
        TextView txtTitle = contentView.findViewById(R.id.txtTitle);
        TextView btn1 = contentView.findViewById(R.id.btn1);
        TextView btn2 = contentView.findViewById(R.id.btn2);
        TextView btn3 = contentView.findViewById(R.id.btn3);

        txtTitle.setText(this.title);
        btn1.setText(this.firstText);
        btn2.setText(this.secondText);
        btn3.setText(this.thirdText);

        btn1.setTextColor(this.firstColor);
        btn2.setTextColor(this.secondColor);
        btn3.setTextColor(this.thirdColor);

        // A single handler serves all three buttons and tells them apart by view id.
        ButtonClickHandler bch = new ButtonClickHandler();
        btn1.setOnClickListener(bch);
        btn2.setOnClickListener(bch);
        btn3.setOnClickListener(bch);

        // 宽度为屏幕宽度的 80%
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 80% of the display width, truncated to int: 1080 pixels gives 864.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(lp);
        }
    }

    /**
     * The handler reads listener on each click, so setting it after show takes effect at once;
     * returns this for chaining.
     */
    public ThreeButtonDialog setListener(ThreeButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Declared in the order third, first, second. The handler picks each method by name, so the
     * order does not matter to implementers.
     */
    public interface ThreeButtonListener {
        void onThirdClick(ThreeButtonDialog dialog);

        void onFirstClick(ThreeButtonDialog dialog);

        void onSecondClick(ThreeButtonDialog dialog);
    }

    private class ButtonClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no listener, any of the three buttons just closes the dialog.
            if (listener == null) {
                dismiss();
                return;
            }

            int id = v.getId();
            switch (id) {
                // When a listener is set, the dialog stays open after each callback and the
                // listener must dismiss it.
                case R.id.btn1:
                    listener.onFirstClick(ThreeButtonDialog.this);
                    break;
                case R.id.btn2:
                    listener.onSecondClick(ThreeButtonDialog.this);
                    break;
                case R.id.btn3:
                    listener.onThirdClick(ThreeButtonDialog.this);
                    break;
                // Unreached here, since the handler is attached only to the three buttons.
                default:
                    break;
            }
        }
    }
}
