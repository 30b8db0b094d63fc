// Stand-in for React Native's PermissionAwareActivity (the JS engine cannot run on this JVM): an activity that asks for permissions on behalf of a listener.
package com.facebook.react.modules.core;

/**
 * React Native's also declares checkPermission and checkSelfPermission.
 */
public interface PermissionAwareActivity {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
