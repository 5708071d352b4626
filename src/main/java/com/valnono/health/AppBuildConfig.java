/*
 * Compile-time constants naming the app package, build type, flavor and version; DEBUG is fixed to
 * false in this build.
 */
package com.valnono.health;

public final class AppBuildConfig {
    public static final String PACKAGE_NAME = "com.rjhm.health";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.2";
    public static final boolean DEBUG = false;
}
