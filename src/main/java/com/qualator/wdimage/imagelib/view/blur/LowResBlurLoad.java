/*
 * Loads the fetcher's original image together with a tiny blurred low-resolution image that Fresco
 * shows until the original arrives. fetchImage uses a low-res request already set on the fetcher
 * if there is one; otherwise createLowResRequest builds a 40 by 40 request with a blur
 * postprocessor. The original request stays the main one, and a null low-res request leaves only
 * the original. One shared instance is created lazily.
 */
package com.qualator.wdimage.imagelib.view.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.FetchImageBehavior;
import com.qualator.wdimage.imagelib.fetch.FetchResultLogger;
import com.qualator.wdimage.imagelib.fetch.WdFetcher;
import com.qualator.wdimage.imagelib.widget.ImageRequest2;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * 获取低分辨率模糊背景图片
 * 用于显示回退
 *
 * @see FetchImgForAllBitmapBlurLoad
 */
public class LowResBlurLoad implements FetchImageBehavior {

    /**
     * Side length in pixels for both the CDN target size and the decode resize of the low-res
     * image.
     */
    public static final int LOW_RES_SIZE = 40;

    private static LowResBlurLoad instance;
    private float blurRatio = 8.0f;

    private LowResBlurLoad() {
    }

    private LowResBlurLoad(float blurRatio) {
        this.blurRatio = blurRatio;
    }

    public static LowResBlurLoad getInstance() {
        if (null == instance) {
            synchronized (LowResBlurLoad.class) {
                if (null == instance) {
                    instance = new LowResBlurLoad();
                }
            }
        }

        return instance;
    }

    /**
     * The ratio applies only when this call creates the instance; later calls return the existing
     * one with its first ratio.
     */
    public static LowResBlurLoad getInstance(float blurRatio) {
        if (null == instance) {
            synchronized (LowResBlurLoad.class) {
                if (null == instance) {
                    instance = new LowResBlurLoad(blurRatio);
                }
            }
        }

        return instance;
    }

    @Override
    public void fetchImage(WdFetcher fetcher) {
        // Without a view there is nothing to attach a controller to, so nothing is loaded.
        if (fetcher.getDraweeView() == null) {
            return;
        }

        ImageRequest originRequest = fetcher.getImageRequest();

        // 先判断是否已经传入低分辨率图片请求
        ImageRequest lowRequest = fetcher.getLowResImageRequest();
        // A request supplied by the fetcher is used unchanged, without the blur added here.
        if (lowRequest == null) {
            lowRequest = createLowResRequest(fetcher.getDraweeView().getContext(),
                    fetcher.getFormatUri());
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(originRequest)
                .setOldController(fetcher.getDraweeView().getController());

        DraweeController controller = builder
                .setControllerListener(fetcher.getControllerListener())
                .setAutoPlayAnimations(fetcher.isAutoPlayAnimations())
                .setLowResImageRequest(lowRequest)
                .setCallerContext(ImageRequest2.fromFetcher(fetcher))
                .build();

        // addControllerListener exists only on AbstractDraweeController, so the logger is added
        // only for that type.
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(
                    new FetchResultLogger(fetcher.getDraweeView(), fetcher.getImgUri(),
                            fetcher.getFormatUri()));
        }
        fetcher.getDraweeView().setController(controller);
    }

    /**
     * 从原始请求中获取 低分辨率请求
     *
     * @return 低分辨率请求
     */
    protected ImageRequest createLowResRequest(Context context, Uri formatUri) {
        WdImageUrl url = WdImageUrl.from(formatUri);

        if (formatUri == null) {
            return null;
        }
        // Null and GIF sources get no low-res request, so the view loads only the original.
        if (url.getSourceFormat() == WdImageUrl.Format.GIF) {
            // gif 不模糊处理
            return null;
        }
        // CDN URLs ask the server for a 40 by 40 result with SD mode 1; other URIs are fetched as
        // given and shrunk only when decoded.
        if (url.isWdCdnUrl()) {
            url.setTargetWidth(LOW_RES_SIZE);
            url.setTargetHeight(LOW_RES_SIZE);
            url.setTargetSdMode(1);
            formatUri = url.getFinalUri();
        }
        ImageDecodeOptionsBuilder decodeOptionsBuilder = ImageDecodeOptions.newBuilder();
        decodeOptionsBuilder.setBitmapConfig(Bitmap.Config.ARGB_8888);
        // ResizeOptions asks the decoder to downsample toward 40 by 40 for any source, so the blur
        // runs on a small bitmap.
        return ImageRequestBuilder.newBuilderWithSource(formatUri)
                .setPostprocessor(new BlurPostprocessor(context, blurRatio))
                .setImageDecodeOptions(decodeOptionsBuilder.build())
                .setResizeOptions(new ResizeOptions(LOW_RES_SIZE, LOW_RES_SIZE))
                .build();
    }
}
