/*
 * Settings for one image request: URL, placeholder, size, caching, post-processing, visual tweaks,
 * the animation flag and a free-form extras map. Instances are made only through
 * ImageOptionsBuilder, whose build copies each builder field into a new object. The setters let a
 * loader change the result later, as displayImage does with the URL. isAnimated also treats a URL
 * whose path ends in ".gif" as animated.
 */
package com.fenvolin.lib.im.image;

import android.graphics.Bitmap;

import com.fenvolin.lib.im.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImageOptions {

    private String url;

    /**
     * Built instances take the builder's value, which is 0 unless set.
     */
    private int placeholderRes = R.color.im_chat_bg;

    private int width;

    private int height;

    private boolean cacheInMemory = false;

    private boolean cacheOnDisk = false;

    /**
     * Optional bitmap transform of type PostProcessor2, declared at the end of this class.
     */
    private PostProcessor2 postProcessor;

    /**
     * These have no defaults, so they are 0 unless set.
     */
    private int borderWidth;
    private float rotation;
    private float scale;
    private float alpha;
    private float cornerRadius;

    private boolean animated = false;//是否需要动画支持：如gif图片、动图

    /**
     * Loaders read this for options without their own field, such as the "transform" key set by
     * enableTransform.
     */
    private Map<String, Object> extras = new HashMap<>();

    // The default constructor.
    private ImageOptions() {
    }

    /**
     * Every field is copied, but extras keeps the builder's map itself, so entries put through the
     * builder after build also show in this instance.
     */
    private ImageOptions(ImageOptionsBuilder builder) {
        this.url = builder.url;
        this.width = builder.width;
        this.height = builder.height;
        this.cacheInMemory = builder.cacheInMemory;
        this.placeholderRes = builder.placeholderRes;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.postProcessor = builder.postProcessor;
        this.borderWidth = builder.borderWidth;
        this.rotation = builder.rotation;
        this.scale = builder.scale;
        this.alpha = builder.alpha;
        this.cornerRadius = builder.cornerRadius;
        this.animated = builder.animated;
        this.extras = builder.extras;
    }

    public String getUrl() {
        return url;
    }

    /**
     * displayImage calls this to replace a local path with its file URI.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public void setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public void setCacheInMemory(boolean cacheInMemory) {
        this.cacheInMemory = cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public void setCacheOnDisk(boolean cacheOnDisk) {
        this.cacheOnDisk = cacheOnDisk;
    }

    public PostProcessor2 getPostProcessor() {
        return postProcessor;
    }

    public void setPostProcessor(PostProcessor2 postProcessor) {
        this.postProcessor = postProcessor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * 裁剪成圆角图片
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 裁剪成圆角图片
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * 是否有动图
     */
    public boolean isAnimated() {
        // The flag, or the URL path: "x/a.gif?s=1" counts as animated even when the flag is false.
        return animated || isGifUrl(url);
    }

    /**
     * 是否有动图
     */
    public void setAnimated(boolean a) {
        this.animated = a;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * Ignores query and fragment: "a.GIF?x=1" is cut to "a.GIF" and gives true; "a.png#b.gif" is
     * cut at '#' and gives false; null or empty gives false.
     */
    private static boolean isGifUrl(String imageUrl) {

        if (null == imageUrl || imageUrl.length() == 0) {
            return false;
        }

        int queryStartPos = imageUrl.indexOf('?');
        int fragmentPos = imageUrl.indexOf('#');
        final int urlLength = imageUrl.length();

        if (queryStartPos < 0) {
            queryStartPos = urlLength;
        }

        // A '#' before any '?' starts the fragment, so the path ends there.
        if ((fragmentPos >= 0) && (fragmentPos < queryStartPos)) {
            queryStartPos = fragmentPos;
        }

        final String url = imageUrl.substring(0, queryStartPos);

        return url.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    public static class ImageOptionsBuilder {

        private String url;

        private int placeholderRes;

        private int width;

        private int height;

        private boolean cacheInMemory = false;

        private boolean cacheOnDisk = false;

        private PostProcessor2 postProcessor;

        private int borderWidth;
        /**
         * These are ints here but widen to float in the ImageOptions constructor, so fractional
         * values cannot be set through the builder.
         */
        private int rotation;
        private int scale;
        private int alpha;
        private int cornerRadius;

        private boolean animated = false;

        /**
         * Each builder starts with its own map; setExtras replaces it with the caller's map, which
         * enableTransform then writes into.
         */
        private Map<String, Object> extras = new HashMap<>();

        /**
         * Each call makes a new instance, but all instances from one builder share its extras map.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }

        public ImageOptionsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageOptionsBuilder setPlaceholderRes(int res) {
            this.placeholderRes = res;
            return this;
        }

        public ImageOptionsBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public ImageOptionsBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageOptionsBuilder setCacheInMemory(boolean isCache) {
            this.cacheInMemory = isCache;
            return this;
        }

        public ImageOptionsBuilder setCacheOnDisk(boolean isCache) {
            this.cacheOnDisk = isCache;
            return this;
        }

        public ImageOptionsBuilder setPostProcessor(PostProcessor2 postProcessor) {
            this.postProcessor = postProcessor;
            return this;
        }

        public ImageOptionsBuilder setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public ImageOptionsBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public ImageOptionsBuilder setScale(int scale) {
            this.scale = scale;
            return this;
        }

        public ImageOptionsBuilder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public ImageOptionsBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public ImageOptionsBuilder setAnimated(boolean a) {
            this.animated = a;
            return this;
        }

        public ImageOptionsBuilder setExtras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        /** Short forms of setUrl, setPlaceholderRes, setWidth and setHeight. */
        public ImageOptionsBuilder url(String url) {
            return setUrl(url);
        }

        public ImageOptionsBuilder placeholder(int res) {
            return setPlaceholderRes(res);
        }

        public ImageOptionsBuilder width(int width) {
            return setWidth(width);
        }

        public ImageOptionsBuilder height(int height) {
            return setHeight(height);
        }

        /** Asks the loader to transform (resize to width x height) the image; kept in the extras. */
        public ImageOptionsBuilder enableTransform(boolean enable) {
            // Stores a Boolean under the "transform" key.
            extras.put("transform", enable);
            return this;
        }
    }

    /**
     * Takes a bitmap and returns the one to use.
     */
    public interface PostProcessor2 {

        Bitmap process(Bitmap bitmap);
    }
}
