/*
 * Builds image URLs whose query carries size, crop, tag, small-picture and zoom parameters, and
 * rewrites the path's extension to a chosen format. fromH5 reads an existing URL's query back into
 * an instance, accepting it only when every key is one of the six in queryHashSet. The fluent
 * setters store values in fields and in mParams, and getUrl later reads them to assemble the
 * result, snapping uncropped sizes to the SIZES table. Instances are mutable, and getUrl itself
 * updates mUri and the size fields.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 根据URL参数生成带尺寸、裁剪、角标、小图压缩、缩放规则的图片地址
 *
 * <pre>
 private void testImageUrl() {
 ImageUrl.of(Uri.parse("http://img.example/abc.jpg"))
 .size(800, 800)
 .tag(0, "abc")
 .cut(1)
 .smallPic(1)
 .format(ImageUrl.Format.WEBP)
 .zoom(1);
 }
 </pre>

 参数：w 宽度，h 高度，cp 裁剪模式，tag 角标（颜色_文本），sd 小图压缩，zm 缩放规则
 */
@Deprecated
public class ImageUrl {
    /**
     * Only the length of this array is used, to size formatHashSet.
     */
    private static final String[] FORMATES = {"jpg", "png", "webp", "jpeg", "bmp"};
    /**
     * Must stay sorted ascending, because findBestMatch binary-searches it; uncropped sizes are
     * snapped to these values.
     */
    @Deprecated
    private static final int[] SIZES = {40, 80, 100, 120, 160, 200, 256, 300, 400, 500, 640, 800, 1000, 1200};
    /**
     * Filled by an instance initializer of an anonymous subclass; getNewPathWithNewFormat only
     * rewrites an extension to a format in this set.
     */
    @Deprecated
    public static final HashSet<String> formatHashSet = new HashSet<String>(FORMATES.length) {{
        add(Format.JPG);
        add(Format.PNG);
        add(Format.WEBP);
        add(Format.JPEG);
        add(Format.BMP);
    }};
    /**
     * The query keys fromH5 accepts; a URL with any other key, INTERLACE included, is not parsed.
     */
    @Deprecated
    public static final HashSet<String> queryHashSet = new HashSet<String>(6) {{
        add(PARAM.WIDTH);
        add(PARAM.HEIGHT);
        add(PARAM.CP);
        add(PARAM.TAG);
        add(PARAM.SD);
        add(PARAM.ZM);
    }};

    /**
     * 尺寸
     */
    private int mWidth;
    private int mHeight;
    /**
     * 裁剪模式
     */
    private int cutMode;
    //是否设置了裁剪
    private boolean isCute;
    /**
     * 图片格式
     */
    private String mFormat;
    /**
     * 小图模式，默认无
     */
    private int sdMode;
    /**
     * 缩放规则
     */
    private int zoom;
    /**
     * 文字角标颜色
     */
    private int tagColor;
    /**
     * 角标文本,null时代表没有角标
     */
    private String tagText;

    /**
     * 附加参数
     */
    private SimpleArrayMap<String, String> mParams = new SimpleArrayMap<>(8);
    /**
     * Null until a Uri is given to the constructor or getUrl parses mUrl; getUrl then keeps
     * reusing it, so a later setUrl does not change the Uri it builds from.
     */
    @Nullable
    private Uri mUri;
    /**
     * URL字符串
     */
    private String mUrl;

    public static int getMaxWidth() {
        return SIZES[0];
    }

    public static int getMiniWidth() {
        return SIZES[SIZES.length - 1];
    }

