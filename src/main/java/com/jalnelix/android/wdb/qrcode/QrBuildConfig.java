/*
 * Holds the QR module's build constants: its application id, a "release" build type and DEBUG set
 * to false.
 */
package com.jalnelix.android.wdb.qrcode;

public final class QrBuildConfig {
  public static final String APPLICATION_ID = "com.jalnelix.android.wdb.qrcode";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
