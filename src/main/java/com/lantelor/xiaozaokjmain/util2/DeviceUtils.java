/*
 * Device id and stream helpers. getUdid prefers ANDROID_ID and otherwise keeps its own random UUID
 * in the DEVICE_ASPECT preferences. readStream collects a whole stream into a byte array.
 */
package com.lantelor.xiaozaokjmain.util2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lantelor.xiaozaokjmain.util.ValueUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class DeviceUtils {

    private static final String STORAGE_NAME = "DEVICE_ASPECT";
    private static final String KEY_UDID = "udid";

    /**
     * A stable id of this device for this app: Android's ANDROID_ID, or, where the device has
     * none, a random id made once and kept in the app's preferences.
     */
    public static String getUdid(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (ValueUtils.isNotEmpty(androidId)) {
            return androidId;
        }
        // The application context and mode 0 (MODE_PRIVATE) give the same preferences file
        // whichever activity calls.
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(STORAGE_NAME, 0);
        String udid = prefs.getString(KEY_UDID, null);
        // Only the first call without an ANDROID_ID makes a UUID. commit writes it synchronously
        // before returning, so later calls read the same id.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KiB chunks; write copies only the bytes actually read.
            byte[] buffer = new byte[8 * 1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
