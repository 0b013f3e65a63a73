/*
 * Compile-time build constants: debug flag, package name, build type, security mode and version
 * identifiers.
 */
package melrelor.config2;

public final class SdkConfig {
	/**
	 * As static final constants these are inlined into callers when compiled.
	 */
	public static final boolean IS_DEBUG = false;
	public static final String PACKAGE_NAME = "com.alipay.sdk";
	public static final String BUILD_TYPE = "release";
	public static final String SECURITY_MODE = "secOnly";

	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0";

	public static final String BUILD_ID = "2fd7d18-clean";
	public static final String SDK_VERSION = "15.6.5";
    public static final String FULL_VERSION = "h.a.3.6.5";
}
