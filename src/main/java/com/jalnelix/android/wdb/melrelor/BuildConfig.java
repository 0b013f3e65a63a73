package com.jalnelix.android.wdb.melrelor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.wdb.melrelor";
  public static final String BUILD_TYPE = "release";
}
