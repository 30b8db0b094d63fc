/*
 * Compile-time constants for this build: release build type and flavor, version name 3.20.5 with
 * code 103, and debugging off.
 */
package com.lantelor.xiaozaokjmain;

public final class AppConfig {
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "release";
	public static final String BRANCH = "";
	public static final String CHANNEL = "";
	public static final String REVISION = "";
	public static final String VERSION_NAME = "3.20.5";
	public static final int VERSION_CODE = 103;
	public static final boolean DEBUG = false;
}
