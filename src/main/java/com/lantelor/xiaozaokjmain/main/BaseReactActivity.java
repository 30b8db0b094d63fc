/*
 * Hosts a React Native screen in a full ReactActivity. Every subclass launches the same JS
 * component "rn" and picks its screen through a "viewName" launch option taken from getViewName(),
 * optionally merged with getLaunchExtras(). Back presses finish the activity unless a subclass
 * turns that off with setFinishOnBack(false).
 */
package com.lantelor.xiaozaokjmain.main;

import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class BaseReactActivity extends ReactActivity {

    protected abstract String getViewName();

    @Nullable
    protected Bundle getLaunchExtras() {
        return null;
    }

    private boolean finishOnBack = true;

    protected void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    @Nonnull
    @Override
    protected String getMainComponentName() {
        return "rn";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                // viewName is put in first and the extras are merged after it, so an extras entry
                // named "viewName" replaces the subclass's view name.
                Bundle result = new Bundle();
                result.putString("viewName", getViewName());
                Bundle bundle = getLaunchExtras();
                if (bundle != null) {
                    result.putAll(bundle);
                }
                return result;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // When true the activity closes directly, instead of passing the back press on to
        // ReactActivity's own handling.
        if (finishOnBack) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window's layout extends under the status bar before the
        // React content is created.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
