package melrelor.fingerprint;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String FINGERPRINT_PACKAGE = "com.jalnelix.android.lib.protocol.fingerprint";

  @Deprecated
  public static final String LEGACY_FINGERPRINT_PACKAGE = "com.jalnelix.android.lib.protocol.fingerprint";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = -1;

  public static final String APPLICATION_ID_SUFFIX = "";

  public static final String VERSION_NAME = "2.3.36";
}
