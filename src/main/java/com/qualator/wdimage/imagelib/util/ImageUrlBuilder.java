/*
 * Builds image URLs that carry resize, crop, tag, sharpen and zoom query parameters, and parses
 * such URLs back into a builder. parseUri accepts a URL only when every query key is in paramKeys,
 * passes the numbers to the setters and forces the webp format. The setters keep values in fields
 * and, for crop, tag, sharpen and zoom, also as strings in the params map. buildUrl copies those
 * strings into an ordered query, appends the format as the path extension and, without crop, snaps
 * sizes to the standardSizes buckets. buildUrl writes the snapped width and height back into the
 * fields, so the getters return them afterwards.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.facebook.common.util.UriUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Image url builder. Use to support image process parameter.
 */
@Deprecated
public class ImageUrlBuilder {

    @Deprecated
    public static class Kind {
        public static final int KIND_ONE = 1;

        public static final int KIND_TWO = 2;
    }

    @Deprecated
    public static class ResizeMode {
        public static final int NONE = 0;

        public static final int CROP = 1;

        public static final int FIT = 2;

        public static final int STRETCH = 3;
    }

    @Deprecated
    public static class Level {
        public static final int LEVEL1 = 1;

        public static final int LEVEL2 = 2;

        public static final int LEVEL3 = 3;

        public static final int LEVEL4 = 4;

        public static final int LEVEL5 = 5;
    }

    /**
     * setTag accepts indexes 0 to 3, the same range as these four values.
     */
    @Deprecated
    public static class Corner {
        public static final int TOP_LEFT = 0;

        public static final int TOP_RIGHT = 1;

        public static final int BOTTOM_LEFT = 2;

        public static final int BOTTOM_RIGHT = 3;
    }

    /**
     * The enclosing class can read these private keys. INTERLACE is not in paramKeys, so a URL
     * carrying it makes parseUri return null.
     */
    @Deprecated
    public static class ParamKey {
        private static final String WIDTH = "w";

        private static final String HEIGHT = "h";

        private static final String CROP = "cp";

        private static final String TAG = "tag";

        private static final String SHARPEN = "sd";

        private static final String ZOOM = "zm";

        private static final String INTERLACE = "interlace";
    }

    @Deprecated
    public static class SizeBucket {
        public static final int SIZE_40 = 40;

        public static final int SIZE_80 = 80;

        public static final int SIZE_100 = 100;

        public static final int SIZE_120 = 120;

        public static final int SIZE_160 = 160;

        public static final int SIZE_200 = 200;

        public static final int SIZE_256 = 256;

        public static final int SIZE_300 = 300;

        public static final int SIZE_400 = 400;

        public static final int SIZE_500 = 500;

        public static final int SIZE_640 = 640;

        public static final int SIZE_800 = 800;

        public static final int SIZE_1000 = 1000;

        public static final int SIZE_1200 = 1200;
    }

    @Deprecated
    public static class ImageFormat2 {
        public static final String JPG = "jpg";

        public static final String PNG = "png";

        public static final String WEBP = "webp";

        public static final String JPEG = "jpeg";

        public static final String BMP = "bmp";
    }

    /**
     * Must stay in ascending order, because nearestStandardSize binary-searches it and getMinSize
     * and getMaxSize read its two ends.
     */
    @Deprecated
    private static final int[] standardSizes = {
            SizeBucket.SIZE_40,
            SizeBucket.SIZE_80,
            SizeBucket.SIZE_100,
            SizeBucket.SIZE_120,
            SizeBucket.SIZE_160,
            SizeBucket.SIZE_200,
            SizeBucket.SIZE_256,
            SizeBucket.SIZE_300,
            SizeBucket.SIZE_400,
            SizeBucket.SIZE_500,
            SizeBucket.SIZE_640,
            SizeBucket.SIZE_800,
            SizeBucket.SIZE_1000,
            SizeBucket.SIZE_1200};

    private static final String[] formatNames = new String[] {
            ImageFormat2.JPG, ImageFormat2.PNG, ImageFormat2.WEBP, ImageFormat2.JPEG, ImageFormat2.BMP
    };

    /**
     * Filled through an anonymous HashSet subclass whose initial capacity is the five entries of
     * formatNames. appendExtension appends only formats found here.
     */
    @Deprecated
    public static final HashSet<String> supportedFormats = new HashSet<String>(Arrays.asList(formatNames).size()) {{
        add(ImageFormat2.JPG);
        add(ImageFormat2.PNG);
        add(ImageFormat2.WEBP);
        add(ImageFormat2.JPEG);
        add(ImageFormat2.BMP);
    }};

    /**
     * The six query keys parseUri accepts; any other key makes it return null.
     */
    @Deprecated
    public static final HashSet<String> paramKeys = new HashSet<String>(6) {{
        add(ParamKey.WIDTH);
        add(ParamKey.HEIGHT);
        add(ParamKey.CROP);
        add(ParamKey.TAG);
        add(ParamKey.SHARPEN);
        add(ParamKey.ZOOM);
    }};

