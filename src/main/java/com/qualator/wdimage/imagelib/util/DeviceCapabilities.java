/*
 * Holds the image configuration read from ConfigCenter under "imageConfig" in static fields and
 * answers feature questions from it. initConfig has to run first: it stores the application
 * context, loads the config synchronously and then registers a change listener that replaces it.
 * The unify-host pattern is compiled whenever a config is loaded or changed. The two GIF patterns
 * are compiled lazily on first read, and the listener clears them so the next read compiles them
 * from the new config. Each getter falls back to a fixed answer when the config or its android
 * section is null.
 */
package com.qualator.wdimage.imagelib.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.config.ImgConfigDO;

import java.util.regex.Pattern;

/**
 * ImageRequestConfig配置信息
 */
public class DeviceCapabilities {
    /**
     * Lazily compiled caches of the gifEnableWebp and gifAddParamsHosts expressions; volatile so
     * that the null written by the change listener is seen by readers on other threads.
     */
    private static volatile Pattern gifWebpPattern;
    private static volatile Pattern gifAddParamsPattern;
    /**
     * Current config; replaced wholesale by loadConfig and the change listener, and created on
     * demand by setUnifyHostEnableHttps.
     */
    private static ImgConfigDO imgConfig;
    private static Context appContext;

    /**
     * Compiled unifyHosts expression; null means no host rewriting, which ImageUrlUtils.unifyHost
     * checks before doing anything.
     */
    private static Pattern unifyHostPattern;

    /**
     * 初始化
     */
    public static void initConfig(Context context) {

        // An Application is already its own application context; any other context is reduced to
        // its application context before being kept in the static field.
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }

