/*
 * Builds the log upload and SUID URLs from the current WDUT environment. Daily and Pre each use
 * their own host, and their log URL adds a no_decrypt flag and the environment name. Any other
 * value, including null, selects the production host with the bare path.
 */
package melrelor.logupload;

import com.jalnelix.android.lib.ut.WDUT;

public class UploadEndpoints {

    private static final String PRE_HOST = "https://logtake.pre.shop.example";
    private static final String PROD_HOST = "https://logtake.shop.example";
    private static final String DAILY_HOST = "https://logtake.daily.shop.example";

    public static final String LOG_PATH = "/log_wt";
    public static final String SUID_PATH = "/getSuid";

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private UploadEndpoints() {
    }

    public static String getLogUrl() {
        WDUT.Env env = WDUT.getEnv();
        if (env == WDUT.Env.Daily) {
            return DAILY_HOST + LOG_PATH + "?no_decrypt=true&lodi_env=daily";
        } else if (env == WDUT.Env.Pre) {
            return PRE_HOST + LOG_PATH + "?no_decrypt=true&lodi_env=pre";
        } else {
            return PROD_HOST + LOG_PATH;
        }
    }

    public static String getSuidUrl() {
        WDUT.Env env = WDUT.getEnv();
        if (env == WDUT.Env.Daily) {
            return DAILY_HOST + SUID_PATH;
        } else if (env == WDUT.Env.Pre) {
            return PRE_HOST + SUID_PATH;
        } else {
            return PROD_HOST + SUID_PATH;
        }
    }
}
