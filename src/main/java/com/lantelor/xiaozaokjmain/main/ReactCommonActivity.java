/*
 * Hosts a React Native view whose name and launch properties come from Intent extras. The start
 * overloads pack viewName, optional initialProperties and optional customNativeParams. onCreate
 * reads them back with parseIntentExtras before super.onCreate, so getViewName and getLaunchExtras
 * return the parsed values. customNativeParams stays reachable from native code through
 * getCustomNativeParam.
 */
package com.lantelor.xiaozaokjmain.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import javax.annotation.Nullable;

public class ReactCommonActivity extends BaseReactActivity {
    public static final String KEY_VIEW_NAME = "viewName";
    public static final String KEY_INITIAL_PROPERTIES = "initialProperties";
    public static final String KEY_CUSTOM_NATIVE_PARAMS = "customNativeParams";

    private String viewName;
    protected Bundle initialProperties;
    private Bundle customNativeParams;
    private ReactCommonActivity activity;

    @Nullable
    @Override
    protected Bundle getLaunchExtras() {
        return initialProperties;
    }

    @Override
    protected String getViewName() {
        return viewName;
    }

    /**
     * Returns false when extras are missing, when viewName is not a String, or when
     * initialProperties is present but not a Bundle. A customNativeParams value of any other type
     * is ignored and left null.
     */
    @SuppressWarnings("all")
    protected boolean parseIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        Object viewName = bundle.get(KEY_VIEW_NAME);
        if (viewName instanceof String) {
            this.viewName = (String) viewName;
        } else {
            return false;
        }
        Object initialProperties = bundle.get(KEY_INITIAL_PROPERTIES);
        // A missing initialProperties is accepted and stored as null.
        if (initialProperties != null && !(initialProperties instanceof Bundle)) {
            return false;
        }
        this.initialProperties = (Bundle) initialProperties;
        Object customNativeParams = bundle.get(KEY_CUSTOM_NATIVE_PARAMS);
        if (customNativeParams instanceof Bundle) {
            this.customNativeParams = (Bundle) customNativeParams;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Parsing runs before super.onCreate, so the fields are filled in before the base activity
        // starts. On failure a toast is shown and finish is called.
        if (!parseIntentExtras()) {
            Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    public static void start(Activity activity, String viewName, Bundle initialProperties) {
        Intent intent = new Intent(activity, ReactCommonActivity.class);
        intent.putExtra(KEY_VIEW_NAME, viewName);
        intent.putExtra(KEY_INITIAL_PROPERTIES, initialProperties);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String viewName, Bundle initialProperties, Bundle customNativeParams) {
        Intent intent = new Intent(activity, ReactCommonActivity.class);
        intent.putExtra(KEY_VIEW_NAME, viewName);
        intent.putExtra(KEY_INITIAL_PROPERTIES, initialProperties);
        intent.putExtra(KEY_CUSTOM_NATIVE_PARAMS, customNativeParams);
        activity.startActivity(intent);
    }

    /**
     * Returns null both when no params bundle was passed and when the key is absent from it.
     */
    public Object getCustomNativeParam(String key) {
        return customNativeParams != null ? customNativeParams.get(key) : null;
    }
}
