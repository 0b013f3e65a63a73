/*
 * Holds the image library's configuration, read from ConfigCenter under the imageConfig key, and
 * exposes it through static getters. initConfig must run first: it stores an application context,
 * loads the config synchronously with a built-in default when none comes back, and compiles the
 * unify-host pattern. It then registers a listener that replaces the config and pattern on each
 * change. Until a config is loaded the flag getters return false and the pattern is null, and the
 * test setters write into the same static state.
 */
package com.qualator.wdimage.imagelib.util;

import android.app.Application;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.config.ImgConfigDO;

import java.util.regex.Pattern;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AppConfUtil {
    //统一域名正则

    private static Pattern patternUnifyHost;
    /**
     * Replaced wholesale by initPattern and by each change notification; after a change it can be
     * null if the value converts to null.
     */
    private static ImgConfigDO configDO;
    /**
     * Holds the application context rather than an activity; set by initConfig and needed by both
     * ConfigCenter calls.
     */
    private static Context mContext;

    public static void initConfig(Context context) {
        if (context instanceof Application){
            mContext = context;
        }else {
            mContext = context.getApplicationContext();
        }
        initPattern();
        addConfigChangeListeners();
    }

    public static void initPattern(){
        final ImgConfigDO configDO = ConfigCenter.getInstance().getConfigSync(mContext, "imageConfig", ImgConfigDO.class);
        // A missing config falls back to the default, so after this call configDO is non-null and
        // the getters read real values.
        AppConfUtil.configDO = configDO == null ? createDefaultImgConfig() : configDO;
        if(AppConfUtil.configDO != null && AppConfUtil.configDO.android != null){
            String unifyHosts = AppConfUtil.configDO.android.unifyHosts;
            // An empty or missing host pattern leaves any previously compiled pattern in place
            // here, while the change listener clears it in that case.
            if(!TextUtils.isEmpty(unifyHosts)){
                patternUnifyHost = Pattern.compile(unifyHosts);
            }
        }
    }

    private static void addConfigChangeListeners() {

        ConfigCenter.getInstance().addConfigChangedListener(mContext, "imageConfig", new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String key, Object value) {
                try {
                    // Non-string values go through toString, so convertToObject always gets a
                    // string; a null value throws, the catch logs it, and the old config stays.
                    ImgConfigDO configDO = value instanceof String ? ConfigCenter.getInstance().convertToObject((String) value, ImgConfigDO.class)
                            : ConfigCenter.getInstance().convertToObject(value.toString(), ImgConfigDO.class);
                    AppConfUtil.configDO = configDO;
                    String unifyHosts = configDO != null && configDO.android != null ? configDO.android.unifyHosts : null;
                    // If Pattern.compile throws, the catch logs it; by then configDO has already
                    // been replaced, while patternUnifyHost keeps its previous value.
                    if(!TextUtils.isEmpty(unifyHosts)){
                        patternUnifyHost = Pattern.compile(unifyHosts);
                    }else {
                        patternUnifyHost = null;
                    }
                } catch (Exception e) {
                    DebugLog.logError(e.getMessage());
                }
            }
        });
    }

    public static Pattern getPatternUnifyHost() {
        return patternUnifyHost;
    }

    /**
     * The three flag getters share one rule: false whenever no config or no android section is
     * loaded.
     */
    public static boolean isUnifyHostEnableHttps() {
        if (configDO != null && configDO.android != null) {
            return configDO.android.isUnifyHostEnableHttps;
        } else {
            return false;
        }
    }

    public static boolean isEnableUploadFetcherBuildTime(){
        if (configDO != null && configDO.android != null) {
            return configDO.android.enableUploadFetcherBuildTime;
        } else {
            return false;
        }
    }

    public static boolean isEnableBlurLoad(){
        if (configDO != null && configDO.android != null){
            return configDO.android.enableBlurLoad;
        }else {
            return false;
        }
    }

    @VisibleForTesting
    public static void setPatternUnifyHost(Pattern patternUnifyHost) {
        AppConfUtil.patternUnifyHost = patternUnifyHost;
    }

    /**
     * Creates any missing config and android section so a test can set the flag before initConfig
     * has run.
     */
    @VisibleForTesting
    public static void setUnifyHostEnableHttps(boolean unifyHostEnableHttps) {
        if (configDO == null) {
            configDO = new ImgConfigDO();
        }
        if (configDO.android == null) {
            configDO.android = new ImgConfigDO.Android();
        }
        configDO.android.isUnifyHostEnableHttps = unifyHostEnableHttps;
    }

    /**
     * Used only when ConfigCenter returns no config: it turns HTTPS on for unified hosts and sets
     * a host pattern and a webp value.
     */
    private static ImgConfigDO createDefaultImgConfig() {
        ImgConfigDO imgConfigDO = new ImgConfigDO();
        imgConfigDO.android = new ImgConfigDO.Android();
        imgConfigDO.android.unifyHosts = "((wd)|(sa)|(img))\\.cdn\\.example";
        imgConfigDO.android.isUnifyHostEnableHttps = true;
        imgConfigDO.android.webp = "1";
        return imgConfigDO;
    }
}
