package com.jalnelix.android.wdb.wdbupdate;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.jalnelix.android.wdb.wdbupdate";
  public static final boolean DEBUG = false;
}
