/*
 * Rewrites image URLs on a set of whitelisted CDN hosts into an HTTPS request URI that carries
 * size, crop, traffic-saving, blur and format options. The private constructor splits the source
 * into scheme, host and path with URI_PATTERN. PATH_PATTERN is applied lazily, and only once, to
 * read a width and height encoded in the file name and the source format. Callers set options
 * through chainable setters, or through fromH5, which copies recognised query parameters, and then
 * call getFinalUri. getFinalUri builds the result and caches it until a setter changes a value.
 * Compiled patterns, the parameter set and short-lived network state are static and shared by all
 * instances.
 */
package com.qualator.wdimage.imagelib.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.jalnelix.android.lib.ut.util.NetworkUtil;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.util.ExpiringValue;
import com.qualator.wdimage.imagelib.util.DeviceCapabilities;
import melrelor.image.UrlFormatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 <pre>格式化使用例：

 适用于各服务域名，该方式可完全由用户控制图片切图细节，对非标准的服务url将不做处理

 ①替换切图大小：WdImageUrl.from(image).setTargetWidth(80).setTargetHeight(80).getFinalUri()
 ②设置图片格式：WdImageUrl.from(image).setTargetFormat(Format.WEBP).getFinalUri()
 ③设置居中裁剪：WdImageUrl.from(image).setTargetCpMode(1).getFinalUri()
 ④启用省流量模式：WdImageUrl.from(image).setTargetSdMode(1).getFinalUri()

注意：该模式会根据上述配置生成最终uri</pre>

 <pre>H5模式使用例：

 适用于h5图片链接，采用url参数来提供图片切图信息

 ①替换切图大小：WdImageUrl.fromH5(image).setTargetWidth(80).setTargetHeight(80).getFinalUri()
 ②设置居中裁剪：WdImageUrl.fromH5(image).setTargetCpMode(1).getFinalUri()
 ③启用省流量模式：WdImageUrl.fromH5(image).setTargetSdMode(1).getFinalUri()

 注意：未开启居中裁剪时，宽高会对齐到SIZES常量中的标准尺寸，也就是说最终图片切图时实际获得的大小可能和用户的设置大小有稍稍差异</pre>
 */
public class WdImageUrl {
    /**
     * The output always uses HTTPS; HTTP is read only in the constructor, to decide whether a
     * matched scheme counts as a network URL.
     */
    private static final String HTTPS = "https";
    private static final String HTTP = "http";

    /**
     * 切图大小标准，理论上所有图片切图都应该落在该数组里
     */
    private static final int[] SIZES = {40, 80, 100, 120, 160, 200, 256, 300, 400, 500, 640, 800, 1000, 1200};
    /**
     * SIZE_40 is the value findBestMatch returns for sizes of zero or less.
     */
    private static final int SIZE_100 = 100;
    private static final int SIZE_80 = 80;
    private static final int SIZE_40 = 40;

    /**
     * These keys are written by appendParams and also form QUERY_HASH_SET, so fromH5 accepts
     * exactly the keys this class itself produces.
     */
    private static final String PARAM_WIDTH = "w";
    private static final String PARAM_HEIGHT = "h";
    private static final String PARAM_CP = "cp"; // 居中裁剪
    private static final String PARAM_BLUR = "blur";
    private static final String PARAM_SD = "sd"; // 省流量模式

    private static final int SIZE_640 = 640;
    private static final int SIZE_400 = 400;
    private static final int SIZE_160 = 160;
    private static final int SIZE_256 = 256;
    private static final int SIZE_300 = 300;
    private static final int SIZE_120 = 120;
    private static final int SIZE_500 = 500;
    private static final int SIZE_200 = 200;
    private static final int SIZE_1200 = 1200;
    private static final int SIZE_800 = 800;
    private static final int SIZE_1000 = 1000;

    /**
     * Read only by appendVGIfParams for the v.cdn.example host, which writes one crop path such as
     * imageMogr2/crop/160x160 instead of w and h query pairs.
     */
    private static final String V_PARAM_WH = "imageMogr2/crop/"; //e.g. imageMogr2/crop/400x400
    /**
     * appendParams writes sd=1 when targetSdMode equals SD_1, or when traffic saving applies on
     * its own; other values write nothing explicit.
     */
    public static final int SD_NONE = 0; //非省流量模式
    public static final int SD_1 = 1; //省流量模式

