package melrelor.config4;

/**
 * 配置信息类
 */
final public class AppInfo {
    /** 构建类型 */
    public static final String BUILD_TYPE = "release";
    /** 打包类型 */
    public static final String FLAVOR = "";
    /** 包名 */
    public static final String PACKAGE_NAME = "com.qualator.httpdns";
    /** PACKAGE_NAME 的冗余定义，新代码建议使用 {@link #PACKAGE_NAME} */
    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = "com.qualator.httpdns";
    /** 是否调试 */
    public static final boolean DEBUG = false;
    /** 版本号 */
    public static final int VERSION_CODE = -1;
    /** 版本名 */
    public static final String VERSION_NAME = "";
    /** SDK 版本 */
    public static final String SDK_VERSION = "1.2.3";
}
