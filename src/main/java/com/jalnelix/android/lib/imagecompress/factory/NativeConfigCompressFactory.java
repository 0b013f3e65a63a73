package com.jalnelix.android.lib.imagecompress.factory;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.engine.EngineCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Engines of the platform's encoders for JPEG, PNG and WebP. An image is scaled within the
 * options' limits and encoded at their quality (PNG is lossless); while a pass comes out larger
 * than the file size limit, the options' next step (lower quality, then smaller) is tried.
 */
public class NativeConfigCompressFactory implements CompressEngineFactory {

    private static final int MAX_PASSES = 30;

    @Override
    public CompressEngine getCompressEngine(ImageFormat format) {
        if (format == ImageFormat.JPEG) {
            return new BitmapCompressEngine(Bitmap.CompressFormat.JPEG);
        }
        if (format == ImageFormat.PNG) {
            return new BitmapCompressEngine(Bitmap.CompressFormat.PNG);
        }
        if (format == ImageFormat.WEBP) {
            return new BitmapCompressEngine(Bitmap.CompressFormat.WEBP);
        }
        return null;
    }

    @Override
    public NativeConfigCompressFactory clone() {
        return new NativeConfigCompressFactory();
    }

    static class BitmapCompressEngine implements CompressEngine {

        private final Bitmap.CompressFormat format;

        BitmapCompressEngine(Bitmap.CompressFormat format) {
            this.format = format;
        }

        @Override
        public long preCmpMemSize(DecodeImageSource source, CompressOptions options, CompressResult.OutputType outputType) {
            int width = source.getImageData().getWidth();
            int height = source.getImageData().getHeight();
            float scale = scaleOf(options, width, height);
            long pixels = (long) Math.ceil(width * scale) * (long) Math.ceil(height * scale);
            // A scaled copy (4 bytes a pixel) when scaling, plus the encoded bytes (at most about one a pixel).
            return (scale < 1f ? pixels * 4 : 0) + pixels;
        }

        @Override
        public EngineCompressInfo compressToOutputStream(DecodeImageSource source, CompressOptions options,
                                                         CompressOutputStream outputStream) throws IOException {
            Bitmap bitmap = source.getImageData().getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IOException("No decoded image to compress");
            }
            CompressOptions current = options;
            for (int pass = 0; ; pass++) {
                float scale = scaleOf(current, bitmap.getWidth(), bitmap.getHeight());
                Bitmap scaled = bitmap;
                if (scale < 1f) {
                    int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
                    int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
                    scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                }
                int quality = current instanceof QualityCompressOptions
                        ? ((QualityCompressOptions) current).getQuality() : 100;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                boolean ok = scaled.compress(format, Math.max(0, Math.min(100, quality)), buffer);
                int outWidth = scaled.getWidth();
                int outHeight = scaled.getHeight();
                if (scaled != bitmap) {
                    scaled.recycle();
                }
                if (!ok) {
                    throw new IOException("Encoding " + format + " failed");
                }
                CompressOptions next = pass + 1 < MAX_PASSES
                        ? current.getNextCompressOptions(new PreCompressInfo(buffer.size(), outWidth, outHeight)) : null;
                if (next == null) {
                    buffer.writeTo(outputStream);
                    outputStream.flush();
                    return new EngineCompressInfo(outWidth, outHeight, current);
                }
                current = next;
            }
        }

        private static float scaleOf(CompressOptions options, int width, int height) {
            // With sample-only scaling the decoder already made the image as small as it gets.
            if (options.getScaleStrategy() == CompressOptions.SCALE_SAMPLE_ONLY) {
                return 1f;
            }
            return options.computeScale(width, height);
        }
    }
}
