/*
 * Loads an image into the fetcher's Drawee view through a request that blurs the decoded bitmap,
 * and shows that blurred result as the image itself. fetchImage asks getBlurImageRequest for the
 * blurred request and uses the fetcher's own request when that returns null. It then builds a
 * controller that reuses the view's old controller, carries the fetcher's listener, autoplay flag
 * and caller context, and adds a result logger. One shared instance is created lazily.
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
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.FetchImageBehavior;
import com.qualator.wdimage.imagelib.fetch.FetchResultLogger;
import com.qualator.wdimage.imagelib.fetch.WdFetcher;
import com.qualator.wdimage.imagelib.widget.ImageRequest2;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * 获取任意来源真实 高分辨率 模糊背景图片
 */
public class FetchImgForAllBitmapBlurLoad implements FetchImageBehavior {

    private static FetchImgForAllBitmapBlurLoad instance;
    /**
     * Radius handed to each BlurPostprocessor this instance creates.
     */
    private float blurRatio = 8.0f;

    private FetchImgForAllBitmapBlurLoad() {
    }

    private FetchImgForAllBitmapBlurLoad(float blurRatio) {
        this.blurRatio = blurRatio;
    }

    public static FetchImgForAllBitmapBlurLoad getInstance() {
        if (null == instance) {
            synchronized (FetchImgForAllBitmapBlurLoad.class) {
                if (null == instance) {
                    instance = new FetchImgForAllBitmapBlurLoad();
                }
            }
        }

        return instance;
    }

    /**
     * The ratio applies only when this call creates the instance; once one exists, both
     * getInstance methods return it with its first ratio.
     */
    public static FetchImgForAllBitmapBlurLoad getInstance(float blurRatio) {
        if (null == instance) {
            synchronized (FetchImgForAllBitmapBlurLoad.class) {
                if (null == instance) {
                    instance = new FetchImgForAllBitmapBlurLoad(blurRatio);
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
        ImageRequest imageRequest = getBlurImageRequest(fetcher.getDraweeView().getContext(),
                fetcher.getFormatUri());
        // A null blurred request comes from a null URI or a GIF, which then loads unblurred.
        if (imageRequest == null) {
            imageRequest = originRequest;
        }
        // Passing the old controller lets Fresco reuse it for this view instead of always building
        // a new one.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(fetcher.getDraweeView().getController());

        DraweeController controller = builder
                .setControllerListener(fetcher.getControllerListener())
                .setAutoPlayAnimations(fetcher.isAutoPlayAnimations())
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
     * 从原始请求中获取 BlurImageRequest
     */
    protected ImageRequest getBlurImageRequest(Context context, Uri formatUri) {
        WdImageUrl url = WdImageUrl.from(formatUri);

        if (formatUri == null) {
            return null;
        }
        if (url.getSourceFormat() == WdImageUrl.Format.GIF) {
            // gif 不模糊处理
            return null;
        }
        // Only CDN URLs are rewritten, with SD mode 1 and a rebuilt URI; other URIs are requested
        // as given.
        if (url.isWdCdnUrl()) {
            url.setTargetSdMode(1);
            formatUri = url.getFinalUri();
        }
        ImageDecodeOptionsBuilder decodeOptionsBuilder = ImageDecodeOptions.newBuilder();
        // ARGB_8888 fixes the bitmap config that the blur postprocessor receives.
        decodeOptionsBuilder.setBitmapConfig(Bitmap.Config.ARGB_8888);
        return ImageRequestBuilder.newBuilderWithSource(formatUri)
                .setPostprocessor(new BlurPostprocessor(context, blurRatio))
                .setImageDecodeOptions(decodeOptionsBuilder.build())
                .build();
    }
}
