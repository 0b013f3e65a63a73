/*
 * Writes a size-limited copy of an image file or bitmap to an output file. compressImage first
 * checks file sources: a PNG, JPEG or BMP already within the width, height and byte limits is
 * copied byte for byte. Anything else goes to the compression library as a file, or as a decoded
 * bitmap for other formats, and is encoded as PNG when keepPng is set, otherwise as JPEG.
 * CompressRequestBuilder validates its fields and produces the CompressRequest2 holder that
 * compressImage reads. Failures surface as exceptions, including a missing output file after a
 * reported success.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.png.PngCompressOptions;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.data.ImageFormat;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.base.util.ImageFormatDetector;

import java.io.File;
import java.util.Objects;

class ImageCompressor {

    /**
     * Shared static detector used to find the file's format before choosing between copying and
     * compressing.
     */
    static ImageFormatDetector syncHelper = new ImageFormatDetector();


    /**
     * 图片 压缩
     *
     * @param request
     * @throws Exception
     */
    public static void compressImage(CompressRequest2 request) throws Exception {
        Context appContext = SdkContext.getContext();

        // Stays false for bitmap sources, so they always go through the compressor.
        boolean isImage = false;
        if (request.isFile) {
            ImageFormat imageFormat = syncHelper.detectFormat(request.file);
            isImage = imageFormat == ImageFormat.PNG || imageFormat == ImageFormat.JPEG || imageFormat == ImageFormat.BMP;
        }

        if (isImage) {
            //判断一下是否在限制范围内
            File sourcefile = request.file;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes only the dimensions into outWidth and outHeight, without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), sourcefile.getAbsolutePath(), opts);
            int realWidth = opts.outWidth;
            int realHeight = opts.outHeight;
            // All three limits must hold to copy; e.g. with the builder defaults a 1800x1200,
            // 2,000,000-byte JPEG is copied, while a 2400-pixel-wide one is recompressed.
            if (request.maxFileSize >= sourcefile.length()
                    && request.maxWidth >= realWidth
                    && request.maxHeight >= realHeight) {
                //直接将源文件拷贝
                FileUtils2.copyFile(sourcefile.getAbsolutePath(), request.outFile.getAbsolutePath());
                return;
            }
        }

        // Both branches apply the same limits; only the output encoder differs.
        CompressOptions options = request.keepPng ?
                new PngCompressOptions.Builder()
                        .maxWidth(request.maxWidth)
                        .maxHeight(request.maxHeight)
                        .scaleStrategy(2)
                        .maxFileSize(request.maxFileSize)
                        .build()
                :
                new JpegCompressOptions.Builder()
                        .maxWidth(request.maxWidth)
                        .maxHeight(request.maxHeight)
                        .scaleStrategy(2)
                        .maxFileSize(request.maxFileSize)
                        .build();


        CompressRequest of;
        if (request.isFile) {
            File file = request.file;

            if (isImage) {
                of = CompressRequest.from(file);
            } else {
                // A file that is not PNG, JPEG or BMP is decoded through the wrapper and
                // compressed as a bitmap.
                Bitmap bitmap = BitmapFactoryWrapper.decodeFile(appContext, file.getAbsolutePath());
                of = CompressRequest.from(bitmap);
            }
        } else {
            of = CompressRequest.from(request.bitmap);
        }

        of.setCompressOptions(options)
                .setOutPath(request.outFile.getAbsolutePath(), false);

        CompressResult result = VDImageCompress.with(appContext)
                .addRequest(of)
                .compressSingleSync();

        // A reported failure is wrapped with the library's error; a success that left no output
        // file is also treated as failure below.
        if (!result.isSuccess()) {
            throw new RuntimeException(result.getError());
        }

        if (!request.outFile.exists()) {
            throw new RuntimeException("outFile not exist");
        }
    }

    /**
     * Plain holder; build() is where its fields are filled.
     */
    static class CompressRequest2 {
        boolean isFile;
        Bitmap bitmap;

        File file;
        File outFile;
        int maxFileSize;
        int maxWidth;
        int maxHeight;
        boolean keepPng;
    }


    public static class CompressRequestBuilder {
        Bitmap bitmap;
        File file;
        /**
         * Set by setFile or setBitmap; whichever was called last decides which source build
         * validates and compressImage uses.
         */
        boolean isFile;
        int maxFileSize = DEFAULT_MAX_FILE_SIZE;
        int maxWidth = DEFAULT_MAX_WIDTH;
        int maxHeight = DEFAULT_MAX_HEIGHT;
        File outFile;
        boolean keepPng;

        /**
         * 最大文件大小，字节长度
         */
        public CompressRequestBuilder setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        /**
         * 最大宽度
         */
        public CompressRequestBuilder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * 最大高度
         */
        public CompressRequestBuilder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /**
         * 压缩完成后的结果输出文件
         */
        public CompressRequestBuilder setOutFile(File outFile) {
            this.outFile = outFile;
            return this;
        }

        /**
         * Returns void, so unlike the setters above it cannot be chained.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.isFile = false;
        }

        public void setFile(File file) {
            this.file = file;
            this.isFile = true;
        }

        public void setKeepPng(boolean keepPng) {
            this.keepPng = keepPng;
        }

        public CompressRequest2 build() {
            // Size and dimension limits must be positive; each failing check throws before any
            // request is built.
            if (maxFileSize <= 0) {
                throw new RuntimeException("maxFileSize <=0");
            }

            if (maxHeight <= 0) {
                throw new RuntimeException("maxHeight <=0");
            }

            if (maxWidth <= 0) {
                throw new RuntimeException("maxWidth <=0");
            }
            Objects.requireNonNull(outFile, "outFile is  null");
            if (isFile) {
                Objects.requireNonNull(file, "file is  null");
                if (!file.exists()) {
                    throw new RuntimeException("file not exist");
                }
            } else {
                // Bitmap sources must be non-null and not recycled; a recycled bitmap is reported
                // as a NullPointerException.
                Objects.requireNonNull(bitmap, "bitmap is  null");
                if (bitmap.isRecycled()) {
                    throw new NullPointerException("bitmap is  recycled");
                }
            }

            CompressRequest2 request = new CompressRequest2();
            request.isFile = isFile;
            request.bitmap = bitmap;
            request.maxFileSize = maxFileSize;
            request.maxWidth = maxWidth;
            request.maxHeight = maxHeight;
            request.file = file;
            request.outFile = outFile;
            request.keepPng = keepPng;
            return request;
        }


        public static final int DEFAULT_MAX_WIDTH = 2000;
        public static final int DEFAULT_MAX_HEIGHT = 2000;

        /**
         * 常用长宽图片容量，约3.5mB
         */
        public static final int DEFAULT_MAX_FILE_SIZE = 3698688;

    }
}
