/*
 * Reports image-pipeline telemetry through WDUT. The load-outcome methods (success, fail, legacy,
 * request/other) each return early in debug mode, turn a null source into SOURCE_NONE and pass
 * their fields to buildTraceBuilder. buildTraceBuilder tags the event with one of the FLAG_ values
 * as arg3 and adds attributes from the URL through addImageAttributes; anything thrown while
 * building or committing is printed and swallowed. reportBuildTime and reportNetworkError send
 * small fixed-page events directly. reportMemoryTrim walks Fresco's bitmap and encoded memory
 * caches to total their bytes and reports them with Runtime heap figures.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Predicate;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.config.ImgConfigDO;

import java.util.HashMap;

/**
 * Function: UT tracker for Url
 */
public class ImageUtTracker {

    /**
     * Event id shared by load outcomes, build-time and network-error reports; they are told apart
     * by page name ("Page_UT", "fetchBuildTime2", "networkErrorTrack").
     */
    private static final int EVENT_ID_NETWORK = 3102;
    private static final int EVENT_ID_MEMORY_TRIM = 3125;

    /**
     * Values that addImageAttributes writes into the isWebP and isResizedUrl attributes;
     * isWebPInConfig also falls back to STATE_NONE.
     */
    private static final String STATE_NONE = "0";
    private static final String STATE_ONE = "1";
    private static final String STATE_TWO = "2";
    /**
     * Outcome flags passed on as arg3; only FLAG_FAILED makes buildTraceBuilder add error fields
     * and mark the trace as failed.
     */
    public static final String FLAG_FAILED = "0"; // 失败
    public static final String FLAG_SUCCESS = "1"; // 成功
    public static final String FLAG_OTHER = "2"; // 其他（例如请求加载）
    public static final String FLAG_CANCELLED = "3";
    /**
     * Values stored under the "source" key of a load event; callers that pass null get
     * SOURCE_NONE.
     */
    public static final String SOURCE_NONE = "0";
    public static final String SOURCE_MEMORY = "1";
    public static final String SOURCE_DISK = "1";
    public static final String SOURCE_NETWORK = "2";
    public static final String SOURCE_STAGING = "3";
    public static final String SOURCE_ENCODED = "4";
    public static final String SOURCE_OTHER = "5";


    private static int lastState;
    private static String lastPage = "";
    private static String lastArg = "";

    /**
     * 记录图片加载成功
     *
     * @param originalUrl 原始URL
     * @param finalUrl    最终URL
     */
    public static void commitSuccessEvent(String arg1, String arg2, String originalUrl, String finalUrl, String cacheType) {
        commitSuccessEventWithSource(arg1, arg2, originalUrl, finalUrl, cacheType, null);
    }

