/*
 * Embeds a React Native view inside an AppCompat page that has a title bar, a back button and an
 * optional right icon. onCreate inflates the layout, and a subclass then calls setupRnPage to fill
 * the bar and start the shared "rn" component in layoutRn with a "viewName" prop. The lifecycle
 * overrides forward pause, resume and destroy to the application-wide ReactInstanceManager. A
 * subclass that sets disabled before onCreate gets no layout, and its clicks are ignored.
 */
package com.lantelor.xiaozaokjmain.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;

public abstract class CommonRnActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, View.OnClickListener {

    protected boolean disabled;

    protected ReactInstanceManager reactInstanceManager;
    protected ReactRootView reactRootView;

    @Nullable
    protected ReactContext getCurrentReactContext() {
        // Returns null until setupRnPage has run, and also while the manager has not yet created
        // its context.
        return reactInstanceManager != null ? reactInstanceManager.getCurrentReactContext() : null;
    }

    /**
     * Drawable resource for the right button. It must be set before setupRnPage; if it is null,
     * the right button views are left unchanged.
     */
    protected Integer rightIconRes;

    /**
     * Must run after onCreate has set the content view, because every view used here is looked up
     * in activity_common_rn.
     */
    protected void setupRnPage(boolean darkText, String title, String viewName, Bundle params) {
        if (rightIconRes != null) {
            ImageView imgRightBtn = findViewById(R.id.imgRightBtn);
            View rightBtn = findViewById(R.id.rightBtn);
            imgRightBtn.setImageResource(rightIconRes);
            imgRightBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setStatusBarTextMode(this, darkText);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        ViewGroup layout = findViewById(R.id.layoutRn);
        reactRootView = new ReactRootView(this);
        Bundle bundle = new Bundle();
        if (params != null) {
            bundle.putAll(params);
        }
        // viewName is written after the caller's params, so it overrides any "viewName" key they
        // contain; this is the opposite order from BaseReactActivity.
        bundle.putString("viewName", viewName);
        // The manager comes from the application's ReactNativeHost, so it is shared with every
        // other React screen rather than owned by this activity. The null checks in the lifecycle
        // methods cover the case where setupRnPage never ran.
        reactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        reactRootView.startReactApplication(reactInstanceManager, "rn", bundle);
        layout.addView(reactRootView);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (disabled) {
            return;
        }
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (disabled) {
            return;
        }
        setContentView(R.layout.activity_common_rn);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
        }
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // Passing this as the back-button handler lets React Native call
            // invokeDefaultOnBackPressed when JS does not consume a back press.
            reactInstanceManager.onHostResume(this, this);
        }
    }
}
