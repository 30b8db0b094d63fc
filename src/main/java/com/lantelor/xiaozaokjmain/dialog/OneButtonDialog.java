/*
 * Shows an optional title and message above a single confirm button. The strings are fixed at
 * construction. onCreate hides each text view whose string ValueUtils.isEmpty reports empty, sets
 * the button label and sizes the window to 80% of the display width. A confirm click goes to the
 * listener if one is set, and otherwise dismisses the dialog.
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
import com.lantelor.xiaozaokjmain.util.ValueUtils;

/**
 * 对话框，包含标题和一个按键的
 */
public class OneButtonDialog extends Dialog {

    private final Context context;
    private final String title;
    private final String content;
    private final String confirmText;
    private ConfirmListener confirmListener;

    public OneButtonDialog(Context context, String title, String content, String confirmText) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_with_one_button, null, false);
        setContentView(contentView);

        TextView txtTitle = contentView.findViewById(R.id.txtTitle);
        TextView txtContent = contentView.findViewById(R.id.txtContent);
        TextView confirm = contentView.findViewById(R.id.confirm);

        // Set to GONE rather than to empty text, so the hidden view takes no space in the layout.
        if (ValueUtils.isEmpty(this.title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(this.title);
        }

        if (ValueUtils.isEmpty(this.content)) {
            txtContent.setVisibility(View.GONE);
        } else {
            txtContent.setText(this.content);
        }

        confirm.setText(this.confirmText);
        confirm.setOnClickListener(new ConfirmClickHandler());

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
     * Read at click time, so it can be set after show; returns this for chaining.
     */
    public OneButtonDialog setListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /**
     * Only touches outside the window stop cancelling; the back key still cancels unless
     * setCancelable(false) is also called.
     */
    public OneButtonDialog disableOutsideCancel() {
        setCanceledOnTouchOutside(false);
        return this;
    }

    private class ConfirmClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                if (confirmListener != null) {
                    // The dialog stays open here; closing it is the listener's job.
                    confirmListener.onConfirm(OneButtonDialog.this);
                } else {
                    dismiss();
                }
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm(OneButtonDialog dialog);
    }
}