    /**
     * Debug mode returns before anything is built, so debug sessions send no load events. When
     * finalUrl is not a network URL, buildTraceBuilder returns null and that null is what is
     * handed to commitEvent; anything thrown there is caught below.
     */
    public static void commitSuccessEventWithSource(String arg1, String arg2, String originalUrl, String finalUrl, String cacheType, String source) {
        if (source == null) {
            source = SOURCE_NONE;
        }
        if (WdImage.getInstance().isDebug()) {
            return;
        }
        try {
            WDUT.commitEvent(buildTraceBuilder(arg1, arg2, FLAG_SUCCESS, originalUrl, finalUrl, cacheType, "", "", source));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录图片加载失败
     *
     * @param originalUrl 原始 URL
     * @param finalUrl    最终 URL
     * @param errorCode   错误码
     * @param errDesc     失败描述
     */
    public static void commitFailEvent(String originalUrl, String finalUrl, String errorCode, String errDesc) {
        // Failure events carry empty arg1, arg2 and cacheType; buildTraceBuilder puts errorCode
        // and errDesc into the args instead.
        commitFailEventWithCode(originalUrl, finalUrl, errorCode, errDesc, null);
    }

    public static void commitFailEventWithCode(String originalUrl, String finalUrl, String errorCode, String errDesc, String source) {
        if (WdImage.getInstance().isDebug()) {
            return;
        }
        if (source == null) {
            source = SOURCE_NONE;
        }
        try {
            WDUT.commitEvent(buildTraceBuilder("", "", FLAG_FAILED, originalUrl, finalUrl, "", errorCode, errDesc, source));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void commitLegacyEvent(String originalUrl, String finalUrl, String cacheType) {
        commitLegacyEventWithCode(originalUrl, finalUrl, cacheType, null);
    }

    @Deprecated
    public static void commitLegacyEventWithCode(String originalUrl, String finalUrl, String cacheType, String source) {
        if (WdImage.getInstance().isDebug()) {
            return;
        }
        if (source == null) {
            source = SOURCE_NONE;
        }
        try {
            WDUT.commitEvent(buildTraceBuilder("", "", FLAG_SUCCESS, originalUrl, finalUrl, cacheType, "", "", source));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录图片请求事件
     */
    public static void commitRequestEvent(String originalUrl, String finalUrl) {
        // A request is logged as FLAG_OTHER with no cache type and no error fields.
        commitOtherEvent(originalUrl, finalUrl, null);
    }

    public static void commitOtherEvent(String originalUrl, String finalUrl, String source) {
        if (WdImage.getInstance().isDebug()) {
            return;
        }
        if (source == null) {
            source = SOURCE_NONE;
        }
        try {
            WDUT.commitEvent(buildTraceBuilder("", "", FLAG_OTHER, originalUrl, finalUrl, "", "", "", source));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录构建时间
     *
     * @param buildTime 构建时间
     * @param success   是否成功
     */
    public static void reportBuildTime(double buildTime, boolean success) {
        // Unlike the load events, this is sent even in debug mode, with no try block and without
        // buildTraceBuilder, so no URL check or attributes apply. Example: (123.5, true) commits
        // arg1 "123.5" and arg2 "true".
        WDUT.commitEvent(
                new TraceInfo.TraceBuilder()
                        .setEventId(EVENT_ID_NETWORK)
                        .setPage("fetchBuildTime2")
                        .setArg1(Double.toString(buildTime))
                        .setArg2(Boolean.toString(success)));

    }

    /**
     * 记录网络错误
     */
    public static void reportNetworkError(String action, String err) {
        // Same direct path as reportBuildTime: action and err go unchanged into arg1 and arg2.
        WDUT.commitEvent(
                new TraceInfo.TraceBuilder()
                        .setEventId(EVENT_ID_NETWORK)
                        .setPage("networkErrorTrack")
                        .setArg1(action)
                        .setArg2(err));
    }

    /**
     * Running totals for the cache-walking predicates below. They are static fields because
     * anonymous classes cannot assign to the method's locals, and each is reset to zero before its
     * walk.
     */
    private static long bitmapCacheBytes;
    private static long encodedCacheBytes;

    /**
     * 内存治理，图片缓存大小记录
     */
    public static void reportMemoryTrim(MemoryTrimType trimType) {
        // Trims caused by backgrounding are not reported.
        if (trimType == MemoryTrimType.OnAppBackgrounded) {
            return;
        }
        bitmapCacheBytes = 0;
        // contains(Predicate) serves only to visit keys: the predicate always returns false, so no
        // key matches and the scan covers every entry while summing sizes.
        Fresco.getImagePipeline().getBitmapMemoryCache().contains(new Predicate<CacheKey>() {
            @Override
            public boolean apply(CacheKey input) {
                // get returns a new reference that must be closed after reading the size,
                // otherwise the cached image would stay held.
                CloseableReference<CloseableImage> ref = Fresco.getImagePipeline().getBitmapMemoryCache().get(input);
                if (ref != null && ref.get() != null) {
                    bitmapCacheBytes += ref.get().getSizeInBytes();
                }
                CloseableReference.closeSafely(ref);
                return false;
            }
        });
        encodedCacheBytes = 0;
        ImagePipelineFactory.getInstance().getEncodedMemoryCache().contains(new Predicate<CacheKey>() {
            @Override
            public boolean apply(CacheKey input) {
                // Encoded entries are measured by buffer size in bytes, and the reference is
                // closed afterwards as above.
                CloseableReference<PooledByteBuffer> ref = ImagePipelineFactory.getInstance().getEncodedMemoryCache().get(input);

                if (ref != null && ref.get() != null) {
                    encodedCacheBytes += ref.get().size();
                }
                CloseableReference.closeSafely(ref);
                return false;
            }
        });

        HashMap<String, String> args = new HashMap<>();
        args.put("memoryCacheSize", Long.toString(bitmapCacheBytes));
        args.put("encodeCacheSize", Long.toString(encodedCacheBytes));
        Runtime runtime = Runtime.getRuntime();
        args.put("maxSize", Long.toString(runtime.maxMemory()));
        args.put("totalSize", Long.toString(runtime.totalMemory()));
        args.put("freeSize", Long.toString(runtime.freeMemory()));
        // Used heap is allocated minus free; for example 200 MB total with 50 MB free reports 150
        // MB, as a byte count.
        args.put("usedSize", Long.toString(runtime.totalMemory() - runtime.freeMemory()));

        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setEventId(EVENT_ID_MEMORY_TRIM)
                .setPage("MemoryTrimTrack")
                .setArg1(trimType.toString())
                .setArgs(args)
        );
    }

    private static TraceInfo.TraceBuilder buildTraceBuilder(String arg1, String arg2, String arg3, String originalUrl, String finalUrl, String cacheType, String errorCode, String errDesc, String source) {
        if (finalUrl == null || !URLUtil.isNetworkUrl(finalUrl)) {
            return null;
        }
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                .setArg3(arg3)
                .setEventId(EVENT_ID_NETWORK)
                .setPage("Page_UT");
        HashMap<String, String> args = new HashMap<>();
        args.put("original_url", originalUrl);
        args.put("final_url", finalUrl);
        args.put("cacheType", cacheType);
        args.put("source", source);
        if (!TextUtils.isEmpty(arg3) && arg3.equals(FLAG_FAILED)) {
            args.put("error_code", errorCode);
            args.put("error_desc", errDesc);
            traceBuilder.setFailed(true);
        } else {
            traceBuilder.setArg1(arg1).setArg2(arg2);
        }
        addImageAttributes(finalUrl, args);

        traceBuilder.setArgs(args);
        return traceBuilder;
    }

    private static void addImageAttributes(String finalUrl, HashMap<String, String> args) {
        try {
            Uri uri = Uri.parse(finalUrl);
            // URLs on this host get none of the image attributes.
            if ("v.imgcdn.example".equals(uri.getHost())) {
                return;
            }
            // if image is webp
            String path = uri.getPath();
            if (path != null && path.endsWith(".webp")) {
                args.put("isWebP", STATE_ONE);
            } else if (path != null && path.endsWith(".gif")) {
                args.put("isWebP", STATE_TWO);
            } else {
                args.put("isWebP", STATE_NONE);
            }
            ImgConfigDO configDO = ConfigCenter.getInstance().getConfigSync("imageConfig", ImgConfigDO.class);
            if (configDO != null && configDO.android != null) {
                String webp = configDO.android.webp;
                // The configured webp value is copied unchanged; an empty value falls back to "0".
                args.put("isWebPInConfig", TextUtils.isEmpty(webp) ? STATE_NONE : webp);
            } else {
                args.put("isWebPInConfig", STATE_NONE);
            }
            // if image is resized url
            if (!TextUtils.isEmpty(uri.getQueryParameter("w")) && !TextUtils.isEmpty(uri.getQueryParameter("h"))) {
                args.put("isResizedUrl", STATE_ONE);
            } else {
                args.put("isResizedUrl", STATE_NONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception keeps the attributes already added and marks the event with
            // get_extra_error "1".
            args.put("get_extra_error", STATE_ONE);
        }
    }
}
