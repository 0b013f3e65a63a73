package melrelor.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenvolin.android.lib.media.audio";
  public static final String BUILD_TYPE = "release";
}