    @Nullable
    public static ImageUrl fromH5(@Nullable Uri originalUri) {
        if (originalUri == null || UriUtil.getSchemeOrNull(originalUri) == null) {
            return null;
        }
        Uri uri = FetchImgUtils.uriUnify(originalUri);
        String url = uri.toString();
        //根据hash表判断是否为H5图片链接
        ArrayMap<String, String> paramMap = UriUtils.parseParams(url);
        //所有参数都支持才属于H5图片链接
        boolean isH5Url = true;
        // An empty parameter map passes this check, so a URL without a query still yields an
        // instance.
        for (Map.Entry<String, String> value : paramMap.entrySet()) {
            if (!queryHashSet.contains(value.getKey())) {
                isH5Url = false;
                break;
            }
        }
        if (isH5Url) {
            ImageUrl imageUrl = new ImageUrl(url);
            //size
            if (paramMap.containsKey(PARAM.WIDTH) && paramMap.containsKey(PARAM.HEIGHT)) {
                imageUrl.size(Integer.valueOf(paramMap.get(PARAM.WIDTH)), Integer.valueOf(paramMap.get(PARAM.HEIGHT)));
            }
            //cut
            if (paramMap.containsKey(PARAM.CP)) {
                imageUrl.cut(Integer.valueOf(paramMap.get(PARAM.CP)));
            }
            //tag
            if (paramMap.containsKey(PARAM.TAG)) {
                imageUrl.tag(paramMap.get(PARAM.TAG));
            }
            //sd
            if (paramMap.containsKey(PARAM.SD)) {
                imageUrl.smallPic(Integer.valueOf(paramMap.get(PARAM.SD)));
            }
            //zoom
            if (paramMap.containsKey(PARAM.ZM)) {
                imageUrl.zoom(Integer.valueOf(paramMap.get(PARAM.ZM)));
            }
            //格式默认使用webp
            imageUrl.format(Format.WEBP);
            return imageUrl;
        }
        return null;
    }

    /**
     * Keeps the Uri as given along with its string form; a null Uri leaves both null, so getUrl
     * returns null.
     */
    public ImageUrl(Uri uri) {
        mUri = uri;
        mUrl = uri == null ? null : mUri.toString();
    }

    /**
     * Leaves mUri null; getUrl parses this string into it on the first call.
     */
    public ImageUrl(String uri) {
        mUrl = uri;
    }

    @Deprecated
    @Nullable
    public static ImageUrl of(@Nullable Uri originalUri) {
        return fromH5(originalUri);
    }

    //----------------- 功能 ------------------

    /**
     * 设置图片格式，参考{@link Format}
     *
     * @param format {@link Format}
     * @return this
     */
    public ImageUrl format(String format) {
        this.mFormat = format;
        return this;
    }

    /**
     * 设置图片尺寸，参考{@link Width}
     *
     * @param width  图片宽度，单位px
     * @param height 图片高度，单位px
     * @return this
     */
    public ImageUrl size(int width, int height) {
        // Size is kept only in fields, not in mParams; getUrl reads it and, unless cut was called,
        // snaps it to SIZES.
        this.mWidth = width;
        this.mHeight = height;
        return this;
    }

    /**
     * 根据传入的模式设置裁剪，这里分为居中裁剪和从左上角裁剪图片（注意：这里是裁剪，而不是拉伸或者压缩），参考{@link CpFormat}
     *
     * @param cutMode {@link CpFormat}
     * @return this
     */
    public ImageUrl cut(int cutMode) {
        // Marks the crop as set, so getUrl writes the size unsnapped and adds cp; nothing clears
        // this flag later.
        isCute = true;
        this.cutMode = cutMode;
        mParams.put(PARAM.CP, String.valueOf(cutMode));
        return this;
    }


    /**
     * 根据传入的模式压缩图片尺寸（注意：这里是压缩图片尺寸），参考{@link SdFormat}
     *
     * @param sdMode {@link SdFormat}
     * @return this
     */
    public ImageUrl smallPic(int sdMode) {
        this.sdMode = sdMode;
        mParams.put(PARAM.SD, String.valueOf(sdMode));
        return this;
    }

    /**
     * 根据传入的模式设置图片的缩放，参考{@link Zoom}
     *
     * @param zoom {@link Zoom}
     * @return this
     */
    public ImageUrl zoom(int zoom) {
        this.zoom = zoom;
        mParams.put(PARAM.ZM, String.valueOf(zoom));
        return this;
    }

    /**
     * 给图片添加一个文本标签，参考{@link Color}
     *
     * @param color {@link Color}
     * @param label 标签
     * @return this
     */
    public ImageUrl tag(int color, String label) {
        // Colors outside Color.ORIGIN to Color.RED (0 to 3), or an empty label, leave the instance
        // unchanged.
        if (color < Color.ORIGIN || color > Color.RED || TextUtils.isEmpty(label)) {
            return this;
        }
        this.tagColor = color;
        this.tagText = label;
        StringBuilder value = new StringBuilder();
        // Stored as color, underscore, label, e.g. tag(2, "abc") gives "2_abc", the same form
        // tag(String) parses.
        value.append(color).append("_").append(label);
        mParams.put(PARAM.TAG, value.toString());
        return this;
    }

