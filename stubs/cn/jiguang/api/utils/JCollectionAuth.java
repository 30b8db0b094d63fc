// Stand-in for JCore's JCollectionAuth (push servers): the data-collection switches; there is no collection to switch here.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void enableAutoWakeup(Context context, boolean enable) {
    }

    public static void setAuth(Context context, boolean auth) {
    }
}
