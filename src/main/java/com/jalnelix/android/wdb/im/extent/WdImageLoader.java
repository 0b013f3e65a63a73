/*
 * Implements the base image loader on top of a Fresco-based image library. renderImage configures
 * a WdImageView (placeholder, corners, scale type, size, postprocessing) and loads the URL,
 * reporting success or failure to an optional listener. loadFromUri fetches a bitmap for a
 * callback instead of a view. makeImageView supplies the WdImageView type that renderImage acts
 * on, and withScheme builds prefixed URIs, using the package name held by the one shared instance.
 * release empties the memory and disk caches.
 */
package com.jalnelix.android.wdb.im.extent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.fenvolin.lib.im.image.BaseImageLoader;
import com.fenvolin.lib.im.image.IRequestImageCallback;
import com.fenvolin.lib.im.image.ImageLoadListener;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.WdImageCacheManager;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class WdImageLoader extends BaseImageLoader {

    /**
     * Fallback size in dp, used when the options give no positive width or height.
     */
    private static final int DEFAULT_SIZE = 48;

    private final String packageName;

    private static WdImageLoader instance;

    /**
     * Only the first call creates the instance, so a different packageName passed in any later
     * call is ignored.
     */
    public static WdImageLoader getInstance(String packageName) {
        if (instance == null) {
            synchronized (WdImageLoader.class) {
                if (instance == null) {
                    instance = new WdImageLoader(packageName);
                }
            }
        }
        return instance;
    }

    private WdImageLoader(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected ImageView makeImageView(Context context) {
        return new WdImageView(context);
    }

    @Override
    protected void renderImage(final ImageView iv, final ImageOptions options, final ImageLoadListener listener) {
        // Views of any other class are left unrendered, so this method draws only into WdImageView
        // instances such as those from makeImageView.
        if (iv instanceof WdImageView) {
            WdImageView view = (WdImageView) iv;
            // A resource id of zero means no placeholder is set.
            if (options.getPlaceholderRes() != 0) {
                view.setPlaceHolderImg(view.getResources().getDrawable(options.getPlaceholderRes()));
            }
            // circle, a single corner radius, or per-corner radii
            if (options.isCacheOnDisk()) {
                view.setRoundAsCircle(0, 0);
            } else if (options.getBorderWidth() > 0) {
                view.setCornersRadius(options.getBorderWidth());
            } else if (options.getRotation() > 0 || options.getScale() > 0 || options.getAlpha() > 0 || options.getCornerRadius() > 0) {
                view.setCornersRadius(options.getRotation(), options.getScale(), options.getCornerRadius(), options.getAlpha());
            }
            // Only CENTER_INSIDE is carried over; every other ImageView scale type is rendered as
            // CENTER_CROP.
            switch (view.getScaleType()) {
                case CENTER_INSIDE:
                    view.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                    break;
                default:
                    view.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    break;
            }

            // The pipeline postprocessor delegates to the caller's postprocessor when one is set,
            // and otherwise leaves the bitmap unchanged.
            BasePostprocessor basePostprocessor = new BasePostprocessor() {
                @Override
                public String getName() {
                    return super.getName();
                }

                @Override
                public void process(Bitmap bitmap) {
                    if (options.getPostProcessor() != null) {
                        options.getPostProcessor().process(bitmap);
                    }
                }
            };

            // If either dimension is missing, both are replaced and the caller's options object
            // itself is changed. At density 2.0 each becomes 96 px.
            if (options.getWidth() <= 0 || options.getHeight() <= 0) {
                int width = dpToPx(iv.getContext(), DEFAULT_SIZE);
                int height = dpToPx(iv.getContext(), DEFAULT_SIZE);
                options.setWidth(width);
                options.setHeight(height);
            }
            // PNG format is requested for every URL. The listener, if there is one, hears only
            // about the final image being set or the load failing.
            view.load(WdFetcherBuilder.newBuilderWithString(options.getUrl())
                    .setAutoPlayAnimations(options.isAnimated())
                    .setWidth(options.getWidth())
                    .setHeight(options.getHeight())
                    .setPostprocessor(basePostprocessor)
                    .setImgFormat(WdImageUrl.Format.PNG.name())
                    .setControllerListener(
                            new BaseControllerListener() {
                                @Override
                                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                                }

                                public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                                    super.onFinalImageSet(id, imageInfo, animatable);
                                    if (listener != null) {
                                        listener.onLoadingComplete();
                                    }
                                }


                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    super.onFailure(id, throwable);
                                    if (listener != null) {
                                        listener.onLoadingFailed();
                                    }
                                }
                            })
            );
        }
    }

    @Override
    protected void loadFromUri(final Context context, String uri, final boolean circle, final IRequestImageCallback callback) {
        WdFetcherBuilder.newBuilderWithString(uri).setCallBack(new WdImageFetchListener() {
            @Override
            public void onFetchSuccess(String url, Bitmap bitmap) {
                // A mutable copy is made before the optional circular crop, so the callback gets
                // the copy or its circled form, never the fetched bitmap itself.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                Bitmap target = circle ? BitmapUtils.toCircle(copy) : copy;
                callback.onSuccess(target);
            }

            @Override
            public void onFetchFailed(String url) {
                callback.onFail();
            }

            @Override
            public void onCanceled(String url) {
                // Cancellation is reported as a failure, so the callback cannot tell it apart from
                // a failed fetch.
                callback.onFail();
            }
        }).setFetchBehavior(new FetchImgForCallback()).setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build()).build().performFetch();

    }


    @Override
    public ImageView makeFallbackView(Context context){
        return new RegionDecodeZoomableDrawee(context);
    }

    @Override
    public void release() {
        // Clears the memory and the disk caches through the cache manager's shared instance.
        WdImageCacheManager.getInstance().clearMemoryCaches();
        WdImageCacheManager.getInstance().clearDiskCaches();
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.75 is 17.5 + 0.5 = 18.0, which gives 18.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public String withScheme(String uri, int scheme) {
        switch (scheme) {
            case 1:
                return "http://" + uri;
            case 2:
                return "https://" + uri;
            case 3:
                return "file://" + uri;
            case 4:
                return "content://" + uri;
            case 5:
                return "asset://" + uri;
            case 6:
                // drawable resources are addressed through the app's package name
                return "res://" + packageName + "/" + uri;
            default:
                return uri;
        }
    }
}
