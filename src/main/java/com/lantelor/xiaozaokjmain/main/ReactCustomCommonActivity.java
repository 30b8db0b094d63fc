/*
 * Opens a React Native page with a custom title and a chosen status bar text color, all passed as
 * Intent extras by start. onCreate parses the extras first. On success it calls setupRnPage on the
 * base activity with the title, view name, properties and dark-text flag. On failure it shows a
 * toast, marks the base activity disabled, still runs super.onCreate, and then finishes.
 */
package com.lantelor.xiaozaokjmain.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 带自定义标题的rn页面
 */
public class ReactCustomCommonActivity extends CommonRnActivity {
    public static final String KEY_TITLE = "title";
    public static final String KEY_VIEW_NAME = "viewName";
    public static final String KEY_INITIAL_PROPERTIES = "initialProperties";
    public static final String KEY_IS_STATUS_TEXT_DARK = "isStatusTextDark";

    private String title;
    private String viewName;
    private Bundle initialProperties;
    private boolean isStatusTextDark;

    public static void start(Activity activity, String title, String viewName, Bundle initialProperties, boolean isStatusTextDark) {
        Intent intent = new Intent(activity, ReactCustomCommonActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_VIEW_NAME, viewName);
        intent.putExtra(KEY_INITIAL_PROPERTIES, initialProperties);
        intent.putExtra(KEY_IS_STATUS_TEXT_DARK, isStatusTextDark);
        activity.startActivity(intent);
    }

    /**
     * title and viewName must be Strings and isStatusTextDark a Boolean, or the result is false.
     * start always sets all three, so an Intent built elsewhere without the boolean would fail
     * here.
     */
    private boolean parseIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        Object title = bundle.get(KEY_TITLE);
        if (title instanceof String) {
            this.title = (String) title;
        } else {
            return false;
        }
        Object viewName = bundle.get(KEY_VIEW_NAME);
        if (viewName instanceof String) {
            this.viewName = (String) viewName;
        } else {
            return false;
        }
        Object isTextDark = bundle.get(KEY_IS_STATUS_TEXT_DARK);
        if (isTextDark instanceof Boolean) {
            this.isStatusTextDark = (Boolean) isTextDark;
        } else {
            return false;
        }
        Object initialProperties = bundle.get(KEY_INITIAL_PROPERTIES);
        // A null initialProperties is accepted; only a non-Bundle value fails.
        if (initialProperties != null && !(initialProperties instanceof Bundle)) {
            return false;
        }
        this.initialProperties = (Bundle) initialProperties;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!parseIntentExtras()) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            // disabled makes super.onCreate skip the layout, so the page is never set up with
            // unparsed fields.
            disabled = true;
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // setupRnPage is called only after super.onCreate has run.
        super.setupRnPage(isStatusTextDark, title, viewName, initialProperties);
    }
}
