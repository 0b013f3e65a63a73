/*
 * Defines the public segmentation API: getDefault hands out the shared DefaultImageSegment,
 * callers build a SegmentRequest with SegmentRequestBuilder, pass it to segment and receive a
 * SegmentResult or a Throwable through SegmentCallback. SegmentRequest also derives the three
 * cache keys the implementation uses. Each key is an MD5 hex string over a distinct label, the
 * source's content and the request settings that affect that stage, computed once and then
 * memoized.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;

import java.io.File;
import java.security.MessageDigest;

public interface ImageSegment {

    /**
     * The instance is created on the first call and shared afterwards.
     */
    static ImageSegment getDefault() {
        return DefaultImageSegment.getInstance();
    }

    /**
     * 抠图
     *
     * @param request       {@link SegmentRequest}
     * @param callback      {@link SegmentCallback}
     */
    void segment(SegmentRequest request, SegmentCallback callback);

    /**
     * Fields are filled by SegmentRequestBuilder.build; the three key fields start null and are
     * filled by their compute methods.
     */
    class SegmentRequest {
        boolean fromFile;
        File file;
        Bitmap bitmap;
        String cacheMode;
        Handler callbackHandler;

        String segmentKey;
        String downloadKey;
        int width;
        int height;
        boolean useCache;
        boolean runOnCallerThread;
        boolean alphaOnly;
        String paddingKey;
        int padding;

        /**
         * Synchronized so concurrent callers share one memoized key. Mixes in the label, source,
         * width, height, and padding only when positive, so padding 0 and no padding share a key.
         * On any exception it returns null without memoizing, so the next call retries, and
         * meanwhile caching is skipped for this stage.
         */
        synchronized String computeSegmentKey() {
            if (this.segmentKey != null) {
                return segmentKey;
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update("segmentFile".getBytes());
                if (fromFile) {
                    DigestUtils.updateWithFile(digest, file);
                } else {
                    DigestUtils.updateWithBitmap(digest, bitmap);
                }
                DigestUtils.updateWithInt(digest, width);
                DigestUtils.updateWithInt(digest, height);
                if (padding > 0) {
                    DigestUtils.updateWithInt(digest, padding);
                }
                segmentKey = DigestUtils.digestToHex(digest);
                return segmentKey;
            } catch (Exception ignored) {
                // ignore
            }
            return null;
        }

        /**
         * Covers only the label and the source, since the downloaded bitmap depends on nothing
         * else.
         */
        synchronized String computeDownloadKey() {
            if (this.downloadKey != null) {
                return downloadKey;
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update("downloadFile".getBytes());
                if (fromFile) {
                    DigestUtils.updateWithFile(digest, file);
                } else {
                    DigestUtils.updateWithBitmap(digest, bitmap);
                }
                downloadKey = DigestUtils.digestToHex(digest);
                return downloadKey;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Leaves out width and height, which is why DefaultImageSegment rejects a cached output
         * whose size differs from the segmented bitmap.
         */
        synchronized String computePaddingKey() {
            if (this.paddingKey != null) {
                return paddingKey;
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update("originalPaddingFile".getBytes());
                if (fromFile) {
                    DigestUtils.updateWithFile(digest, file);
                } else {
                    DigestUtils.updateWithBitmap(digest, bitmap);
                }
                if (padding > 0) {
                    DigestUtils.updateWithInt(digest, padding);
                }
                paddingKey = DigestUtils.digestToHex(digest);
                return paddingKey;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    interface SegmentCallback {

        /**
         * 结果回调
         *
         * @param result {@link SegmentResult}
         */
        void onSuccess(SegmentResult result);

        /**
         * 错误回调
         *
         * @param e 错误信息
         */
        void onError(Throwable e);

    }

    class SegmentResult {

        /**
         * 抠图结果，带 padding 时包含 padding。
         */
        public Bitmap bitmap;
        /**
         * 1）如果带 padding，则带 padding 的原图。
         * 2）如果不带 padding，则不带 padding 的原图。
         */
        public Bitmap outputBitmap;
        /**
         * Set only for alphaOnly requests; otherwise it stays null.
         */
        public RectF bounds;
    }

    class SegmentRequestBuilder {
        File file;
        Bitmap bitmap;
        boolean fromFile;
        boolean useCache;
        String cacheMode;
        boolean alphaOnly;
        int width;
        int height;
        int padding;
        Handler callbackHandler;
        boolean runOnCallerThread;

        /**
         * Width and height default to 0, which makes DefaultImageSegment skip the GPU segmentation
         * pass.
         */
        public SegmentRequestBuilder(File file) {
            this.useCache = true;
            // The cache mode is passed unchanged to the upload step.
            this.cacheMode = "follow";
            this.fromFile = true;
            this.runOnCallerThread = false;
            this.file = file;
            this.padding = 0;
        }

        public SegmentRequestBuilder(Bitmap bitmap) {
            this.useCache = true;
            this.cacheMode = "follow";
            this.fromFile = false;
            this.runOnCallerThread = false;
            this.bitmap = bitmap;
            this.padding = 0;
        }

        public SegmentRequestBuilder(String filePath) {
            // Default values are same as SegmentRequestBuilder(File file)
            this(new File(filePath));
        }

        public SegmentRequestBuilder setAlphaOnly(boolean alphaOnly) {
            this.alphaOnly = alphaOnly;
            return this;
        }

        public SegmentRequestBuilder setCallbackHandler(Handler callbackHandler) {
            this.callbackHandler = callbackHandler;
            return this;
        }

        public SegmentRequestBuilder setRunOnCallerThread(boolean runOnCallerThread) {
            this.runOnCallerThread = runOnCallerThread;
            return this;
        }

        public SegmentRequestBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public SegmentRequestBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 是否使用缓存 默认使用
         *
         * @param useCache
         */

        public SegmentRequestBuilder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public SegmentRequestBuilder setCacheMode(String cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        /**
         * Returns void, so it cannot be chained; call it on its own before build.
         */
        public void setPadding(int padding) {
            this.padding = padding;
        }

        /**
         * Copies the settings into a fresh request; the key fields are left null so each request
         * computes them on first use.
         */
        public SegmentRequest build() {
            SegmentRequest request = new SegmentRequest();
            request.file = file;
            request.bitmap = bitmap;
            request.alphaOnly = alphaOnly;
            request.width = width;
            request.height = height;
            request.fromFile = fromFile;
            request.useCache = useCache;
            request.cacheMode = cacheMode;
            request.callbackHandler = callbackHandler;
            request.runOnCallerThread = runOnCallerThread;
            request.padding = this.padding;
            return request;
        }
    }
}
