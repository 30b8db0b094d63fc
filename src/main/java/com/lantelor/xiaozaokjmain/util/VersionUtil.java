/*
 * Reports whether the running device's API level, Build.VERSION.SDK_INT, is at least the given
 * version.
 */
package com.lantelor.xiaozaokjmain.util;

import android.os.Build;

/**
 * 版本工具
 */
public class VersionUtil {
    /**
     * 判断当前版本是否至少是某个版本
     * @param version sdk版本号
     *
     */
    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
