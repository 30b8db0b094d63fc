package com.lantelor.xiaozaokjmain.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hzqszx.ddyk.R;

/**
 * 输入服务器地址的对话框
 */
public class InputDialog extends Dialog {

    private final Context context;
    private InputListener listener;
    /**
     * Kept so setBoldRight can restyle the button after creation; null until onCreate runs.
     */
    private TextView rightButton;
    /**
     * Remembered so that onCreate applies a setBoldRight call made before the dialog was shown.
     */
    private boolean boldRight;
    private EditText input;
    private final String leftText;
    private final int leftColor;
    private final String rightText;
    private final String title;
    private final int rightColor;
    /**
     * Left null by the six-argument constructor, which leaves the field without a hint.
     */
    private String hint;

    public InputDialog(Context context) {
        super(context);
        this.context = context;
        this.title = "请输入自定义的服务器地址";
        this.leftText = "取消";
        this.hint = "请输入自定义的服务器地址";
        this.leftColor = 0xFF999999;
        this.rightText = "确定";
        this.rightColor = 0xFFFF811E;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_with_two_button_for_input_content, null, false);
        setContentView(contentView);
        TextView txtContent = contentView.findViewById(R.id.txtContent);
        TextView leftButton = contentView.findViewById(R.id.leftBtn);
        rightButton = contentView.findViewById(R.id.rightBtn);
        input = contentView.findViewById(R.id.editContent);

        txtContent.setText(this.title);
        leftButton.setText(this.leftText);
        rightButton.setText(this.rightText);
        input.setHint(this.hint);
        input.setText("http://");
        if (boldRight) rightButton.getPaint().setFakeBoldText(true);
        leftButton.setTextColor(this.leftColor);
        rightButton.setTextColor(this.rightColor);

        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                InputDialog self = InputDialog.this;
                String text = input.getText().toString();
                if (listener == null) {
                    // Without a listener, either button just closes the dialog.
                    dismiss();
                } else if (id == R.id.leftBtn) {
                    // 0 marks the left button and 1 the right; the dialog stays open until the
                    // listener dismisses it.
                    listener.onInput(self, 0, text);
                } else if (id == R.id.rightBtn) {
                    listener.onInput(self, 1, text);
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

    public void setBoldRight(boolean bold) {
        boldRight = bold;
        if (rightButton != null) rightButton.getPaint().setFakeBoldText(bold);
    }

    /**
     * The handler reads listener on each click, so it may be set before or after show; returns
     * this for chaining.
     */
    public InputDialog setListener(InputListener listener) {
        this.listener = listener;
        return this;
    }

    public InputDialog(Context context, String title, String leftText, int leftColor, String rightText, int rightColor) {
        super(context);
        this.context = context;
        this.title = title;
        this.leftText = leftText;
        this.leftColor = leftColor;
        this.rightText = rightText;
        this.rightColor = rightColor;
    }

    public interface InputListener {
        /**
         * 输入结束处理
         * @param dialog 对话框
         * @param btnId 0:leftBtn，1:rightBtn
         * @param content 输入的内容
         */
        void onInput(InputDialog dialog, int btnId, String content);
    }
}