    /**
     * CP_NONE is the only value that snaps sizes to SIZES; any other value keeps the raw width and
     * height, and only CP_1 also writes cp=1.
     */
    public static final int CP_NONE = 0; //非居中裁剪模式
    public static final int CP_1 = 1;    //居中裁剪模式
    /**
     * CDN域名白名单
     */
    private static LazyValue<Pattern> PATTERN_WHITE_DOMAIN = new LazyValue<Pattern>() {
        @Override
        Pattern create() {
            // The host is tested with matches(), case-insensitively, so the whole host must fit
            // one prefix plus the suffix; a host with an extra leading label such as
            // a.img.cdn.example fails.
            return Pattern.compile("(wd[0-4]?|img[0-4]?|si|sa|wd-test|img-test).cdn.example", Pattern.CASE_INSENSITIVE);
        }
    };
    /**
     * 路径模式:格式在URI最后，256_256编码插入在文件名的最后
     */
    private static LazyValue<Pattern> PATH_PATTERN = new LazyValue<Pattern>() {
        @Override
        Pattern create() {
            // Group 2 and 3 are the numbers of an optional _W_H tag, group 4 the first image
            // extension and group 5 any chained extensions after it; for /a/b_256_300.jpg.webp
            // these are 256, 300, jpg and .webp.
            return Pattern.compile("(_(\\d+)_(\\d+)[^\\.]*)?\\." +
                    "(jpeg|jpg|png|webp|gif|JPEG|JPG|PNG|WEBP|GIF)((.jpeg|.jpg|.png|.webp|.gif|.JPEG|.JPG|.PNG|.WEBP|.GIF)*)$");
        }
    };

    /**
     * URI模式：<br>
     * 1.scheme
     * 2.host
     * 3.path：携带._256_256编码
     */
    private static LazyValue<Pattern> URI_PATTERN = new LazyValue<Pattern>() {
        @Override
        Pattern create() {
            // Anchored at the start: an optional http or https, an optional colon, then //, so a
            // protocol-relative //host/path matches and any other scheme does not; the path group
            // stops before ?, | or #, so sourcePath never holds the query.
            return Pattern.compile("^(https|http)?:?//([^/]+)(/[^?|#]+)");
        }
    };

    /**
     * QUERY参数模式：
     */
    private static final LazyValue<HashSet<String>> QUERY_HASH_SET = new LazyValue<HashSet<String>>() {
        @Override
        HashSet<String> create() {
            HashSet<String> paramSet = new HashSet<>();
            paramSet.add(PARAM_WIDTH);
            paramSet.add(PARAM_CP);
            paramSet.add(PARAM_HEIGHT);
            paramSet.add(PARAM_SD);
            paramSet.add(PARAM_BLUR);
            return paramSet;
        }
    };

    /**
     * 缓存联网信息
     */
    private static ExpiringValue<Boolean> netConnect = new ExpiringValue<>(5000L);
    /**
     * Connectivity answers are kept in these shared ExpiringValue holders so that building many
     * URLs does not ask NetworkUtil every time; an empty holder forces a fresh lookup.
     */
    private static ExpiringValue<Boolean> wifiConnect = new ExpiringValue<>(5000L);

    /**
     * 原始URI
     */
    private final Uri sourceUri;
    /**
     * Set once in the constructor; true for http, https and protocol-relative URLs that
     * URI_PATTERN matched.
     */
    private final boolean isNetworkUrl;
    /**
     * Null until isWdCdnUrl first computes it; the boxed type marks the not-yet-computed state.
     */
    private Boolean isWdCdnUrl;
    /**
     * 源地址PATH部分
     */
    private final String sourcePath;
    /**
     * 源Host部分
     */
    private final String sourceHost;
    private final String sourceScheme;
    /**
     * 缓存目标格式
     */
    private Format targetFormat;
    /**
     * 缓存目标输出宽度
     */
    private int targetWidth;
    /**
     * 缓存目标输出高度
     */
    private int targetHeight;
    /**
     * 在源地址PATH里解析出来的宽度
     */
    private int widthInPath;
    /**
     * 在源地址PATH里解析出来的高度
     */
    private int heightInPath;
    /**
     * 目标裁剪模式
     */
    private int targetCpMode;
    /**
     * 源地址解析出来的格式
     */
    private Format sourceFormat;
    /**
     * 最终返回的Uri对象
     */
    private Uri finalUri;
    /**
     * 目标输出模糊参数: e.g. 1x1
     */
    private String targetBlurMode;
    /**
     * 目标输出模式  1：省流量模式  0：不省
     * e.g. sd=1
     */
    private int targetSdMode;
    /**
     * 源路径去掉末尾多余格式后缀后的部分
     */
    private String parsePath;
    /**
     * 是否是URI模式<br>
     * true 按配置处理并输出新的URL<br>
     * false 直接返回原始uri<br>
     */
    private boolean isUriFormat = true;

