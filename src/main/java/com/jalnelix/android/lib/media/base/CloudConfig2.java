/*
 * Holds a process-wide key-value store of configuration values that callers fill with setConfig
 * and read with typed getters that fall back to a caller-supplied default. The string constants
 * name the keys, but the store does not check keys against them. All state is one static
 * ConcurrentHashMap, so threads share the map without extra locking, and a later setConfig for the
 * same key replaces the earlier value. Each getter returns its default when the key is empty or
 * absent, or when it holds a value of another type.
 */
package com.jalnelix.android.lib.media.base;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.base.util.DebugUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudConfig2 {
    // cloud config 配置名称
    public static final String EXPORT_MODE_WHITE_LIST = "exportModeWhiteList";
    public static final String EXPORT_BLOCK_RETRY = "exportBlockRetry";
    public static final String PLAYLIB_CONFIG = "playlibConfig";   // 播放开关地址配置
    public static final String SCAN_ALL_FILES = "scanAllFiles";    // 扫描文件夹开关, true - 即全盘扫描, fasle - 仅扫描视频和图片文件
    public static final String HIGHLIGHT_IMAGE = "highlightImage"; // 主页图标高亮地址
    public static final String NORMAL_IMAGE = "normalImage";       // 主页图标地址
    public static final String NAME_KEY = "name";
    public static final String URL_KEY = "url";
    public static final String ENABLE_KEY = "enable";
    public static final String DIRECT_UPLOAD_IGNORE_EDIT = "direct_upload_ignore_edit";
    public static final String ENCODE_MIME_TYPE = "encodeMimeType";
    // 编码统一分辨率
    public static final String ENCODE_VIDEO_RESOLUTION = "encodeVideoResolution";
    public static final String RESOLUTION_720P = "720p"; // 720p
    public static final String RESOLUTION_1080P = "1080p"; // 1080p
    public static final String DEFAULT_RESOLUTION = "720p"; // 默认走720p的编码
    // ------------------- start ----------------------------
    private static final String LOG_TAG = "Create_SDK_CloudConfig";

    public static final String EFFECTS_LOCAL = "effectsLocal"; // 特效本地开关
    public static final String LOCAL_TEMPLATE = "localTemplate"; // 模板本地开关
    public static final String WDSDK_ENABLE = "wdsdkEnable"; // 图片开关
    public static final String WDCAMERA_ENABLE = "wdcameraEnable"; // 图美拍摄开关
    public static final String CAMERA2_ENABLE = "camera2Enable"; // camera2开关
    public static final String ONE_FILM = "oneFilm"; // 一键成片开关
    public static final String NEED_ENCODE_FOR_NO_EDIT_VIDEO = "needEncodeForNoEditVideo"; // 未编辑是否需要转码的开关
    public static final String MATERIAL_CLOSE_LOCAL_CACHE = "material_close_local_cache"; // 是否使用本地缓存
    public static final String TRACK_RENDER_ENABLE = "track_render_enable"; // 是否走轨道合成
    public static final String SERIAL_UPLOAD_PICTURES = "serial_upload_pictures"; // 是否 图集串行上传
    public static final String NEW_VIDEO_EDITOR = "newVideoEditor"; // 是否启用新版视频编辑器
    public static final String MEDIA_CONFIG = "mediaConfig"; // 媒体相关配置
    public static final String IMAGE_EDIT_CONFIG = "imageEditConfig";
    public static final String LOAD_EDIT_PIC_DIRECTLY = "load_edit_pic_directly";
    public static final String DISABLE_4K = "disable_4K";
    public static final String PRELOAD = "preload";
    // 混合编码异步化
    public static final String COMPOSE_ASYNC2 = "composeAsync2";
    // 内存配置
    public static final String MEMORY_CONFIG = "momeryConfig";
    public static final String BMP_CACHE_COUNT = "bmpCacheCount";//最大图片缓存数目
    //  高清图片输出像素调整
    public static final String OUTPUT_IMAGE_PIXEL_WIDTH = "outputImagePixelWidth";

    // 线程池配置
    public static final String CREATE_THREAD_POOL_MODE = "createThreadPoolMode";
    public static final String THREAD_POOL = "threadPool";
    public static final String NEW_CHOOSE_FROM = "new_choose_from";
    public static final String CLOSE_FREQUENT_EFFECT = "closeFrequentEffect";
    //图片上传降级（jpg转出上传）
    public static final String UPLOAD_ERROR_DOWNGRADE = "uploadErrorDowngrade";
    // 图片大小阀值
    public static final String UPLOAD_IMAGE_FILE_SIZE = "uploadImageFileSize";

    // ------------------- end ------------------------------

    private static Map<String, Object> configs = new ConcurrentHashMap<>();

    /**
     * Empty keys and null values are dropped silently. ConcurrentHashMap throws on null keys or
     * values, so this check keeps callers from reaching that exception.
     */
    public static void setConfig(String key, Object config) {
        if (TextUtils.isEmpty(key) || config == null) {
            return;
        }
        configs.put(key, config);
    }

    /**
     * Only a stored Boolean counts, so a String "true" or an Integer 1 under the key yields
     * defValue. The key is logged only when debug mode is on.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        if (DebugUtils.isDebug()) Log.i(LOG_TAG, " boolean config key: " + key);
        Boolean ret = new Boolean(defValue);
        if (!TextUtils.isEmpty(key)) {
            Object o = configs.get(key);
            if (o instanceof Boolean)
                ret = ((Boolean) o);
        }
        return ret;
    }

    /**
     * The type match is exact: a Long 5L stored under the key is not an Integer, so getInt(key, 3)
     * returns 3. Numbers are never widened or narrowed between types.
     */
    public static int getInt(String key, int defValue) {
        Integer ret = defValue;
        if (!TextUtils.isEmpty(key)) {
            Object o = configs.get(key);
            if (o instanceof Integer)
                ret = ((Integer) o);
        }
        return ret;
    }

    /**
     * Mirrors getInt. An Integer stored under the key is ignored and defValue is returned, so a
     * value set as 5 must be read with getInt.
     */
    public static long getLong(String key, long defValue) {
        Long ret = defValue;
        if (!TextUtils.isEmpty(key)) {
            Object o = configs.get(key);
            if (o instanceof Long)
                ret = ((Long) o);
        }
        return ret;
    }

    /**
     * Returns the stored value only when it is a String. A stored Boolean or number is not turned
     * into text.
     */
    public static String getString(String key, String defValue) {
        String ret = defValue;
        if (!TextUtils.isEmpty(key)) {
            Object o = configs.get(key);
            if (o instanceof String)
                ret = (String) o;
        }
        return ret;
    }

    /**
     * Any List passes the check whatever its element type. The stored instance itself is returned,
     * so changes a caller makes to it are seen by every later reader of that key.
     */
    public static List<String> getList(String key, List<String> defValue) {
        List ret = defValue;
        if (!TextUtils.isEmpty(key)) {
            Object o = configs.get(key);
            if (o instanceof List)
                ret = (List) o;
        }
        return ret;
    }
}
