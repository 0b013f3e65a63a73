/*
 * Holds constant build settings for this library: a release build type, debugging switched off,
 * and its package name.
 */
package com.jalnelix.android.wdb.follow;

public final class FollowBuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.wdb.follow";

    public FollowBuildConfig() {
    }
}
