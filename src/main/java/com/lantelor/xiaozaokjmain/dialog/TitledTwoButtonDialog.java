/*
 * Shows a title and a message above two labeled, colored buttons, all fixed at construction and
 * applied in onCreate. One handler forwards a left or right click to the listener's matching
 * method and never closes the dialog itself, so the listener decides when to dismiss. The window
 * is sized to 80% of the display width.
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

public class TitledTwoButtonDialog extends Dialog {

    private final Context context;
    private TitledTwoButtonListener listener;
    private final String leftText;
    private final int leftColor;
    private final String rightText;
    private final int rightColor;
    private final String content;
    private String title;

    public TitledTwoButtonDialog(Context context, String title, String content, String leftText, int leftColor, String rightText, int rightColor) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.leftColor = leftColor;
        this.rightText = rightText;
        this.rightColor = rightColor;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_with_two_button_and_tilte, null, false);
        setContentView(contentView);

        // Created before the views it serves. It reads listener on each click without a null
        // check, so setListener must be called before either button can be pressed.
        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.leftBtn) {
                    listener.onLeftClick(TitledTwoButtonDialog.this);
                } else if (v.getId() == R.id.rightBtn) {
                    listener.onRightClick(TitledTwoButtonDialog.this);
                }
            }
        };

        // Views are filled as given; a null title or content leaves its text view empty rather
        // than hidden.
        TextView txtTitle = contentView.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtContent = contentView.findViewById(R.id.txtContent);
        txtContent.setText(content);
        TextView leftButton = contentView.findViewById(R.id.leftBtn);
        leftButton.setText(this.leftText);
        leftButton.setTextColor(this.leftColor);
        leftButton.setOnClickListener(handler);

        TextView rightButton = contentView.findViewById(R.id.rightBtn);
        rightButton.setText(this.rightText);
        rightButton.setTextColor(this.rightColor);
        rightButton.setOnClickListener(handler);

        // 宽度为屏幕宽度的 80%
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Truncated to int: a 720-pixel-wide display gives 576.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(lp);
        }
    }

    /**
     * Returns this so it can be chained onto the constructor before show.
     */
    public TitledTwoButtonDialog setListener(TitledTwoButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Both methods receive the dialog so the callback can dismiss it.
     */
    public interface TitledTwoButtonListener {
        void onLeftClick(TitledTwoButtonDialog dialog);

        void onRightClick(TitledTwoButtonDialog dialog);
    }
}
