/*
 * Builds log and SUID service URLs from the current WDUT environment. Daily and Pre map to their
 * own hosts, and any other environment maps to the production host. For Daily and Pre, getLogUrl
 * also appends a query with no_decrypt=true and the environment name. This matches the uploaders,
 * which send unencrypted JSON only in those two environments.
 */
package framework.upload;

import com.jalnelix.android.lib.ut.WDUT;

/**
 * 日志服务地址，按环境区分
 *
 */
public class UploadUrls {

    /** 线上日志服务地址 */
    private static final String PROD_HOST = "https://logtake.example";

    /** daily日志服务地址 */
    private static final String DAILY_HOST = "https://logtake.daily.example";

    /** pre日志服务地址 */
    private static final String PRE_HOST = "https://logtake.pre.example";

    /** 日志服务接口 */
    public static final String LOG_PATH = "/log_wt";

    /** SUID接口 */
    public static final String SUID_PATH = "/getSuid";

    /**
     * Only static methods are used, so no instance is ever needed.
     */
    private UploadUrls() {}

    /**
     * 获取 suid 接口地址
     *
     * @return url
     */
    public static String getSuidUrl() {
        String host;

        WDUT.Env env = WDUT.getEnv();
        if (env == WDUT.Env.Daily) {
            host = DAILY_HOST;
        } else if (env == WDUT.Env.Pre) {
            host = PRE_HOST;
        } else {
            host = PROD_HOST;
        }

        return host + UploadUrls.SUID_PATH;
    }

    /**
     * 获取client 上报地址
     *
     * @return url
     */
    public static String getLogUrl() {
        String host;
        String query;

        WDUT.Env env = WDUT.getEnv();
        if (env == WDUT.Env.Daily) {
            host = DAILY_HOST;
            // Example: Pre gives PRE_HOST + "/log_wt?no_decrypt=true&lodi_env=pre", while
            // production gives PROD_HOST + "/log_wt" with no query.
            query = "?no_decrypt=true&lodi_env=daily";
        } else if (env == WDUT.Env.Pre) {
            host = PRE_HOST;
            query = "?no_decrypt=true&lodi_env=pre";
        } else {
            host = PROD_HOST;
            query = "";
        }

        return host + LOG_PATH + query;
    }
}
