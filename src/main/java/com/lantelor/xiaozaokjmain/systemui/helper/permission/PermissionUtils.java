/*
 * Checks permissions against the activity, requests the missing ones, and turns the platform's
 * grant array into a PermissionResult. The usual order is requestPermissions, then
 * parsePermissionResult in onRequestPermissionsResult with the arrays handed there; hasPermissions
 * answers without asking.
 */
package com.lantelor.xiaozaokjmain.systemui.helper.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. A request goes out only for the permissions not yet granted, and
 * its answer comes back in the activity's onRequestPermissionsResult under the request code.
 */
public class PermissionUtils {

    /**
     * Returns true when a request was issued, so the caller waits for the result; false when
     * every permission is already granted (an empty array included), so the caller goes on.
     */
    public static boolean requestPermissions(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Each permission is checked on its own, so the request holds only those not granted; e.g.
        // camera and storage with camera granted asks for storage alone.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // The result lists only these missing permissions, so its indices need not match the
        // caller's array.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return true;
    }

    /**
     * True only when every permission is granted, so an empty array gives true; the loop stops at
     * the first one not granted.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty results mean the request dialog was cancelled. Otherwise the first denied permission
     * is reported as the message.
     */
    public static PermissionResult parsePermissionResult(String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return new PermissionResult(ResultCode.REQUEST_PERMISSIONS_CANCELLED, null);
        }
        // Permissions and grantResults are read as parallel arrays, index i in one matching index
        // i in the other.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return new PermissionResult(ResultCode.PERMISSION_DENIED, permissions[i]);
            }
        }
        return new PermissionResult(ResultCode.SUCCESS, null);
    }

    public enum ResultCode {
        SUCCESS,
        PERMISSION_DENIED,
        REQUEST_PERMISSIONS_CANCELLED
    }

    /**
     * Fixed pair of outcome and denied permission name, built only by parsePermissionResult.
     */
    public static class PermissionResult {
        private final ResultCode resultCode;
        private final String message;

        PermissionResult(ResultCode resultCode, String message) {
            this.resultCode = resultCode;
            this.message = message;
        }

        public boolean isAllGranted() {
            return resultCode == ResultCode.SUCCESS;
        }

        public ResultCode getResultCode() {
            return resultCode;
        }

        /**
         * The denied permission for PERMISSION_DENIED, null otherwise.
         */
        public String getMessage() {
            return message;
        }
    }
}