    /**
     * 依赖PATTERN是否已经被处理
     */
    private boolean isSourcePathInit = false;

    /**
     * @param url 原始图片uri
     * @return h5模式的设值
     */
    public static WdImageUrl fromH5(String url) {
        // A null string stays null, giving an instance whose getFinalUri returns null.
        return fromH5(url == null ? null : Uri.parse(url));
    }

    /**
     * @param sourceUri 原始URI
     * @return h5模式的设值
     */
    public static WdImageUrl fromH5(Uri sourceUri) {
        // Going through from first means a null or non-whitelisted URL is returned without its
        // query being read.
        WdImageUrl wdImageUrl = from(sourceUri);
        if (sourceUri == null || !wdImageUrl.isWdCdnUrl()) {
            return wdImageUrl;
        }

        // HTML-escaped ampersands become separators again before splitting, so a link copied from
        // markup such as ?w=80&amp;h=80 still yields the keys w and h.
        Uri encodeUri = Uri.parse(sourceUri.toString().replaceAll("&amp;", "&"));
        ArrayMap<String, String> params = getParams(encodeUri);
        boolean isAllParamValid = true;
        // All or nothing: a single unknown key, for example t=123, leaves the instance without any
        // of the query values applied.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!QUERY_HASH_SET.get().contains(entry.getKey())) {
                isAllParamValid = false;
                break;
            }
        }
        if (!isAllParamValid) {
            return wdImageUrl;
        }

        // Width and height are applied only as a pair; a non-numeric value keeps the current
        // target, which is 0 on a fresh instance.
        if (params.containsKey(PARAM_WIDTH) && params.containsKey(PARAM_HEIGHT)) {
            wdImageUrl.setTargetWidth(parseInt(params.get("w"), wdImageUrl.getTargetWidth()));
            wdImageUrl.setTargetHeight(parseInt(params.get("h"), wdImageUrl.getTargetHeight()));
        }

        if (params.containsKey(PARAM_CP)) {
            wdImageUrl.setTargetCpMode(parseInt(params.get(PARAM_CP), wdImageUrl.getTargetCpMode()));
        }

        if (params.containsKey(PARAM_SD)) {
            wdImageUrl.setTargetSdMode(parseInt(params.get(PARAM_SD), wdImageUrl.getTargetSdMode()));
        }

        if (params.containsKey(PARAM_BLUR)) {
            wdImageUrl.setTargetBlurMode(params.get(PARAM_BLUR));
        }

        // Once every key is recognised, H5 URLs always ask for WebP, including URLs that have no
        // query at all.
        wdImageUrl.setTargetFormat(Format.WEBP);
        return wdImageUrl;
    }

    /**
     * @param sourceUrl 原始图片uri
     * @return 解析设置进WdImageUrl里
     */
    public static WdImageUrl from(String sourceUrl) {
        return new WdImageUrl(sourceUrl == null ? null : Uri.parse(sourceUrl));
    }

    /**
     * @param sourceUri 原始URI
     * @return 解析设置进WdImageUrl里
     * @see #getSourceUri()
     */
    public static WdImageUrl from(Uri sourceUri) {
        return new WdImageUrl(sourceUri);
    }

    /**
     * @return 返回图片内置宽度
     */
    public int getWidthInPath() {
        // Triggers the one-time path parse; stays 0 when the host is not whitelisted or the file
        // name carries no _W_H tag.
        parseSourcePath();
        return widthInPath;
    }

    /**
     * @return 返回图片内置高
     */
    public int getHeightInPath() {
        parseSourcePath();
        return heightInPath;
    }

    public float getRatioInPath(float defaultRatio) {
        int widthInPath = getWidthInPath();
        int heightInPath = getHeightInPath();

        // Example: a path tag _256_300 gives 256 / 300 ≈ 0.853; if either value is 0 the default
        // is returned, so non-whitelisted hosts always get the default.
        return widthInPath > 0 && heightInPath > 0 ? widthInPath * 1.0f / heightInPath : defaultRatio;
    }

    /**
     * @return 原始链接
     */
    public Uri getSourceUri() {
        return sourceUri;
    }

    /**
     * @return true:CDN白名单域名
     */
    public boolean isWdCdnUrl() {
        // Computed once and cached; a non-network URL or a null host is never whitelisted;
        // otherwise the whole host must match PATTERN_WHITE_DOMAIN.
        if (isWdCdnUrl == null) {
            if (!isNetworkUrl || sourceUri == null || sourceHost == null) {
                isWdCdnUrl = false;
            } else {
                Matcher cdnHostMatcher = PATTERN_WHITE_DOMAIN.get().matcher(sourceHost);
                isWdCdnUrl = cdnHostMatcher.matches();
            }
        }
        return isWdCdnUrl;
    }

    /**
     * @return true:网络域名
     */
    public boolean isNetworkUrl() {
        return isNetworkUrl;
    }

    /**
     * @return 目标格式
     */
    public Format getTargetFormat() {
        return targetFormat;
    }

    public String getTargetFormatInStr() {
        // UNKNOW has an empty name, so both it and null are reported as null, which toString
        // relies on.
        if (targetFormat == null || targetFormat == Format.UNKNOW) {
            return null;
        }
        return targetFormat.name;
    }

    /**
     * 设置目标图片格式
     */
    public WdImageUrl setTargetFormat(Format targetFormat) {
        // Unlike the other setters, this clears the cached result even when the format is
        // unchanged.
        this.finalUri = null;
        this.targetFormat = targetFormat;
        return this;
    }

    /**
     * @return 目标图片宽度
     */
    public int getTargetWidth() {
        return targetWidth;
    }

    public WdImageUrl setTargetWidth(int targetWidth) {
        // The cached finalUri is dropped only on an actual change, so setting the same value again
        // keeps the built URI.
        if (this.targetWidth != targetWidth) {
            this.finalUri = null;
            this.targetWidth = targetWidth;
        }
        return this;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public WdImageUrl setTargetHeight(int targetHeight) {
        if (targetHeight != this.targetHeight) {
            this.finalUri = null;
            this.targetHeight = targetHeight;
        }
        return this;
    }

    public int getTargetCpMode() {
        return targetCpMode;
    }

    /**
     * 设置是否居中裁剪
     */
    public WdImageUrl setTargetCpMode(int cpMode) {
        if (cpMode != this.targetCpMode) {
            finalUri = null;
            this.targetCpMode = cpMode;
        }
        return this;
    }

    public int getTargetSdMode() {
        return targetSdMode;
    }

    /**
     * 设置是否启用省流量格式
     */
    public WdImageUrl setTargetSdMode(int sdMode) {
        if (sdMode != this.targetSdMode) {
            this.finalUri = null;
            this.targetSdMode = sdMode;
        }
        return this;
    }

    public String getTargetBlurMode() {
        return targetBlurMode;
    }

    /**
     * 高斯模糊
     */
    public WdImageUrl setTargetBlurMode(String blurMode) {
        // Objects.equals allows null to be compared and stored; a null blur means no blur key is
        // written.
        if (!Objects.equals(blurMode, this.targetBlurMode)) {
            this.finalUri = null;
            this.targetBlurMode = blurMode;
        }
        return this;
    }

    /**
     * @return 原始图片格式
     */
    public Format getSourceFormat() {
        // Resolved lazily: a null source gives UNKNOW directly; otherwise the value comes from
        // parseSourcePath, which leaves it null when the path is empty or PATH_PATTERN finds no
        // extension.
        if (sourceFormat != null) {
            return sourceFormat;
        }
        if (sourceUri == null) {
            return sourceFormat = Format.UNKNOW;
        }
        parseSourcePath();
        return sourceFormat;
    }

    public boolean isUriFormat() {
        return isUriFormat;
    }

    /**
     * 设置是否按配置处理输出的URL<br>
     * true 按配置处理并输出新的URL<br>
     * false 直接返回原始uri<br>
     */
    public void setUriFormat(boolean uriFormat) {
        // Takes effect on the next build only; it does not clear a finalUri that is already
        // cached.
        isUriFormat = uriFormat;
    }

    /**
     * @return 最终请求Uri，注意：当你设置完参数后务必要调用该方法才会对source Uri进行处理，否则返回原始uri
     */
    public Uri getFinalUri() {
        // The width, height, cp, sd, blur and format setters clear this cache when they change a value.
        if (finalUri != null) {
            return finalUri;
        }

        // The extension preprocessor from the WdImage singleton may name a format for any URI; a
        // non-null answer both lets a non-whitelisted host be rewritten and overrides
        // targetFormat.
        Format redirectFormat = null;
        UrlFormatter extensionPreProcessor = WdImage.getInstance().getExtensionPreProcessor();
        if (extensionPreProcessor != null) {
            try {
                redirectFormat = extensionPreProcessor.format(sourceUri);
            } catch (Exception e) {
                // A preprocessor that throws is logged and treated as if it had returned no
                // format.
                Log.w("WdImageUrl", e.getMessage(), e);
            }
        }

        // 以下情况直接返回原始uri:
        // 1.sourceUri为空或未开启URI模式
        // 2.非CDN白名单域名且扩展处理器未返回格式
        if (sourceUri == null
                || !isUriFormat
                || (!isWdCdnUrl() && redirectFormat == null)) {
            // The unchanged source is cached as the result, so later calls skip the preprocessor
            // until a setter clears it.
            finalUri = sourceUri;
            return finalUri;
        }

        StringBuilder uriBuilder = new StringBuilder();
        String redirectHost = sourceHost;
        // When DeviceCapabilities supplies a unify pattern that matches the whole host, the host
        // becomes si.cdn.example; the GIF and v.cdn.example checks below see this replaced host.
        if (DeviceCapabilities.getUnifyHostPattern() != null) {
            Matcher matcher = DeviceCapabilities.getUnifyHostPattern().matcher(redirectHost);
            if (matcher.matches()) {
                redirectHost = matcher.replaceAll("si.cdn.example");
            }
        }
        // 固定使用HTTPS
        uriBuilder.append(HTTPS).append("://");
        uriBuilder.append(redirectHost);
        // Starts from the path captured by URI_PATTERN, so the source query and fragment are never
        // carried over.
        String redirectPath = sourcePath;

        if (redirectFormat != null) {
            // Goes through the setter, so the preprocessor's format stays stored in targetFormat
            // for later builds.
            setTargetFormat(redirectFormat);
        }

        //剔除格式， 根据图片格式清洗一下路径
        Format sourceFormat;
        // With no usable target format the path is copied unchanged, keeping any extension it has.
        if (targetFormat == null
                || targetFormat == Format.UNKNOW) {
            if (!TextUtils.isEmpty(redirectPath)) {
                uriBuilder.append(redirectPath);
            }
        } else {
            // Must run before parsePath is read below, because it triggers the one-time path parse
            // that fills parsePath.
            sourceFormat = getSourceFormat();
            String path;
            // parsePath is set only when the file name had chained extensions; /a/b.jpg.webp
            // becomes /a/b.jpg, so the new suffix replaces the chain instead of lengthening it.
            if (parsePath != null) {    // 清洗掉尾缀的图片格式后缀, 再拼接上目标格式
                path = parsePath;
            } else {
                path = redirectPath;
            }

            // gif图片仅在域名允许webp或扩展处理器返回了格式时才拼接目标格式
            if (targetFormat == sourceFormat || sourceFormat == Format.UNKNOW || (sourceFormat == Format.GIF
                    && !gifEnableWebp(redirectHost) && redirectFormat == null)) {
                // The path is kept when the format is unchanged, the source format is unknown, or
                // the source is a GIF that may not become WebP; otherwise the target name is
                // appended, e.g. /p/a.png with WEBP becomes /p/a.png.webp.
                uriBuilder.append(path);
            } else {
                uriBuilder.append(path).append('.').append(targetFormat.name);
            }
        }

        // GIF sources get parameters only on hosts allowed by DeviceCapabilities; the
        // v.cdn.example host takes the crop-path form instead of query pairs.
        if (shouldAppendParams(redirectHost)) {
            if (redirectHost.equals("v.cdn.example")) {
                uriBuilder = appendVGIfParams(uriBuilder);
            } else {
                uriBuilder = appendParams(uriBuilder);
            }
        }
        finalUri = Uri.parse(uriBuilder.toString());
        return finalUri;
    }

    /**
     * Builds the query in the fixed order w, h, cp, sd, blur, each followed by & with the last &
     * trimmed. With CP_NONE both sides are snapped to SIZES and the larger is used for both: 90 by
     * 150 becomes 100 and 160, giving w=160&h=160. The snapped values overwrite targetWidth and
     * targetHeight, so the getters report them afterwards.
     */
    private StringBuilder appendParams(StringBuilder uriBuilder) {
        StringBuilder paramBuilder = new StringBuilder(50);
        if (targetWidth > 0 && targetHeight > 0) {
            if (targetCpMode == CP_NONE) {
                // 对齐到SIZES中的标准尺寸
                targetWidth = findBestMatch(targetWidth);
                targetHeight = findBestMatch(targetHeight);
                int max = Math.max(targetWidth, targetHeight);
                String modifyTargetWH = String.valueOf(max);

                paramBuilder.append(PARAM_WIDTH).append('=').append(modifyTargetWH)
                        .append('&');
                paramBuilder.append(PARAM_HEIGHT).append('=').append(modifyTargetWH)
                        .append('&');
            } else {
                paramBuilder.append(PARAM_WIDTH).append('=').append(targetWidth)
                        .append('&');
                paramBuilder.append(PARAM_HEIGHT).append('=').append(targetHeight)
                        .append('&');
            }
        }

        if (targetCpMode == CP_1) {
            paramBuilder.append(PARAM_CP).append('=').append('1').append('&');
        }

        if (targetSdMode == SD_1) {
            paramBuilder.append(PARAM_SD).append('=').append('1').append('&');
        } else {
            // With no explicit sd mode, sd=1 is still added when traffic saving is enabled
            // globally and the device is online but not on Wi-Fi.
            if (WdImage.getInstance().isTrafficSaveEnable()
                    && isNetConn()
                    && !isWifiConn()) {
                paramBuilder.append(PARAM_SD).append('=').append('1').append('&');
            }
        }

        // The blur string is appended verbatim, without encoding, e.g. blur=1x1.
        if (targetBlurMode != null) {
            paramBuilder.append(PARAM_BLUR).append('=').append(targetBlurMode).append('&');
        }

        if (paramBuilder.length() > 0) {
            //去除末尾的&
            paramBuilder.setLength(paramBuilder.length() - 1);
            uriBuilder.append('?').append(paramBuilder);
        }
        return uriBuilder;
    }

    /**
     * Variant for v.cdn.example that writes only the size, as imageMogr2/crop/WxH after ?; cp, sd
     * and blur settings are not written. Snapping works as in appendParams, so 90 by 150 without
     * crop becomes crop/160x160.
     */
    private StringBuilder appendVGIfParams(StringBuilder uriBuilder) {
        StringBuilder paramBuilder = new StringBuilder(50);
        if (targetWidth > 0 && targetHeight > 0) {
            if (targetCpMode == CP_NONE) {
                // 对齐到SIZES中的标准尺寸
                targetWidth = findBestMatch(targetWidth);
                targetHeight = findBestMatch(targetHeight);
                int max = Math.max(targetWidth, targetHeight);
                String modifyTargetWH = String.valueOf(max);

                paramBuilder.append(V_PARAM_WH).append(modifyTargetWH).append("x").append(modifyTargetWH);
            } else {
                paramBuilder.append(V_PARAM_WH).append(targetWidth).append("x").append(targetHeight);
            }
        }

        if (paramBuilder.length() > 0) {
            uriBuilder.append('?').append(paramBuilder);
        }
        return uriBuilder;
    }

    /**
     * Non-GIF sources always take parameters; a GIF takes them only when DeviceCapabilities
     * supplies a pattern that matches the whole host.
     */
    private boolean shouldAppendParams(String redirectHost) {
        if (getSourceFormat() != Format.GIF) {
            return true;
        }
        Pattern gifAddParamsPattern = DeviceCapabilities.getGifAddParamsPattern();
        if (gifAddParamsPattern == null) {
            return false;
        }
        Matcher matcher = gifAddParamsPattern.matcher(redirectHost);
        return matcher.matches();
    }

    /**
     * True only for a GIF source whose host fully matches the GIF-to-WebP pattern; a missing
     * pattern gives false.
     */
    private boolean gifEnableWebp(String redirectHost) {
        if (getSourceFormat() != Format.GIF) {
            return false;
        }
        Pattern gifEnableWebpPattern = DeviceCapabilities.getGifWebpPattern();
        if (gifEnableWebpPattern == null) {
            return false;
        }
        Matcher matcher = gifEnableWebpPattern.matcher(redirectHost);
        return matcher.matches();
    }

    /**
     * Splits the query on & and then =; only entries with exactly one = are kept, so flag or a=b=c
     * is dropped, and a later duplicate key overwrites an earlier one.
     */
    private static ArrayMap<String, String> getParams(Uri sourceUri) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (sourceUri != null) {
            String query = sourceUri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] queryArr = query.split("&");
                for (String queryStr : queryArr) {
                    String[] splitQueryStr = queryStr.split("=");
                    if (splitQueryStr.length == 2) {
                        params.put(splitQueryStr[0], splitQueryStr[1]);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Returns fallback for null or non-numeric input, after printing the stack trace.
     */
    private static int parseInt(String s, int fallback) {
        // Values beyond int range, such as 9999999999, also leave the fallback in place.
        int ret = fallback;
        try {
            ret = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private WdImageUrl(Uri encodeSourceUri) {
        this.sourceUri = encodeSourceUri;
        if (encodeSourceUri == null) {
            isNetworkUrl = false;
            sourcePath = null;
            sourceHost = null;
            sourceScheme = null;
        } else {
            String sourceUrl = encodeSourceUri.toString();
            Matcher matcher = URI_PATTERN.get().matcher(sourceUrl);
            if (matcher.find()) {
                //1.scheme
                //2.host
                //3.path：携带._256_256编码
                sourceScheme = matcher.group(1);
                sourceHost = matcher.group(2);
                sourcePath = matcher.group(3);
                // Group 1 can only hold http or https, so this is true for those schemes and for
                // protocol-relative URLs, where the scheme is null.
                isNetworkUrl = sourceScheme == null || sourceScheme.startsWith(HTTP);
            } else {
                isNetworkUrl = false;
                sourcePath = null;
                sourceHost = null;
                sourceScheme = null;
            }
        }

    }

    /**
     * Runs at most once per instance; the flag is set before the empty-path check, so an empty
     * path leaves sourceFormat null and the width and height at 0. It reads the URI's own getPath
     * rather than the sourcePath field.
     */
    private void parseSourcePath() {
        if (isSourcePathInit) {
            return;
        }
        isSourcePathInit = true;
        if (sourceUri == null
                || TextUtils.isEmpty(sourceUri.getPath())) {
            return;
        }

        parsePath = null;
        String sourcePath = sourceUri.getPath();
        Matcher matcher = PATH_PATTERN.get().matcher(sourcePath);
        if (matcher.find()) {
            //1.width,height 仅对白名单域名解析
            //2.format
            if (isWdCdnUrl()) {
                // Both numbers must be present; when the optional _W_H group is absent, groups 2
                // and 3 are null and nothing is set.
                String w = matcher.group(2);
                String h = matcher.group(3);
                if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
                    widthInPath = parseInt(w, 0);
                    heightInPath = parseInt(h, 0);
                }
            }
            // Format.parse lowercases its input, so JPG and jpg map to the same value.
            sourceFormat = Format.parse(matcher.group(4));
            String gifParams = matcher.group(5);
            if (!TextUtils.isEmpty(gifParams)) {
                // 去掉末尾多余的格式后缀
                int formatIndex = sourcePath.lastIndexOf(gifParams);
                parsePath = sourcePath.substring(0, formatIndex);
            }
        }
    }

    /**
     * Rounds up to the nearest entry of SIZES by binary search: 90 is not found and its insertion
     * point 2 gives 100, 30 gives 40, anything above 1200 is clamped to 1200, and an exact hit
     * such as 256 is returned as is.
     */
    private int findBestMatch(int size) {
        // 对齐到SIZES中的标准尺寸
        if (size <= 0) {
            return SIZE_40;
        }

        int[] targetSize = SIZES;
        int index = Arrays.binarySearch(targetSize, size);
        if (index > 0) {
            return targetSize[index];
        }

        // Turns the negative result -(insertion point) - 1 back into the insertion point, which is
        // the index of the first larger size.
        index = -index - 1;
        //面对负数和超出了范围统统按最小和最大算
        if (index <= 0) {
            return targetSize[0];
        }

        if (index >= targetSize.length) {
            return targetSize[targetSize.length - 1];
        }

        return targetSize[index];
    }

    /**
     * Returns false when there is no context; otherwise the cached answer is used while the
     * ExpiringValue still holds one, and a fresh NetworkUtil check refills it.
     */
    private boolean isNetConn() {
        Context ctx = WdImage.getInstance().getContext();
        if (ctx == null) {
            return false;
        }
        Boolean isThenNetConn = netConnect.getValue();
        if (isThenNetConn != null) {
            return isThenNetConn;
        }

        boolean isNowNetConn = NetworkUtil.isConnected(WdImage.getInstance().getContext());
        if (isNowNetConn) {
            netConnect.setValue(true);
        } else {
            netConnect.setValue(false);
        }
        return isNowNetConn;
    }

    /**
     * Same caching scheme as isNetConn, applied to the Wi-Fi check.
     */
    private boolean isWifiConn() {
        Context ctx = WdImage.getInstance().getContext();
        if (ctx == null) {
            return false;
        }
        Boolean isThenWifiConn = wifiConnect.getValue();
        if (isThenWifiConn != null) {
            return isThenWifiConn;
        }

        boolean isNowWifiConn = NetworkUtil.isWifiConnected(WdImage.getInstance().getContext());
        if (isNowWifiConn) {
            wifiConnect.setValue(true);
        } else {
            wifiConnect.setValue(false);
        }
        return isNowWifiConn;
    }

    @Override
    public String toString() {
        // Lists only the target settings, not the source or the built URI.
        return com.facebook.common.internal.Objects.toStringHelper(this).add("width", targetWidth).add("height", targetHeight).add("cp", targetCpMode)
                .add("sd", targetSdMode).add("blur", targetBlurMode)
                .add("imgFormat", getTargetFormatInStr())
                .add("isUriFormat", isUriFormat)
                .toString();
    }

    /**
     * 该枚举仅仅用来标记图片目标格式
     */
    public enum Format {
        /**
         * UNKNOW's empty name is never appended as a suffix, since getFinalUri treats UNKNOW like
         * having no format.
         */
        UNKNOW(""),
        JPG("jpg"),
        PNG("png"),
        WEBP("webp"),
        JPEG("jpeg"),
        GIF("gif"),
        BMP("bmp");

        private final String name;

        /**
         * Case-insensitive; null and any extension not listed here give UNKNOW.
         */
        public static Format parse(String format) {
            format = (format == null) ? null : format.toLowerCase();
            if (format != null) {
                switch (format) {
                    case "jpg":
                        return JPG;
                    case "png":
                        return PNG;
                    case "webp":
                        return WEBP;
                    case "jpeg":
                        return JPEG;
                    case "gif":
                        return GIF;
                    case "bmp":
                        return BMP;
                    default:
                        break;
                }
            }
            return UNKNOW;
        }

        Format(String name) {
            this.name = name;
        }
    }

    /**
     * Creates its value on the first get and keeps it; there is no locking, so first calls from
     * several threads may each run create, and a create that returned null would run again on the
     * next get.
     */
    private abstract static class LazyValue<T> {
        T value;

        T get() {
            if (value == null) {
                value = create();
            }
            return value;
        }

        abstract T create();
    }
}
