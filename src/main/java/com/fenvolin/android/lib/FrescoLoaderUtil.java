/*
 * Plugs Fresco into the IM image layer: init registers one shared FrescoLoaderUtil and a
 * UriBuilder with ImageLoaderManager, createImageView makes square SimpleDraweeViews with a
 * placeholder, and displayImage applies placeholder, rounding and scaling from ImageOptions before
 * loadImage builds a resized request and controller. Load results reach the ImageLoadListener
 * through a controller listener, and the decoded bitmap reaches options.bitmapCallback through a
 * postprocessor. The Scheme enum reads the resource package from the first getInstance call when
 * it first loads, so init must run before any URI is converted.
 */
package com.fenvolin.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.fenvolin.lib.im.image.ImageLoadListener;
import com.fenvolin.lib.im.image.ImageLoader;
import com.fenvolin.lib.im.image.ImageLoaderManager;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.image.UriConverter;

public class FrescoLoaderUtil extends ImageLoader {

    private static FrescoLoaderUtil sInstance = null;
    /**
     * Read only by the Scheme constructor for the res prefix. Enum constants are built once, so
     * this must be set before Scheme is first used.
     */
    private static String sResourcePackage = "";
    private static String TAG = "FrescoLoaderUtil";

    /**
     * Creates the instance on the first call only. The package name passed on later calls is
     * ignored, so the first caller fixes the res prefix.
     */
    public static FrescoLoaderUtil getInstance(String resourcePackageName) {
        if (sInstance == null) {
            sInstance = new FrescoLoaderUtil();
            sResourcePackage = resourcePackageName;
        }
        return sInstance;
    }

    @Override
    public ImageView createImageView(Context context) {
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        // An aspect ratio of 1 makes the height follow the width, so the view is square.
        imageView.setAspectRatio(1.0f);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        // The colour placeholder shows center-cropped until the image arrives, and displayImage
        // may replace it for each request.
        builder.setPlaceholderImage(context.getResources().getDrawable(R.color.fresco_im_bg_default_holder), ScalingUtils.ScaleType.CENTER_CROP);
        imageView.setHierarchy(builder.build());
        return imageView;
    }

    @Override
    public void displayImage(ImageView imageView, final ImageOptions options, final ImageLoadListener listener) {
        // Views that are not SimpleDraweeView are left untouched and get no listener callback.
        if (imageView instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = ((SimpleDraweeView) imageView);
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            // Zero means no override, so the placeholder set by createImageView stays.
            if (options.placeholderResId != 0) {
                hierarchy.setPlaceholderImage(options.placeholderResId);
            }
            if (options.rounded) {
                // Existing rounding params are reused, so other rounding settings on the hierarchy
                // are kept and only the corner radius changes.
                RoundingParams roundingParams = hierarchy.getRoundingParams();
                if (roundingParams == null) {
                    roundingParams = new RoundingParams();
                }
                // Half the width as the corner radius turns a square view into a circle, e.g.
                // width 101 gives radius 50. If a side is missing, the default size used below
                // is taken as the width.
                roundingParams.setCornersRadius((options.width <= 0 || options.height <= 0
                        ? DimensionUtil.dpToPx(imageView.getContext(), DimensionUtil.DEFAULT_IMAGE_SIZE)
                        : options.width) / 2);
                hierarchy.setRoundingParams(roundingParams);
            }
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

            //通过processor把下载得到的bitmap回调给上层ui
            BasePostprocessor processor = new BasePostprocessor(){
                @Override
                public String getName() {
                    return super.getName();
                }

                @Override
                public void process(Bitmap bitmap) {
                    // The bitmap is handed over only when a callback is set, and the processor
                    // does not alter it.
                    if (options.bitmapCallback != null) {
                        options.bitmapCallback.onBitmapLoaded(bitmap);
                    }
                }
            };

            try {
                // Both sides are replaced when either one is missing, and the change is written
                // into the caller's options; e.g. 200×0 becomes a square of the default size in
                // pixels.
                if (options.width <= 0 || options.height <= 0) {
                    options.width = options.height = DimensionUtil.dpToPx(imageView.getContext(), DimensionUtil.DEFAULT_IMAGE_SIZE);
                }
                loadImage(draweeView, options.url, options.width, options.height, processor, listener);
            } catch (Exception ex) {
                // Any exception while building the request is logged and reported as a failed load
                // instead of propagating.
                Log.e(TAG, String.valueOf(ex.getMessage()), ex);
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        }
    }

    /**
     * ResizeOptions lets Fresco decode at about width×height instead of full size, and the
     * postprocessor then runs on the decoded bitmap.
     */
    private static void loadImage(SimpleDraweeView imageView, String url, int width, int height,
                                  Postprocessor processor, final ImageLoadListener callback) {
        //这里使用fresco的接口加载图片
        ResizeOptions resizeOptions = new ResizeOptions(width, height);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(resizeOptions)
                .setPostprocessor(processor)
                .build();
        // Maps controller events onto ImageLoadListener: a final image is reported as success and
        // a failure as failed. Intermediate progressive images are ignored.
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                if (null != callback) {
                    callback.onLoadSuccess();
                }
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        };

        // Passing the view's current controller lets Fresco reuse it, and tap-to-retry lets the
        // user reload after a failure. Setting the controller on the view starts the request.
        DraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .setTapToRetryEnabled(true))
                .setControllerListener(listener)
                .build();
        imageView.setController(controller);
    }

    public static enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("asset"), DRAWABLE("res"), UNKNOWN("");
        private String scheme;
        private String uriPrefix;

        private Scheme(String scheme) {
            this.scheme = scheme;
            if(scheme.equals("res")){
                uriPrefix = scheme + "://" + sResourcePackage + "/";
            }else{
                uriPrefix = scheme + "://";
            }
        }

        public String wrap(String uri) {
            return uriPrefix + uri;
        }
    }

    /**
     * 生成URI
     * 用于统一图片路径格式<br/>
     */
    public static class UriBuilder implements UriConverter {
        @Override
        public String convert(String url, int urlType) {
            // Type codes are 1 http, 2 https, 3 file, 4 content, 5 asset and 6 res. Any other code
            // returns the url unchanged.
            if (urlType == 1) {
                url = Scheme.HTTP.wrap(url);
            } else if (urlType == 2) {
                url = Scheme.HTTPS.wrap(url);
            } else if (urlType == 5) {
                url = Scheme.ASSETS.wrap(url);
            } else if (urlType == 4) {
                url = Scheme.CONTENT.wrap(url);
            } else if (urlType == 3) {
                url = Scheme.FILE.wrap(url);
            } else if (urlType == 6) {
                url = Scheme.DRAWABLE.wrap(url);
            }
            return url;
        }
    }

    /**
     * Registers the singleton, which also fixes the res package on first use, together with a
     * UriBuilder as the converter.
     */
    public static void init(String resourceId, Context context) {
        // 设置图片加载器
        ImageLoaderManager.init(FrescoLoaderUtil.getInstance(resourceId), new UriBuilder());
    }


}
