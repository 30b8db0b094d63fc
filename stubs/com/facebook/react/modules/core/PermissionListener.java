// Stand-in for React Native's PermissionListener (the JS engine cannot run on this JVM): receives a permission result; returns true when it is done and can be dropped.
package com.facebook.react.modules.core;

public interface PermissionListener {

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