    private String url;
    private Uri uri;
    /**
     * Holds the string forms of crop, tag, sharpen and zoom, which buildUrl copies into the query.
     * Width, height and format are kept only in fields.
     */
    private SimpleArrayMap<String, String> params = new SimpleArrayMap<>(8);
    private String format;
    private int width, height;
    /**
     * Only setCrop sets this; when true, buildUrl sends width and height exactly instead of
     * snapping them to a standard size.
     */
    private boolean cropEnabled;
    private int cropValue;
    private int sharpenValue;
    private int zoomLevel;
    private String tagText;
    private int tagIndex;

    public static int getMinSize() {
        return standardSizes[0];
    }

    public static int getMaxSize() {
        return standardSizes[standardSizes.length - 1];
    }

    /**
     * Create ImageUrlBuilder from {@code uri}.
     */
    public static ImageUrlBuilder parseUri(Uri uri) {
        // Stays null for a null URI, a URI without a scheme, or a URL with any unsupported query
        // key.
        ImageUrlBuilder builder = null;

        if (uri != null &&
                UriUtil.getSchemeOrNull(uri) != null) {
            String url = FetchImgUtils.uriUnify(uri).toString();

            // get params
            ArrayMap<String, String> params = UriUtils.parseParams(url);

            boolean allSupported = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!paramKeys.contains(entry.getKey())) {
                    allSupported = false;
                    break;
                }
            }
            if (allSupported) {
                builder = new ImageUrlBuilder(url);

                // size
                if (params.containsKey(ParamKey.WIDTH) && params.containsKey(ParamKey.HEIGHT)) {
                    // Size is applied only when both w and h are present. Non-numeric values here
                    // or in the other keys make Integer.valueOf throw NumberFormatException out of
                    // parseUri.
                    builder.setSize(
                            Integer.valueOf(params.get(ParamKey.WIDTH)),
                            Integer.valueOf(params.get(ParamKey.HEIGHT)));
                }

                // crop
                if (params.containsKey(ParamKey.CROP)) {
                    builder.setCrop(Integer.valueOf(params.get(ParamKey.CROP)));
                }

                // tag
                if (params.containsKey(ParamKey.TAG)) {
                    builder.setTagFromString(params.get(ParamKey.TAG));
                }

                // sharpen
                if (params.containsKey(ParamKey.SHARPEN)) {
                    builder.setSharpen(Integer.valueOf(params.get(ParamKey.SHARPEN)));
                }

                // zoom
                if (params.containsKey(ParamKey.ZOOM)) {
                    builder.setZoom(Integer.valueOf(params.get(ParamKey.ZOOM)));
                }

                // format default to webp
                builder.setFormat(ImageFormat2.WEBP);
            }
        }

        return builder;
    }

    public ImageUrlBuilder(Uri uri) {
        this.uri = uri;
        this.url = (uri == null ? null : uri.toString());
    }

    public ImageUrlBuilder(String url) {
        this.url = url;
    }

    @Deprecated
    public static ImageUrlBuilder fromUri(Uri uri) {
        return parseUri(uri);
    }

    public ImageUrlBuilder setFormat(String format) {
        this.format = format;
        return this;
    }

    public ImageUrlBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageUrlBuilder setCrop(int cropValue) {
        this.cropEnabled = true;
        this.cropValue = cropValue;
        // Also enables crop, which makes buildUrl keep width and height as given.
        this.params.put(ParamKey.CROP, String.valueOf(cropValue));
        return this;
    }

    public ImageUrlBuilder setSharpen(int sharpenValue) {
        this.sharpenValue = sharpenValue;
        this.params.put(ParamKey.SHARPEN, String.valueOf(sharpenValue));
        return this;
    }

    public ImageUrlBuilder setZoom(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        this.params.put(ParamKey.ZOOM, String.valueOf(zoomLevel));
        return this;
    }

    public ImageUrlBuilder setTag(int tagIndex, String tagText) {
        // An index outside 0 to 3, or empty text, leaves the builder unchanged without error.
        if (tagIndex >= 0 && tagIndex < 4 && !TextUtils.isEmpty(tagText)) {
            this.tagIndex = tagIndex;
            this.tagText = tagText;
            this.params.put(ParamKey.TAG, String.valueOf(tagIndex) + "_" + tagText);
        }
        return this;
    }

    public ImageUrlBuilder setTagFromString(String itemTag) {
        if (!TextUtils.isEmpty(itemTag)) {
            try {
                // For "2_new" this sets index 2 and text "new". "3" parses the index but throws on
                // tagExps[1] before either field is set, and "abc" throws at parseInt. Such errors
                // are swallowed, and the raw string is still stored as the tag parameter.
                String[] tagExps = itemTag.split("_");
                int index = Integer.parseInt(tagExps[0]);
                this.tagText = tagExps[1];
                this.tagIndex = index;
            } catch (Exception e) {
            }
            this.params.put(ParamKey.TAG, itemTag);
        }
        return this;
    }

    public ImageUrlBuilder setUrl(String url) {
        this.url = url;
        // Clears the cached Uri so that buildUrl parses the new string.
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

    public int getCropValue() {
        return cropValue;
    }

    public int getSharpenValue() {
        return sharpenValue;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getTagIndex() {
        return tagIndex;
    }

    public String getTagText() {
        return tagText;
    }

    public String buildUrl() {
        // A null or empty url gives null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri uri = this.uri != null ? this.uri : Uri.parse(url);
        // Caches the parsed Uri for later calls.
        this.uri = uri;

        // uri
        String host = UriUtils.getHostPort(uri);
        String path = UriUtils.getPath(uri);
        // The extension is appended before the gif check below, which tests the resulting path.
        path = appendExtension(path, format);
        String segment = UriUtils.getScheme(uri);
        String suffix = UriUtils.getFragmentPath(uri);

        // params
        LinkedHashMap<String, String> params = new LinkedHashMap(8);

        // The query goes into a LinkedHashMap, so it keeps insertion order w, h, cp, tag, sd, zm.
        // A path ending in .gif gets no parameters at all.
        if (!path.endsWith(".gif")) {
            // 宽高
            if (width > 0 || height > 0) {
                if (cropEnabled) {
                    params.put(ParamKey.WIDTH, String.valueOf(width));
                    params.put(ParamKey.HEIGHT, String.valueOf(height));
                } else {
                    // Without crop both sides snap to a bucket, and the larger result is sent as
                    // both w and h. Example: 150x90 snaps to 160 (10 away versus 30 from 120) and
                    // 100 (a tie between 80 and 100 goes to the larger), so w=160 and h=160. A
                    // zero side snaps to 40, and these lines overwrite the fields.
                    this.width = nearestStandardSize(width);
                    this.height = nearestStandardSize(height);
                    int size = Math.max(width, height);
                    params.put(ParamKey.WIDTH, String.valueOf(size));
                    params.put(ParamKey.HEIGHT, String.valueOf(size));
                }
            }

            // 裁剪
            if (cropEnabled) {
                // Copies the string stored by setCrop, which parseUri also calls.
                params.put(ParamKey.CROP, this.params.get(ParamKey.CROP));
            }

            // 标签
            if (this.params.containsKey(ParamKey.TAG)) {
                params.put(ParamKey.TAG, this.params.get(ParamKey.TAG));
            }

            // 锐化
            if (this.params.containsKey(ParamKey.SHARPEN)) {
                params.put(ParamKey.SHARPEN, this.params.get(ParamKey.SHARPEN));
            }

            // 缩放
            if (this.params.containsKey(ParamKey.ZOOM)) {
                params.put(ParamKey.ZOOM, this.params.get(ParamKey.ZOOM));
            }
        }

        return UriUtils.buildUrl(segment, host, path, params, suffix);
    }

    // 检查format格式，如果合法的话，添加到path里面
    public String appendExtension(String path, String format) {
        // Appends only a non-empty, supported format that the path does not already end with;
        // otherwise the path comes back unchanged.
        if (!TextUtils.isEmpty(path) &&
                !TextUtils.isEmpty(format) &&
                !path.endsWith(format) &&
                supportedFormats.contains(format)) {
            Matcher matcher = ImageUrlUtils.IMAGE_EXTENSION_PATTERN.matcher(path);
            if (matcher.find()) {
                // Keeps the path up to the match end when the match reaches the end of the path,
                // otherwise up to one character before the match end.
                int index = matcher.end() == path.length() ? matcher.end() : matcher.end() - 1;
                StringBuilder builder = new StringBuilder(path.substring(0, index));
                // If the kept prefix ends in .gif, it is returned without the new extension.
                if (!builder.toString().endsWith(".gif")) {
                    builder.append(".").append(format);
                } else {
                    return builder.toString();
                }
                return builder.toString();
            }
        }
        return path;
    }

    private int nearestStandardSize(int size) {
        // Zero or negative sizes map to the smallest bucket, 40.
        if (size <= 0) {
            return standardSizes[0];
        }
        final int[] sizes = standardSizes;
        int index = Arrays.binarySearch(sizes, size);
        // An exact match at index 0 (size 40) is not caught here; index becomes -1 below and the
        // minimum branch still returns 40.
        if (index > 0) {
            // exact match
            return sizes[index];
        }
        // search position of insertion
        index = -index - 1;
        // binarySearch returned minus the insertion point minus one, and the line above recovers
        // the insertion point. Example: 10 gives 0 and returns 40; 1500 gives 14 and returns 1200.
        if (index <= 0) {
            // < min size
            return sizes[0];
        }
        if (index >= sizes.length) {
            // > max size
            return sizes[sizes.length - 1];
        }
        // choose closer size
        if (Math.abs(size - sizes[(index - 1)]) < Math.abs(size - sizes[index])) {
            return sizes[index - 1];
        }
        // Ties land here because the test above is strict, so 90 returns 100 rather than 80.
        return sizes[index];
    }
}
