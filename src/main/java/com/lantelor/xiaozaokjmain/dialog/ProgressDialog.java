/*
 * Shows a message and a horizontal bar whose value is kept in the progress field as well as on the
 * bar. setProgress can arrive before onCreate has built the bar. The posted update then only
 * stores the value, and onCreate applies it when it creates the bar.
 */
package com.lantelor.xiaozaokjmain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantelor.xiaozaokjmain.net.util.MainThreads;

/**
 * 进度对话框：一行提示文字和一条 0-100 的横向进度条
 */
public class ProgressDialog extends Dialog {

    private final Context context;
    private final String message;
    private ProgressBar progressBar;
    /**
     * Last value applied on the main thread. It outlives the bar, so progress set before show is
     * not lost.
     */
    private int progress;

    public ProgressDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp in pixels, for example 60px at density 3.0; the bar's top margin is half of this.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 20);
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(padding, padding, padding, padding);

        TextView txtMessage = new TextView(context);
        txtMessage.setText(message);
        contentView.addView(txtMessage);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = padding / 2;
        contentView.addView(progressBar, barParams);
        setContentView(contentView);

        // 宽度为屏幕宽度的 80%
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a screen 1080px wide gives a dialog 864px wide.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(lp);
        }
    }

    /**
     * Callable from any thread (the downloader reports from its own); the bar is updated on the
     * main thread.
     */
    public void setProgress(final int percent) {
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                progress = percent;
                // progressBar is null until onCreate runs, so until then only the field takes the
                // value.
                if (progressBar != null) progressBar.setProgress(percent);
            }
        });
    }

    /**
     * Reflects a setProgress call only after its posted update has run, so a read from another
     * thread right after the call can still return the old value.
     */
    public int getProgress() {
        return progress;
    }
}
