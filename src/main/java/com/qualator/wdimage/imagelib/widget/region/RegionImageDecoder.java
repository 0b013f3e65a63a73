/*
 * Decodes only the part of a JPEG, PNG or static WebP image that a scaled view region shows, and
 * otherwise hands the image to Fresco's own decoder. decode maps the whole image through the scale
 * type's transform into view coordinates and clips the region against the mapped image. It then
 * scales the clipped rectangle back into source pixels and runs a region decode at sample size 1.
 * Matrix, Rect and RectF scratch objects are kept per thread, so decode calls running on different
 * threads never share them. The fallback decoder is fetched by reflection in the constructor; if
 * that fails, every decode that cannot use a region throws.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.platform.PlatformDecoder;

import java.lang.reflect.Method;

public class RegionImageDecoder implements ImageDecoder {

    private final ScalingUtils.ScaleType scaleType;
    private final Rect region;
    private final float focusX;
    private final float focusY;
    /**
     * When true, a region decode happens only if shouldUseSampling approves; when false, every
     * supported image is region-decoded.
     */
    private boolean useSubsampling;
    private ImageDecoder defaultDecoder;
    /**
     * Scratch objects reused across decode calls, one set per thread, so a decode on one thread
     * never overwrites another thread's values.
     */
    private ThreadLocal<Matrix> matrixCache;
    private ThreadLocal<Rect> rectCache;
    private ThreadLocal<RectF> rectFCache;
    private PlatformDecoder platformDecoder = Fresco.getImagePipelineFactory().getPlatformDecoder();

    /**
     * @param scaleType scaleType
     * @param region    指定区域，像素值，会根据缩放后的尺寸变化
     * @param focusX    区域视图中心 0~1 左~右
     * @param focusY    区域视图中心 0~1 上~下
     */
    public RegionImageDecoder(ScalingUtils.ScaleType scaleType, Rect region, float focusX, float focusY, boolean useSubsampling) {
        this.scaleType = scaleType;
        this.region = region;
        this.focusX = focusX;
        this.focusY = focusY;
        this.useSubsampling = useSubsampling;
        matrixCache = new ThreadLocal<>();
        rectCache = new ThreadLocal<>();
        rectFCache = new ThreadLocal<>();
        try {
            // Reads the pipeline factory's non-public getImageDecoder through reflection; any
            // failure leaves defaultDecoder null, which later makes the fallback path throw.
            Method method = ImagePipelineFactory.class.getDeclaredMethod("getImageDecoder");
            method.setAccessible(true);
            defaultDecoder = (ImageDecoder) method.invoke(Fresco.getImagePipelineFactory());
        } catch (Exception e) {
            defaultDecoder = null;
        }
    }

    @Override
    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
        // Check if we can treat only part of the image
        // Only support jpeg, png & static webp format
        final ImageFormat imageFormat = encodedImage.getImageFormat();
        // Region decoding also requires API level 21 or higher; below that, the default decoder is
        // always used.
        boolean isImageFormatSupported = (imageFormat == DefaultImageFormats.PNG ||
                imageFormat == DefaultImageFormats.JPEG || DefaultImageFormats.isStaticWebpFormat(imageFormat)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean useSampling = false;
        RectF viewRect = null;
        float x = 0;
        float y = 0;
        float r = 0;
        float b = 0;
        if (isImageFormatSupported) {
            Matrix transform = matrixCache.get();
            if (transform == null) {
                transform = new Matrix();
                matrixCache.set(transform);
            }
            // Width and height stay zero until metadata is parsed, and the transform and the
            // mapping below both depend on them.
            if (encodedImage.getWidth() == 0 || encodedImage.getHeight() == 0) {
                encodedImage.parseMetaData();
            }
            transform.reset();
            // With a null scale type the transform stays identity, so the image is treated as
            // drawn at its own size at the origin.
            if (scaleType != null) {
                scaleType.getTransform(transform, region, encodedImage.getWidth(), encodedImage.getHeight(), focusX, focusY);
            }

            viewRect = rectFCache.get();
            if (viewRect == null) {
                viewRect = new RectF();
                rectFCache.set(viewRect);
            }
            viewRect.set(0, 0, encodedImage.getWidth(), encodedImage.getHeight());
            // viewRect now holds where the whole image lands in view coordinates; left or top can
            // be negative when the image overflows the region.
            transform.mapRect(viewRect);

            // Moves the region into the mapped image's own frame and clips it to that image; for
            // example, region 0,0,100,100 with viewRect left -50, top 0 and size 200x100 gives
            // x=50, y=0, r=150, b=100.
            x = region.left - viewRect.left;
            y = region.top - viewRect.top;
            r = region.right - viewRect.left;
            b = region.bottom - viewRect.top;
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            if (r > viewRect.width()) r = viewRect.width();
            if (b > viewRect.height()) b = viewRect.height();
            // An empty or inverted result means the region shows none of the image.
            if (r - x <= 0 || b - y <= 0) {
                throw new java.lang.UnsupportedOperationException("Region error: " + x + "," + y + "," + r + "," + b);
            }
            useSampling = isImageFormatSupported;
            if (useSubsampling && !shouldUseSampling(encodedImage, (int) viewRect.width(), (int) viewRect.height())) {
                useSampling = false;
            }
        }

        if (useSampling) {
            CloseableReference<Bitmap> bitmapReference = null;
            float w = viewRect.width();
            float h = viewRect.height();
            // Converts the clipped view coordinates into source pixels using the ratio of image
            // size to mapped size; continuing the example with a 400x200 image, the rectangle
            // becomes 100,0,300,200.
            viewRect.left = x / w * encodedImage.getWidth();
            viewRect.top = y / h * encodedImage.getHeight();
            viewRect.right = r / w * encodedImage.getWidth();
            viewRect.bottom = b / h * encodedImage.getHeight();

            Rect regionRect = rectCache.get();
            if (regionRect == null){
                regionRect = new Rect();
                rectCache.set(regionRect);
            }
            // 将显示区域映射回原图坐标
            viewRect.round(regionRect);
            int sampleSize = encodedImage.getSampleSize();

            try {
                // mark sure decode region use sampleSize 1
                encodedImage.setSampleSize(1);
                if (imageFormat == DefaultImageFormats.JPEG) {
                    bitmapReference = platformDecoder.decodeJPEGFromEncodedImage(encodedImage, options.bitmapConfig, regionRect, length);
                    // JPEG results are reported as full quality, while other formats keep the
                    // caller's qualityInfo.
                    return new CloseableStaticBitmap(bitmapReference, ImmutableQualityInfo.FULL_QUALITY, encodedImage.getRotationAngle(), encodedImage.getExifOrientation());
                } else {
                    bitmapReference = platformDecoder.decodeFromEncodedImage(encodedImage, options.bitmapConfig, regionRect);
                    return new CloseableStaticBitmap(bitmapReference, qualityInfo, encodedImage.getRotationAngle(), encodedImage.getExifOrientation());
                }
            } finally {
                encodedImage.setSampleSize(sampleSize);
                CloseableReference.closeSafely(bitmapReference);
            }
        } else {
            // defaultDecoder is null only when the reflective lookup in the constructor failed.
            if (defaultDecoder == null) {
                throw new java.lang.UnsupportedOperationException("can not get default decoder");
            }
            // 因为对非局部需求使用 fresco 原有的编码器，所以要解调自身接口，避免死循环
            return defaultDecoder.decode(encodedImage, length, qualityInfo, new ImageDecodeOptionsBuilder<ImageDecodeOptionsBuilder>().setFrom(options).setCustomImageDecoder(null).build());
        }
    }

    /**
     * 显示尺寸超过采样后图片尺寸 2 倍以上，且图片已被采样时返回 true
     */
    private boolean shouldUseSampling(EncodedImage encodedImage, int width, int height) {
        // Compares the display size with the already subsampled size; for example, a
        // 4000-pixel-wide image at sample size 4 decodes to 1000, so a 2500-pixel display width
        // gives 2.5, which is above 2.
        boolean bigger = Math.max(
                width / (encodedImage.getWidth() * 1.f / encodedImage.getSampleSize()),
                height / (encodedImage.getHeight() * 1.f / encodedImage.getSampleSize())) > 2;
        return bigger && encodedImage.getSampleSize() > 1;
    }
}
