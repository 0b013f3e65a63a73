package com.jalnelix.android.lib.imagecompress.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.jalnelix.android.lib.imagecompress.base.decoder.DecodeFactory;
import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.decoder.PreDecodeImageInfo;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressInputStream;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;

import java.io.IOException;

/**
 * Decoders of the platform's image codecs (JPEG, PNG, WebP, GIF's first frame, BMP, HEIF where the
 * system reads it). An image is decoded at the largest power-of-two reduction that still keeps it
 * at least as large as the options allow (with scaleStrategy 2, the first one within them), and
 * turned upright from its EXIF orientation when the options ask.
 */
public class NativeConfigDecodeFactory implements DecodeFactory {

    private final BitmapDecoder decoder = new BitmapDecoder();

    @Override
    public ImageDecoder getDecoder(ImageFormat format) {
        if (format == null || format == ImageFormat.UNKNOWN) {
            return null;
        }
        return decoder;
    }

    @Override
    public NativeConfigDecodeFactory clone() {
        return new NativeConfigDecodeFactory();
    }

    static class BitmapDecoder implements ImageDecoder {

        @Override
        public PreDecodeImageInfo preDecode(EncodeImageSource source, ImageFormat format, CompressOptions options)
                throws IOException {
            CompressInputStream in = source.getInputStream();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("Can't read the image size of a " + format + " source");
            }
            int rotation = 0;
            if (options.isAutoRotate() && format == ImageFormat.JPEG) {
                in.reset();
                rotation = new ExifInterface(in).getRotationDegrees();
            }
            boolean swap = rotation == 90 || rotation == 270;
            int width = swap ? bounds.outHeight : bounds.outWidth;
            int height = swap ? bounds.outWidth : bounds.outHeight;
            float scale = options.computeScale(width, height);
            int sampleSize = 1;
            if (options.getScaleStrategy() == CompressOptions.SCALE_SAMPLE_ONLY) {
                while (1f / sampleSize > scale) {
                    sampleSize <<= 1;
                }
            } else {
                while (1f / (sampleSize << 1) >= scale) {
                    sampleSize <<= 1;
                }
            }
            return new PreDecodeImageInfo(bounds.outWidth, bounds.outHeight, sampleSize, rotation,
                    Bitmap.Config.ARGB_8888);
        }

        @Override
        public DecodeImageSource decode(EncodeImageSource source, ImageFormat format, CompressOptions options,
                                        PreDecodeImageInfo info) throws IOException {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = info.getSampleSize();
            opts.inPreferredConfig = info.getConfig();
            Bitmap bitmap = BitmapFactory.decodeStream(source.getInputStream(), null, opts);
            if (bitmap == null) {
                throw new IOException("Decoding the " + format + " source failed");
            }
            if (info.getRotation() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(info.getRotation());
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            return new DecodeImageSource(new BitmapImageData(bitmap, true));
        }
    }
}
