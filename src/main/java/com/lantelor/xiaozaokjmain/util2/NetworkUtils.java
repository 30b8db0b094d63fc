/*
 * Tells whether the device is on a connected cellular network, using ConnectivityManager's active
 * NetworkInfo; the no-argument form uses MyApplication's context.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantelor.xiaozaokjmain.main.MyApplication;

public class NetworkUtils {

    /**
     * Whether the active network is a mobile (cellular) one, on the application context.
     */
    public static boolean isMobileNetwork() {
        return isMobileNetwork(MyApplication.getApp());
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false. Wi-Fi, Ethernet, or a
        // network that is still connecting also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
