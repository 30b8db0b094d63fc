/*
 * Wraps a layout inflated at construction in a title-less Dialog whose full-screen mode,
 * screen-wide width and gravity can be requested before or after creation. Each of those setters
 * records a flag and returns early until created is true. onCreate then attaches the layout and
 * replays the flags in the order full screen, width, gravity. The show listener is called at the
 * end of onCreate, which Dialog runs on the first show, not on later ones.
 */
package com.lantelor.xiaozaokjmain.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public class CustomDialog extends Dialog {
    /**
     * Inflated with no parent, so it has no layout params until setContentView attaches it in
     * onCreate.
     */
    private View contentView;
    /**
     * Becomes true in onCreate; until then the setters only store their flag.
     */
    private boolean created;
    private boolean fullWidth;
    private boolean fullScreen;
    private Integer gravity;
    private ShowListener showListener;

    public CustomDialog(Context context, @LayoutRes int layoutRes) {
        super(context);

        this.contentView = LayoutInflater.from(context).inflate(layoutRes, null);
    }

    private void notifyShow() {
        if (this.showListener != null) this.showListener.onShow(this);
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Sets the layout's width to the display width in pixels, e.g. 1080 on a 1080-pixel-wide
     * display. Before creation it only sets fullWidth for onCreate to replay.
     */
    public CustomDialog matchScreenWidth() {
        this.fullWidth = true;
        if (!created) return this;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(params);
        return this;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        if (fullScreen) setFullScreen();
        if (fullWidth) matchScreenWidth();
        if (this.gravity != null) {
            Window window = getWindow();
            if (window != null) {
                // The default window background is removed so only the layout's own background
                // shows at the chosen gravity.
                window.setBackgroundDrawable(null);
                window.setGravity(this.gravity);
            }
        }
        notifyShow();
    }

    /**
     * Stores the gravity for onCreate; after creation it also applies it and clears the window
     * background at once.
     */
    public CustomDialog setGravity(Integer gravity) {
        this.gravity = gravity;
        if (!this.created) return this;

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            window.setGravity(gravity);
        }

        return this;
    }

    /**
     * Before creation it only sets fullScreen. Afterwards it makes the window fill the display
     * with a transparent, undimmed background and hides the status and navigation bars.
     */
    public void setFullScreen() {
        fullScreen = true;
        if (!created) return;
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0f);

            // 隐藏导航栏，布局延伸到导航栏区域
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // API19+ 沉浸式粘性模式
            }
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // 隐藏状态栏

            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Attaches one shared handler to every listed id found in the layout. Ids that are not found
     * are skipped, and a null listener makes the clicks do nothing. It works before show because
     * the lookup uses the held layout.
     */
    public CustomDialog bindClicks(final ClickListener listener, @IdRes int... ids) {
        /// 设置点击事件
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onClick(CustomDialog.this, v);
            }
        };
        for (int id : ids) {
            View view = this.contentView.findViewById(id);
            if (view != null) view.setOnClickListener(cl);
        }
        return this;
    }

    public interface ShowListener {
        void onShow(CustomDialog dialog);
    }

    public interface ClickListener {
        void onClick(CustomDialog dialog, View view);
    }
}