    /**
     * 给图片添加一个文本标签，从H5中读取的字符串
     *
     * @param colorAndText 例如0_url1
     * @return this
     */
    public ImageUrl tag(String colorAndText) {
        if (!TextUtils.isEmpty(colorAndText)) {
            try {
                // Splits on every underscore and keeps only the first two pieces; input without an
                // underscore or with a non-numeric color throws inside the try, leaving the fields
                // partly or wholly unset, yet the raw string is still stored as the tag parameter.
                String[] arrays = colorAndText.split("_");
                this.tagColor = Integer.parseInt(arrays[0]);
                this.tagText = arrays[1];
            } catch (Exception ignore) {
            }
            mParams.put(PARAM.TAG, colorAndText);
        }
        return this;
    }

    /**
     * 设置URL字符串
     *
     * @param url url
     * @return this
     */
    public ImageUrl setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    //----------------- to build ------------------
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getFormat() {
        return mFormat;
    }

    public int getCutMode() {
        return cutMode;
    }

    public int getSdMode() {
        return sdMode;
    }

    public int getZoom() {
        return zoom;
    }

    public int getTagColor() {
        return tagColor;
    }

    public String getTagText() {
        return tagText;
    }

    /**
     * 获取格式化后的URL
     *
     * @return URL字符串为空时返回null
     */
    public String getUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        // Parses mUrl only when no Uri was given, and keeps the result for later calls.
        mUri = mUri == null ? Uri.parse(mUrl) : mUri;
        Uri uri = mUri;
        // The extension is rewritten before the gif check, so the check sees the rewritten path.
        String path = getNewPathWithNewFormat(UriUtils.getPath(uri), mFormat);
        // LinkedHashMap keeps insertion order, so parameters come out as w, h, cp, tag, sd, zm.
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<>(8);
        // A gif path gets no query parameters at all, so size, crop, tag, sd and zoom are all
        // dropped.
        if (!path.endsWith(".gif")) {
            if (mWidth > 0 || mHeight > 0) {
                // Without a crop, each side is snapped and the larger is used for both, e.g.
                // size(150, 90) snaps to 160 and 100, giving w=160&h=160; the snapped values are
                // written back into mWidth and mHeight.
                if(!isCute){
                    mWidth = findBestMatch(mWidth);
                    mHeight = findBestMatch(mHeight);
                    int cmpBig = Math.max(mWidth, mHeight);
                    queryParams.put(PARAM.WIDTH, String.valueOf(cmpBig));
                    queryParams.put(PARAM.HEIGHT, String.valueOf(cmpBig));
                }else{
                    // With a crop, the requested width and height go out exactly.
                    queryParams.put(PARAM.WIDTH, String.valueOf(mWidth));
                    queryParams.put(PARAM.HEIGHT, String.valueOf(mHeight));
                }
            }
            if (isCute) {
                queryParams.put(PARAM.CP, mParams.get(PARAM.CP));
            }
            if (mParams.containsKey(PARAM.TAG)) {
                queryParams.put(PARAM.TAG, mParams.get(PARAM.TAG));
            }
            if (mParams.containsKey(PARAM.SD)) {
                queryParams.put(PARAM.SD, mParams.get(PARAM.SD));
            }
            if (mParams.containsKey(PARAM.ZM)) {
                queryParams.put(PARAM.ZM, mParams.get(PARAM.ZM));
            }
        }
        String host = UriUtils.getHostPort(uri);
        String fragment = UriUtils.getFragmentPath(uri);
        return UriUtils.buildUrl(UriUtils.getScheme(uri), host, path, queryParams, fragment);
    }

    /**
     * 取得格式化后的Path（path 后缀替换为指定的图片格式，gif除外）
     *
     * @param path   原始Path
     * @param format 图片格式
     * @return 格式化后的Path
     */
    public String getNewPathWithNewFormat(String path, String format) {
        // Nothing changes when path or format is empty, when the path already ends with the
        // format, or when the format is not in formatHashSet.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(format) && !path.endsWith(format)) {
            //使用path格式
            if (formatHashSet.contains(format)) {
                Matcher matcher = FetchImgUtils.patternFormat.matcher(path);
                if (matcher.find()) {
                    // The path is cut at the end of the FetchImgUtils.patternFormat match, one
                    // character earlier unless the match reaches the end of the path, and the new
                    // extension is appended after a dot.
                    int lastIndex = matcher.end() == path.length() ? matcher.end() : matcher.end() - 1;
                    StringBuilder builder = new StringBuilder(path.substring(0, lastIndex));
                    //不是GIF路径
                    if (!builder.toString().endsWith(".gif")) {
                        builder.append(".").append(format);
                        return builder.toString();
                    } else {
                        return builder.toString();
                    }
                }
            }
            return path;
        } else {
            return path;
        }
    }

    /**
     * 找出比较合适的图片尺寸
     *
     * @param size
     * @return
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    private int findBestMatch(int size) {
        // Zero or negative sizes map to the smallest entry, 40.
        if (size <= 0) {
            return Width.W_40;
        }
        // binarySearch returns the index on an exact hit and -(insertion point) - 1 on a miss.
        int index = Arrays.binarySearch(SIZES, size);
        if (index > 0) {
            return SIZES[index];
        }
        // Recovers the insertion point; an exact hit at index 0 (size 40) also lands here as -1
        // and returns 40 below.
        index = -index - 1;
        // Positive sizes below the first entry or above 1200 clamp to the table's ends.
        if (index <= 0) {
            return SIZES[0];
        } else if (index >= SIZES.length) {
            return SIZES[SIZES.length - 1];
        }
        // Picks the nearer neighbour, with ties going to the larger, e.g. 150 sits between 120 and
        // 160 and gives 160, while 90 is 10 from both 80 and 100 and gives 100.
        int smallDiff = Math.abs(size - SIZES[index - 1]);
        int bigDiff = Math.abs(size - SIZES[index]);
        if (smallDiff < bigDiff) {
            return SIZES[index - 1];
        } else {
            return SIZES[index];
        }
    }

    //----------------- 参数 ------------------

    @Deprecated
    public static class Format {
        public static final String JPG = "jpg";
        public static final String PNG = "png";
        public static final String WEBP = "webp";
        public static final String JPEG = "jpeg";
        public static final String BMP = "bmp";
    }

    /**
     * Named values matching the SIZES table, for callers of size().
     */
    @Deprecated
    public static class Width {
        public static final int W_40 = 40;
        public static final int W_80 = 80;
        public static final int W_100 = 100;
        public static final int W_120 = 120;
        public static final int W_160 = 160;
        public static final int W_200 = 200;
        public static final int W_256 = 256;
        public static final int W_300 = 300;
        public static final int W_400 = 400;
        public static final int W_500 = 500;
        public static final int W_640 = 640;
        public static final int W_800 = 800;
        public static final int W_1000 = 1000;
        public static final int W_1200 = 1200;
    }

    /**
     * Valid tag colors; tag(int, String) rejects anything outside ORIGIN to RED.
     */
    @Deprecated
    public static class Color {
        public static final int ORIGIN = 0;
        public static final int GREEN = 1;
        public static final int BLUE = 2;
        public static final int RED = 3;
    }

    /**
     * cut, smallPic and zoom accept any int and write it as its decimal string; neither these
     * constants nor those of SdFormat and Zoom are checked against.
     */
    @Deprecated
    public static class CpFormat {
        public static final int CP_1 = 1;
        public static final int CP_2 = 2;
    }

    @Deprecated
    public static class SdFormat {
        public static final int SD_1 = 1;
        public static final int SD_2 = 2;
        public static final int SD_3 = 3;
        public static final int SD_4 = 4;
        public static final int SD_5 = 5;
    }

    @Deprecated
    public static class Zoom {
        public static final int BY_WIDTH = 0;
        public static final int BY_HEIGHT = 1;
        public static final int ACTURE_SMALL = 2;
        public static final int ACTURE_BIG = 3;
    }

    /**
     * Query keys that getUrl writes and fromH5 reads.
     */
    @Deprecated
    public static class PARAM {
        /**
         * size_width
         */
        private static final String WIDTH = "w";
        /**
         * size_height
         */
        private static final String HEIGHT = "h";
        /**
         * cut
         */
        private static final String CP = "cp";
        /**
         * 给图片定位角标
         */
        private static final String TAG = "tag";
        /**
         * small picture
         */
        private static final String SD = "sd";
        /**
         * zoom
         */
        private static final String ZM = "zm";
        private static final String INTERLACE = "interlace";

    }
}