        // loadConfig fills imgConfig synchronously, so the getters have a value as soon as
        // initConfig returns, before any change event arrives.
        loadConfig();
        addConfigListener();
    }

    public static void loadConfig() {
        // Blocking read of the "imageConfig" entry mapped onto ImgConfigDO; appContext must
        // already have been set by initConfig.
        ImgConfigDO imgConfigDO = ConfigCenter.getInstance().getConfigSync(appContext,
                "imageConfig",
                ImgConfigDO.class);
        // The check below reads the config in use, so the default config also compiles
        // unifyHostPattern.
        if (imgConfigDO == null) {
            // 灰度失败,使用默认值
            imgConfig = createDefaultConfig();
        } else {
            imgConfig = imgConfigDO;
        }
        // The pattern is only replaced when the config has a non-empty expression; otherwise the
        // previous pattern is kept, whereas the listener sets it to null in that case.
        if (imgConfig != null && imgConfig.android != null && !TextUtils.isEmpty(imgConfig.android.unifyHosts)) {
            unifyHostPattern = Pattern.compile(imgConfig.android.unifyHosts);
        }
    }

    private static void addConfigListener() {
        ConfigCenter.getInstance().addConfigChangedListener(appContext, "imageConfig", new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String s, Object o) {
                try {
                    // The payload is converted from its string form, whether it arrived as a
                    // String or as another object.
                    ImgConfigDO nextCel = ConfigCenter.getInstance()
                            .convertToObject(o instanceof String ? (String) o : o.toString(), ImgConfigDO.class);
                    imgConfig = nextCel;
                    if (nextCel != null && nextCel.android != null && !TextUtils.isEmpty(nextCel.android.unifyHosts)) {
                        unifyHostPattern = Pattern.compile(nextCel.android.unifyHosts);
                    } else {
                        // A new config without unifyHosts turns host rewriting off.
                        unifyHostPattern = null;
                    }
                    // Clearing the cached GIF patterns makes the next getGifAddParamsPattern or
                    // getGifWebpPattern call compile them from the new config.
                    gifAddParamsPattern = null;
                    gifWebpPattern = null;
                } catch (Exception e) {
                    // A conversion or regex compile failure is only logged.
                    DebugLog.logError(e.getMessage());
                }
            }
        });
    }

    public static Pattern getUnifyHostPattern() {
        return unifyHostPattern;
    }

    /**
     * Overrides the configured pattern until the next load or config change; passing null turns
     * host rewriting off.
     */
    public static void setUnifyHostPattern(Pattern ruleHostPattern) {
        DeviceCapabilities.unifyHostPattern = ruleHostPattern;
    }

    /**
     * 是否关闭统一域名的https灰度   false：关闭，true：开启 <p/>
     * 当UnifyHost灰度配置不为null时：<p/>
     * true：灰度配置“让UnifyHost域名，走https”<p/>
     * false:灰度配置“让UnifyHost域名，走原始协议”<p/>
     * 当灰度配置为null的时候，默认走https
     *
     * @deprecated 灰度默认开启，不需要做操作
     */
    @Deprecated
    public static boolean isUnifyHostEnableHttps() {
        // A missing config or android section defaults to https.
        if (imgConfig == null || imgConfig.android == null) {
            // 配置拉取失败，认为使用https
            return true;
        }
        return imgConfig.android.isUnifyHostEnableHttps;
    }


    /**
     * 是否关闭统一域名的https灰度   false：关闭，true：开启 <p/>
     * 当UnifyHost灰度配置不为null时：<p/>
     * true：灰度配置“让UnifyHost域名，走https”<p/>
     * false:灰度配置“让UnifyHost域名，走原始协议”<p/>
     * 当灰度配置为null的时候，默认走https
     *
     * @deprecated 灰度默认开启，不需要做操作
     */
    @Deprecated
    public static void setUnifyHostEnableHttps(boolean enable) {
        // Creates the config and its android section on demand, so the flag can be set before any
        // config has been loaded.
        if (imgConfig == null) {
            imgConfig = new ImgConfigDO();
        }
        if (imgConfig.android == null) {
            imgConfig.android = new ImgConfigDO.Android();
        }
        imgConfig.android.isUnifyHostEnableHttps = enable;
    }


    /**
     * 是否开启模糊加载的灰度测试.  <p/>
     * true ： 模糊加载的配置开启 <p/>
     * false：模糊加载的配置关闭
     */
    public static boolean isBlurLoadEnabled() {
        if (imgConfig == null || imgConfig.android == null) {
            // 配置拉取失败，不开启模糊加载
            return false;
        }
        return imgConfig.android.enableBlurLoad;
    }


    /**
     * gif 需要加参数的域名规则
     */
    public static Pattern getGifAddParamsPattern() {
        // Returns null when no expression is configured; otherwise the compiled pattern is cached
        // until the change listener clears it.
        if (imgConfig == null || imgConfig.android == null || TextUtils.isEmpty(imgConfig.android.gifAddParamsHosts)) {
            return null;
        }
        // Unsynchronized lazy compile; two threads may each compile the same expression, and
        // either result is equivalent.
        if (gifAddParamsPattern == null) {
            gifAddParamsPattern = Pattern.compile(imgConfig.android.gifAddParamsHosts);
        }
        return gifAddParamsPattern;
    }

    /**
     * gif 是否转webp
     */
    public static Pattern getGifWebpPattern() {
        if (imgConfig == null || imgConfig.android == null || TextUtils.isEmpty(imgConfig.android.gifEnableWebp)) {
            return null;
        }
        if (gifWebpPattern == null) {
            gifWebpPattern = Pattern.compile(imgConfig.android.gifEnableWebp);
        }
        return gifWebpPattern;
    }


    /**
     * 是否在Pie之后启用自定义WebpDecode的灰度开关
     */
    public static boolean isCustomWebpInPie() {
        if (imgConfig != null && imgConfig.android != null) {
            return imgConfig.android.useCustomWebpInPie;
        } else {
            return false;
        }
    }

    /**
     * 默认配置
     */
    private static ImgConfigDO createDefaultConfig() {
        // Fallback used when the synchronous fetch returns null; loadConfig compiles its
        // unifyHosts expression, so host rewriting works even without a remote config.
        ImgConfigDO defaultImgConfigDO = new ImgConfigDO();
        defaultImgConfigDO.android = new ImgConfigDO.Android();
        defaultImgConfigDO.android.unifyHosts = "((wd)|(sa)|(img))\\.imagecdn\\.example";
        defaultImgConfigDO.android.isUnifyHostEnableHttps = true;
        defaultImgConfigDO.android.webp = "1";
        return defaultImgConfigDO;
    }

}
