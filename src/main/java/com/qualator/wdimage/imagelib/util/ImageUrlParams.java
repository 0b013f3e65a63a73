/*
 * Parses an image URL whose query and fragment keys all belong to ALLOWED_PARAM_KEYS into typed
 * fields, and rebuilds a URL from them. parse switches the host, collects keys from the query and
 * the fragment, and rejects the URL on any unknown key. It then feeds w/h, cp, tag, sd and zm to
 * the setters and forces webp. The setters record cp, tag, sd and zm as strings in params, while
 * width, height and format stay in fields. toUrl writes them back, snapping sizes to SIZES unless
 * crop is on.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.facebook.common.util.UriUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

@Deprecated
public class ImageUrlParams {
    private static final String[] SUPPORTED_FORMATS = {ImageFormat2.JPG, ImageFormat2.PNG, ImageFormat2.WEBP, ImageFormat2.JPEG, ImageFormat2.BMP};
    /**
     * Must stay in ascending order: nearestSize binary-searches it, and getMinSize and getMaxSize
     * read its first and last entries, 40 and 1200.
     */
    @Deprecated
    private static final int[] SIZES = {SizeLevel.SIZE_40, SizeLevel.SIZE_80, SizeLevel.SIZE_100, SizeLevel.SIZE_120, SizeLevel.SIZE_160, SizeLevel.SIZE_200, SizeLevel.SIZE_256, SizeLevel.SIZE_300, SizeLevel.SIZE_400, SizeLevel.SIZE_500, SizeLevel.SIZE_640, SizeLevel.SIZE_800, SizeLevel.SIZE_1000, SizeLevel.SIZE_1200};
    @Deprecated
    public static final HashSet<String> SUPPORTED_FORMAT_SET = new HashSet<String>(5) {
        {
            add(ImageFormat2.JPG);
            add(ImageFormat2.PNG);
            add(ImageFormat2.WEBP);
            add(ImageFormat2.JPEG);
            add(ImageFormat2.BMP);
        }

    };
    @Deprecated
    public static final HashSet<String> ALLOWED_PARAM_KEYS = new HashSet<String>(6) {
        {
            add(ParamKeys.KEY_WIDTH);
            add(ParamKeys.KEY_HEIGHT);
            add(ParamKeys.KEY_CROP);
            add(ParamKeys.KEY_TAG);
            add(ParamKeys.KEY_SHARPEN);
            add(ParamKeys.KEY_ZOOM);
        }

    };

    private Uri uri;
    private String source;
    /**
     * Holds only keys whose setter has run; toUrl copies cp, tag, sd and zm from here, so a key
     * that was never set is left out of the rebuilt URL.
     */
    private SimpleArrayMap<String, String> params = new SimpleArrayMap<>(8);

    private int width, height;
    private String format;

    private boolean cropEnabled;
    private int cropValue;
    private int sharpenValue;
    private int zoomValue;

    private int tagIndex;
    private String tagValue;

    public static int getMinSize() {
        return SIZES[0];
    }

    public static int getMaxSize() {
        return SIZES[SIZES.length - 1];
    }

    public static ImageUrlParams parse(Uri uri) {
        ImageUrlParams params = null;
        if (uri != null && UriUtil.getSchemeOrNull(uri) != null) {// scheme为空的uri，解析会崩溃
            //1、先进行host的切换
            String sourceUrl = ImageUrlUtils.unifyHost(uri).toString();
            // Keys from a '?' inside the fragment are merged in too, so they pass the same check
            // and end up in the main query when toUrl rebuilds the URL.
            ArrayMap<String, String> paramMap = UriUtils.parseParams(sourceUrl);
            //2、检测参数是否都能被解析
            boolean verification = verification(paramMap.entrySet());
            if (verification) {
                params = new ImageUrlParams(sourceUrl);
                // Size is applied only when both w and h are present; a lone w or h is dropped.
                // Integer.valueOf throws NumberFormatException on a non-numeric value here and
                // below, and parse does not catch it.
                if (paramMap.containsKey(ParamKeys.KEY_WIDTH) && paramMap.containsKey(ParamKeys.KEY_HEIGHT)) {
                    int width = Integer.valueOf(paramMap.get(ParamKeys.KEY_WIDTH));
                    int height = Integer.valueOf(paramMap.get(ParamKeys.KEY_HEIGHT));
                    params.setSize(width, height);
                }
                if (paramMap.containsKey(ParamKeys.KEY_CROP)) {
                    int cp = Integer.valueOf(paramMap.get(ParamKeys.KEY_CROP));
                    params.setCrop(cp);
                }
                if (paramMap.containsKey(ParamKeys.KEY_TAG)) {
                    String tags = paramMap.get(ParamKeys.KEY_TAG);
                    params.parseTag(tags);
                }
                if (paramMap.containsKey(ParamKeys.KEY_SHARPEN)) {
                    int sharpen = Integer.valueOf(paramMap.get(ParamKeys.KEY_SHARPEN));
                    params.setSharpen(sharpen);
                }
                if (paramMap.containsKey(ParamKeys.KEY_ZOOM)) {
                    int zoom = Integer.valueOf(paramMap.get(ParamKeys.KEY_ZOOM));
                    params.setZoom(zoom);
                }
                // The format is webp after every successful parse, whatever extension the path
                // has; toUrl passes it on to appendExtension.
                params.setFormat(ImageFormat2.WEBP);
            }
        }

        return params;
    }

    /**
     * Returns true when every key is allowed, including for an empty map. Example:
     * w=300&h=200&foo=1 fails on foo, so parse returns null.
     */
    private static boolean verification(Set<Map.Entry<String, String>> entries) {
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            if (!ALLOWED_PARAM_KEYS.contains(key)) {
                return false;
            }
        }

        return true;
    }

    public ImageUrlParams(Uri uri) {
        this.uri = uri;
        this.source = uri == null ? null : uri.toString();
    }

    /**
     * Leaves uri null; toUrl parses source the first time it runs.
     */
    public ImageUrlParams(String sourceUrl) {
        this.source = sourceUrl;
    }

    @Deprecated
    public static ImageUrlParams fromUri(Uri uri) {
        return parse(uri);
    }

    public ImageUrlParams setFormat(String format) {
        this.format = format;
        return this;
    }

    public ImageUrlParams setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Turns on crop mode, in which toUrl writes w and h exactly as set instead of snapping them
     * and squaring them to the larger side.
     */
    public ImageUrlParams setCrop(int rotation) {
        this.cropEnabled = true;
        this.cropValue = rotation;
        this.params.put(ParamKeys.KEY_CROP, String.valueOf(rotation));
        return this;
    }

    public ImageUrlParams setSharpen(int sharpenValue) {
        this.sharpenValue = sharpenValue;
        this.params.put(ParamKeys.KEY_SHARPEN, String.valueOf(sharpenValue));
        return this;
    }

    public ImageUrlParams setZoom(int zoomValue) {
        this.zoomValue = zoomValue;
        this.params.put(ParamKeys.KEY_ZOOM, String.valueOf(zoomValue));
        return this;
    }

    public ImageUrlParams setTag(int tagIndex, String tagValue) {
        // Only indexes 0 to 3 with a non-empty value are stored, as index_value; for example, (2,
        // "abc") becomes "2_abc". Any other call changes nothing.
        if (tagIndex >= 0 && tagIndex < 4 && !TextUtils.isEmpty(tagValue)) {
            this.tagIndex = tagIndex;
            this.tagValue = tagValue;
            this.params.put(ParamKeys.KEY_TAG, String.valueOf(tagIndex) + "_" + tagValue);
        }
        return this;
    }

    public ImageUrlParams parseTag(String tags) {

        if (!TextUtils.isEmpty(tags)) {
            try {
                // A failed parse is swallowed, but the raw string is still stored below and toUrl
                // echoes it. "x" leaves tagIndex and tagValue unchanged, "1" sets tagIndex to 1
                // and then fails on split[1], and "1_a_b" keeps only "a" as tagValue.
                String[] split = tags.split("_");
                this.tagIndex = Integer.parseInt(split[0]);
                this.tagValue = split[1];
            } catch (Exception e) {
            }
            this.params.put(ParamKeys.KEY_TAG, tags);
        }
        return this;
    }

    public ImageUrlParams setSource(String sourceUrl) {
        this.source = sourceUrl;
        // Dropping the cached uri makes toUrl parse the new source instead of reusing the old one.
        this.uri = null;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    public int getCrop() {
        return cropValue;
    }

    public int getSharpen() {
        return sharpenValue;
    }

    public int getZoom() {
        return zoomValue;
    }

    public int getTagIndex() {
        return tagIndex;
    }

    public String getTagValue() {
        return tagValue;
    }

    /**
     * Rebuilds the scheme, host with port, path, query and fragment path, and returns null when
     * source is empty. The query carries only w, h, cp, tag, sd and zm, in that order, because
     * sourceParams keeps insertion order.
     */
    public String toUrl() {
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        uri = uri == null ? Uri.parse(source) : uri;
        String path = appendExtension(UriUtils.getPath(uri), format);
        LinkedHashMap<String, String> sourceParams = new LinkedHashMap<>(8);

        // A path ending in .gif after appendExtension gets no query at all, so size, crop, tag,
        // sharpen and zoom are all dropped.
        if (!path.endsWith(".gif")) {
            if (width > 0 || height > 0) {
                if (!cropEnabled) {// 非裁剪模式才进行尺寸适配，基于最大边适配
                    // Snapping overwrites the width and height fields, so the getters return the
                    // snapped values after toUrl. Example: 350x210 snaps to 400 and 200, and both
                    // w and h go out as 400. A side that was never set counts as 0 and snaps to
                    // 40.
                    width = nearestSize(width);
                    height = nearestSize(height);
                    int maxSize = Math.max(width, height);
                    sourceParams.put(ParamKeys.KEY_WIDTH, String.valueOf(maxSize));
                    sourceParams.put(ParamKeys.KEY_HEIGHT, String.valueOf(maxSize));
                } else {
                    // The raw values are written as set, including 0 for a side that was never
                    // set.
                    sourceParams.put(ParamKeys.KEY_WIDTH, String.valueOf(width));
                    sourceParams.put(ParamKeys.KEY_HEIGHT, String.valueOf(height));
                }
            }
            if (cropEnabled) {
                sourceParams.put(ParamKeys.KEY_CROP, params.get(ParamKeys.KEY_CROP));
            }

            if (params.containsKey(ParamKeys.KEY_TAG)) {
                sourceParams.put(ParamKeys.KEY_TAG, params.get(ParamKeys.KEY_TAG));
            }
            if (params.containsKey(ParamKeys.KEY_SHARPEN)) {
                sourceParams.put(ParamKeys.KEY_SHARPEN, params.get(ParamKeys.KEY_SHARPEN));
            }
            if (params.containsKey(ParamKeys.KEY_ZOOM)) {
                sourceParams.put(ParamKeys.KEY_ZOOM, params.get(ParamKeys.KEY_ZOOM));
            }
        }
        String host = UriUtils.getHostPort(uri);
        // Only the fragment's part before '?' is kept, so fragment parameters carry over only
        // through params.
        String fragmentPath = UriUtils.getFragmentPath(uri);
        return UriUtils.buildUrl(UriUtils.getScheme(uri), host, path, sourceParams, fragmentPath);
    }



    /**
     * Appends "." plus format only when path and format are both non-empty, path does not already
     * end with format, and format is in SUPPORTED_FORMAT_SET. Otherwise, or when
     * IMAGE_EXTENSION_PATTERN finds no match, path comes back unchanged.
     */
    public String appendExtension(String path, String format) {
        if (!TextUtils.isEmpty(path)
                && !TextUtils.isEmpty(format)
                && !path.endsWith(format)
                && SUPPORTED_FORMAT_SET.contains(format)) {
            // 提取最后一个图片后缀: abc.com/123.png/456.jpg
            Matcher matcher = ImageUrlUtils.IMAGE_EXTENSION_PATTERN.matcher(path);
            if (matcher.find()) {// path肯定不为空,有后缀
                int matcherEnd = matcher.end();
                // Cuts at the end of the first match, or one character earlier when the match
                // stops before the end of the path. If the kept prefix ends with .gif, that prefix
                // is returned with nothing appended.
                int startIndex = matcherEnd == path.length() ? matcher.end() : matcher.end() - 1;
                StringBuilder builder = new StringBuilder(path.substring(0, startIndex));
                if (!builder.toString().endsWith(".gif")) {
                    return builder.append(".").append(format).toString();
                } else {
                    //此时是gif图片类型，后缀名不做处理
                    path = builder.toString();
                }
            }
        }
        return path;
    }

    /**
     * 查找最合适的尺寸
     */
    private int nearestSize(int size) {

        if (size <= 0) {
            return SIZES[0];
        }

        // For a size that is not a level, binarySearch returns -(insertion point) - 1, and the
        // next step turns it back into the insertion point: 350 gives -9, then 8.
        int index = Arrays.binarySearch(SIZES, size);

        // 特殊情况，可以直接获得精确匹配的尺寸
        if (index > 0) {
            return SIZES[index];
        }

        index = -index - 1;

        // 更小或等于最小级别尺寸，则取最小尺寸
        if (index <= 0) {
            return SIZES[0];
        }

        // 更大或等于最大级别尺寸，则取最大尺寸
        if (index >= SIZES.length) {
            return SIZES[SIZES.length - 1];
        }

        // Ties go to the larger level. Example: 350 lies between 300 and 400, 50 from each, so it
        // gets 400; 210 is closer to 200 than to 256.
        int lower = index - 1;
        // 不是最大或最小的情况，区间两边都可能取的到
        if (Math.abs(size - SIZES[lower]) < Math.abs(size - SIZES[index])) {
            return SIZES[lower];
        }

        // 否则取较大者
        return SIZES[index];
    }

    @Deprecated
    public static class SizeLevel {
        public static final int SIZE_1200 = 1200;
        public static final int SIZE_1000 = 1000;
        public static final int SIZE_800 = 800;
        public static final int SIZE_640 = 640;
        public static final int SIZE_500 = 500;
        public static final int SIZE_400 = 400;
        public static final int SIZE_300 = 300;
        public static final int SIZE_256 = 256;
        public static final int SIZE_200 = 200;
        public static final int SIZE_160 = 160;
        public static final int SIZE_120 = 120;
        public static final int SIZE_100 = 100;
        public static final int SIZE_80 = 80;
        public static final int SIZE_40 = 40;
    }

    /**
     * These keys are private, so only this file reads them; parse checks incoming keys against
     * them and toUrl writes them.
     */
    @Deprecated
    public static class ParamKeys {
        private static final String KEY_WIDTH = "w";
        private static final String KEY_HEIGHT = "h";

        private static final String KEY_CROP = "cp";

        /**
         * 打标
         */
        private static final String KEY_TAG = "tag";

        private static final String KEY_SHARPEN = "sd";

        /**
         * 放大
         */
        private static final String KEY_ZOOM = "zm";

        private static final String KEY_INTERLACE = "interlace";
    }

    @Deprecated
    public static class ImageFormat2 {
        public static final String JPG = "jpg";
        public static final String PNG = "png";
        public static final String WEBP = "webp";
        public static final String JPEG = "jpeg";
        public static final String BMP = "bmp";
    }

    @Deprecated
    public static class Rotation2 {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }

    @Deprecated
    public static class Mode {
        public static final int ONE = 1;
        public static final int TWO = 2;
    }

    @Deprecated
    public static class ScaleType2 {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        public static final int FIVE = 5;
    }

    @Deprecated
    public static class TagIndex {
        public static final int ZERO = 0;
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }



}
