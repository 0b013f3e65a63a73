/*
 * A Fresco SimpleDraweeView subclass that turns a URI, string, drawable resource or
 * WdFetcherBuilder into a WdFetcher and runs it against itself. load(WdFetcherBuilder) fills the
 * builder from the view's state: the blur value, its own size for download and decode resizing,
 * auto-play, the fetch behavior, a region decoder and an aspect-ratio listener. If the view is not
 * yet attached with a non-zero size and those options need the size, the builder is parked until
 * layout or attach replays it. load(WdFetcher) skips a fetcher equal to the current one, otherwise
 * records it and calls performFetch. Setting the image any other way clears the recorded fetcher
 * and any deferred build, so stale pending work cannot replace that image.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.R;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.fetch.FetchImageBehavior;
import com.qualator.wdimage.imagelib.fetch.FetchImgForView;
import com.qualator.wdimage.imagelib.fetch.WdFetcher;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.util.DeviceCapabilities;
import com.qualator.wdimage.imagelib.util.WdImageUtils;
import com.qualator.wdimage.imagelib.util.ApplicationContextUtils;
import com.qualator.wdimage.imagelib.util.UriUtils;
import com.qualator.wdimage.imagelib.util.graph;
import com.qualator.wdimage.imagelib.view.blur.FetchImgForAllBitmapBlurLoad;
import com.qualator.wdimage.imagelib.view.blur.LowResBlurLoad;
import com.qualator.wdimage.imagelib.widget.ForwardingControllerListener;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;
import com.qualator.wdimage.imagelib.widget.ImageCallerContext;
import com.qualator.wdimage.imagelib.widget.region.RegionImageDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class WdImageView extends SimpleDraweeView {
    /**
     * The last fetcher passed to load(WdFetcher), kept for the duplicate check there; cleared by
     * clearPreLoad, cleanPreShow and clearPreLoadFetcher.
     */
    private WdFetcher preLoadFetcher;
    /**
     * Boxed so that null means "never set": isAutoPlayAnim then reports true, and load only copies
     * the flag into the builder once it has been set.
     */
    private Boolean autoPlayAnim;
    /**
     * When true, load copies the view's width and height into any builder dimension that is still
     * 0.
     */
    private boolean resizeDownload = true;
    /**
     * When true, load adds ResizeOptions of the view's size to builders that carry none.
     */
    private boolean resizeDecode = true;
    private float resizeDecodeScale = 1f;
    /**
     * When true, load(WdFetcher) returns early for a fetcher equal to the one already recorded.
     */
    private boolean deEmphasisUri = true;
    /**
     * Fallback focus, (0, 0) as created, returned by getActualFocus when reflection fails.
     */
    private PointF defaultFocusPointF = new PointF();
    /**
     * Cached reflective handle, looked up on the first getActualFocus call.
     */
    private Method getScaleTypeDrawableAtIndex;
    /**
     * When a builder has no fetch behavior, this flag wins over blurLoadAllBitmap in load's
     * choice.
     */
    private boolean blurLoad = DeviceCapabilities.isBlurLoadEnabled();
    private boolean blurLoadAllBitmap = DeviceCapabilities.isBlurLoadEnabled();
    /**
     * A non-empty value overrides any "blur" query parameter taken from the image URI.
     */
    private String cloudBlur;
    // REGION_DECODE_DISABLE / REGION_DECODE_ENABLE / REGION_DECODE_AUTO
    private int useRegionDecode = 0;
    /**********
     * 延迟加载
     ************/
    private boolean enableLazyBuildRun = false;
    /**
     * Builder parked by load while the view has no size or is detached; replayed by
     * updateLazyBuilder.
     */
    private WdFetcherBuilder lazyFetchBuilder;
    /**
     * Created on demand by ensureLazyBuildRun; each new load(WdFetcher) and clearPreLoad cancels
     * it.
     */
    private graph.BuildRun buildRun;
    /**********
     * 自动宽高比
     ************/
    private boolean enableAutoRatio = false;
    /**
     * Width-to-height ratio applied before the image arrives; -1 or any value not above 0 means
     * none.
     */
    private float autoDefaultRatio = -1;

    /**
     * Layer indices of the drawee hierarchy; ACTUAL_IMAGE_INDEX is the one passed to the reflected
     * lookup in getActualFocus.
     */
    public static final int BACKGROUND_IMAGE_INDEX = 0;
    public static final int PLACEHOLDER_IMAGE_INDEX = 1;
    public static final int ACTUAL_IMAGE_INDEX = 2;
    public static final int PROGRESS_BAR_IMAGE_INDEX = 3;
    public static final int RETRY_IMAGE_INDEX = 4;
    public static final int FAILURE_IMAGE_INDEX = 5;
    public static final int OVERLAY_IMAGES_INDEX = 6;

    /**
     * Values for useRegionDecode: DISABLE adds no region decoder, and AUTO differs from ENABLE
     * only in the last flag given to RegionImageDecoder.
     */
    public static final int REGION_DECODE_DISABLE = 0;
    public static final int REGION_DECODE_ENABLE = 1;
    public static final int REGION_DECODE_AUTO = 2;

    /**
     * A fetch behavior that does nothing, used by cleanPreShow as the caller context of its
     * placeholder controller.
     */
    public final static FetchImageBehavior EMPTY_FETCH = new FetchImageBehavior() {
        @Override
        public void fetchImage(WdFetcher fetcher) {
        }
    };

    /**
     * Each constructor passes the context through ApplicationContextUtils.ensureInitialized before
     * the superclass gets it, then runs init with the caller's own context and attributes.
     */
    public WdImageView(Context context) {
        super(ApplicationContextUtils.ensureInitialized(context));
        init(context, null, 0);
    }

    public WdImageView(Context context, AttributeSet attrs) {
        super(ApplicationContextUtils.ensureInitialized(context), attrs);
        init(context, attrs, 0);
    }

    public WdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(ApplicationContextUtils.ensureInitialized(context), attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public WdImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(ApplicationContextUtils.ensureInitialized(context), hierarchy);
        init(context, null, 0);
    }

    public boolean isResizeDownload() {
        return resizeDownload;
    }

    public void setResizeDownload(boolean resizeRequest) {
        this.resizeDownload = resizeRequest;
    }

    public boolean isResizeDecode() {
        return resizeDecode;
    }

    public void setResizeDecode(boolean useResizeDecode) {
        this.resizeDecode = useResizeDecode;
    }

    public float getResizeDecodeScale() {
        return resizeDecodeScale;
    }

    public void setResizeDecodeScale(float resizeDecodeScale) {
        this.resizeDecodeScale = resizeDecodeScale;
    }

    public boolean isAutoPlayAnim() {
        return autoPlayAnim == null ? true : autoPlayAnim;
    }

    public void setAutoPlayAnim(boolean autoPlayAnim) {
        this.autoPlayAnim = autoPlayAnim;
    }

    public boolean isDeEmphasisUri() {
        return deEmphasisUri;
    }

    public void setCloudBlur(String cloudBlur) {
        this.cloudBlur = cloudBlur;
    }

    public String getCloudBlur() {
        return cloudBlur == null ? "" : cloudBlur;
    }

    public void setDeEmphasisUri(boolean deEmphasisUri) {
        this.deEmphasisUri = deEmphasisUri;
    }

    public void clearPreLoadFetcher() {
        preLoadFetcher = null;
    }

    public WdFetcher getPreLoadFetcher() {
        return preLoadFetcher;
    }

    @Deprecated
    public WdFetcherBuilder getPreLoadBuilder() {
        return null;
    }

    public boolean isBlurLoad() {
        return blurLoad;
    }

    public void setBlurLoad(boolean blurLoad) {
        this.blurLoad = blurLoad;
    }

    public boolean isBlurLoadAllBitmap() {
        return blurLoadAllBitmap;
    }

    public void setBlurLoadAllBitmap(boolean blurLoadAllBitmap) {
        this.blurLoadAllBitmap = blurLoadAllBitmap;
    }

    public int getUseRegionDecode() {
        return useRegionDecode;
    }

    public void setUseRegionDecode(int useRegionDecode) {
        this.useRegionDecode = useRegionDecode;
    }

    public boolean isEnableLazyBuildRun() {
        return enableLazyBuildRun;
    }

    public void setEnableLazyBuildRun(boolean enable) {
        enableLazyBuildRun = enable;
    }

    public boolean isEnableAutoRatio() {
        return enableAutoRatio;
    }

    public void setEnableAutoRatio(boolean enableAutoRatio) {
        // The default ratio is reset only when the flag actually changes, so a ratio set by
        // enableAutoRatio(float) survives a call with the same value.
        if (this.enableAutoRatio != enableAutoRatio) {
            autoDefaultRatio = -1;
            this.enableAutoRatio = enableAutoRatio;
        }
    }

    /**
     * The ratio is width over height, so 1.5 makes the view 1.5 times as wide as tall when the URL
     * has no size. In load, a positive ratio also turns enableLazyBuildRun on.
     */
    public void enableAutoRatio(float ratio) {
        this.enableAutoRatio = true;
        this.autoDefaultRatio = ratio;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType type) {
        getHierarchy().setActualImageScaleType(type);
    }

    public void setPlaceHolderImg(Drawable placeHolderImg) {
        getHierarchy().setPlaceholderImage(placeHolderImg);
    }

    public void setFailureImg(Drawable imgId) {
        getHierarchy().setFailureImage(imgId);
    }

    public void setProgressImg(Drawable imgId) {
        getHierarchy().setProgressBarImage(imgId);
    }

    /**
     * Reuses the current controller. The new one carries no ImageCallerContext, so setController
     * below also clears preLoadFetcher and any deferred build.
     */
    public void setTapToRetry(boolean enabled) {
        setController(Fresco.newDraweeControllerBuilder()
                .setTapToRetryEnabled(enabled)
                .setOldController(getController())
                .build());
    }

    /**
     * Existing RoundingParams are reused so that circle and border settings survive, and the
     * params are set back so the hierarchy applies the change.
     */
    public void setCornersRadius(int radius) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        RoundingParams roundingParams = null;
        roundingParams = hierarchy.getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setCornersRadius(radius);
        hierarchy.setRoundingParams(roundingParams);
    }

    public void setCornersRadius(float topLeftR, float topRightR, float bottomRightR, float bottomLeftR) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        RoundingParams roundingParams = null;
        roundingParams = hierarchy.getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setCornersRadii(topLeftR, topRightR, bottomRightR, bottomLeftR);
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * The first argument goes straight to setBorder as the border color, alongside the stroke
     * width in pixels.
     */
    public void setRoundAsCircle(int colorRes, int strokeWidthPx) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        RoundingParams roundingParams = null;
        roundingParams = hierarchy.getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setBorder(colorRes, strokeWidthPx);
        roundingParams.setRoundAsCircle(true);
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * Coordinates are fractions of the view, so (0.5, 0.5) is the centre, the default that init
     * applies.
     */
    public void setActualFocus(float x, float y) {
        getHierarchy().setActualImageFocusPoint(new PointF(x, y));
    }

    /**
     * Reads the focus from the hierarchy's scale-type drawable at ACTUAL_IMAGE_INDEX. If the
     * method lookup fails, the field stays null and the lookup is retried on the next call; any
     * failure returns defaultFocusPointF.
     */
    public PointF getActualFocus() {
        if (getScaleTypeDrawableAtIndex == null) {
            try {
                // read the focus point from the hierarchy's private scale-type drawable via reflection
                Class<?> hierarchyClass = ((GenericDraweeHierarchy) getHierarchy()).getClass();
                getScaleTypeDrawableAtIndex = hierarchyClass.getDeclaredMethod("getScaleTypeDrawableAtIndex", int.class);
                getScaleTypeDrawableAtIndex.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (getScaleTypeDrawableAtIndex != null) {
            try {
                ScaleTypeDrawable scaleTypeDrawable = (ScaleTypeDrawable) getScaleTypeDrawableAtIndex.invoke(getHierarchy(), ACTUAL_IMAGE_INDEX);
                return scaleTypeDrawable.getFocusPoint();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return defaultFocusPointF;
    }

    public WdImageView clear() {
        // Goes through the String overload, so a null source builder follows the full
        // load(WdFetcherBuilder) path.
        return load((String)null);
    }

    public WdImageView load(Uri uri) {
        return load(WdFetcherBuilder.newBuilderWithSource(uri));
    }

    public WdImageView load(String uri) {
        // A null string becomes a null Uri instead of reaching Uri.parse.
        return load(WdFetcherBuilder.newBuilderWithSource(null == uri ? null : Uri.parse(uri)));
    }

    public WdImageView load(@DrawableRes int resId) {
        return load(WdFetcherBuilder.newBuilderWithResourceId(resId));
    }

    public WdImageView load(WdFetcherBuilder builder) {
        // Drops any builder parked by an earlier load, so the newest call wins.
        lazyFetchBuilder = null;
        if (null == builder) {
            builder = WdFetcherBuilder.newBuilderWithSource(null);
        }
        // Counts as laid out only with both dimensions non-zero and the view attached.
        boolean isLayout = getWidth() != 0 && getHeight() != 0 && ViewCompat.isAttachedToWindow(this);
        //*************自动宽高比**************
        if (enableAutoRatio && autoDefaultRatio > 0) {
            enableLazyBuildRun = true;
            int width = 0;
            int height = 0;
            WdImageUrl imageUrl = WdImageUrl.from(builder.getImgUri());
            width = imageUrl.getWidthInPath();
            height = imageUrl.getHeightInPath();
            if (width > 0 && height > 0) {
                setAspectRatio(width * 1.0f / height);
            } else {
                setAspectRatio(autoDefaultRatio);
            }
        }
        //*************延迟加载**************
        if (!isLayout && needLazyLoad()) {
            lazyFetchBuilder = builder;
        } else {
            if (null != builder.getImgUri()) {
                // A "blur" query parameter in the URI is copied onto the builder; the cloudBlur
                // check after it can overwrite it.
                Map<String, String> uriParams = UriUtils.parseParams(builder.getImgUri().toString());
                if (!uriParams.isEmpty() && uriParams.containsKey("blur")) {
                    if (null != uriParams.get("blur")) builder.setBlur(uriParams.get("blur"));
                }
            }
            if (!getCloudBlur().isEmpty()) {
                builder.setBlur(getCloudBlur());
            }
            // Only zero dimensions are filled, so sizes set on the builder win over the view's
            // size.
            if (isResizeDownload()) {
                builder.setWidth(builder.getWidth() == 0 ? getWidth() : builder.getWidth());
                builder.setHeight(builder.getHeight() == 0 ? getHeight() : builder.getHeight());
            }
            // Decode resizing applies only when the builder has no ResizeOptions and the view has
            // a positive size.
            if (builder.getResizeOptions() == null && isResizeDecode() && getWidth() > 0 && getHeight() > 0) {
                builder.setResizeOptions(new ResizeOptions(getWidth(), getHeight()));
            }
            if (autoPlayAnim != null) {
                builder.setAutoPlayAnimations(isAutoPlayAnim());
            }
            if ( builder.getmDraweeView() != this) {
                builder.setDraweeView(this);
            }
            // The caller's behavior is kept. Otherwise blurLoad selects LowResBlurLoad, then
            // blurLoadAllBitmap selects FetchImgForAllBitmapBlurLoad, else FetchImgForView.
            if (builder.getFetchBehavior() == null) {
                builder.setFetchBehavior(isBlurLoad() ? LowResBlurLoad.getInstance() :
                        (isBlurLoadAllBitmap() ? FetchImgForAllBitmapBlurLoad.getInstance() : FetchImgForView.getInstance()));
            }
            // A region decoder is installed only when the builder has no decode options or the
            // shared defaults instance. It gets the scale type, the view's rectangle from (0, 0)
            // to its size, the current focus, and whether mode is AUTO.
            if ((builder.getImageDecodeOptions() == null || builder.getImageDecodeOptions() == ImageDecodeOptions.defaults())
                    && useRegionDecode != REGION_DECODE_DISABLE) {
                PointF focus = getActualFocus();
                builder.setImageDecodeOptions(new ImageDecodeOptionsBuilder().setCustomImageDecoder(new RegionImageDecoder(getHierarchy().getActualImageScaleType(),
                        new Rect(0, 0, getWidth(), getHeight()),
                        focus.x, focus.y,
                        useRegionDecode == REGION_DECODE_AUTO)).build());
            }
            //自动宽高比的实现
            if (enableAutoRatio) {
                // An existing AspectRatioListener is unwrapped first, so reloading the same
                // builder does not stack wrappers.
                ControllerListener listener = (builder.getControllerListener() instanceof AspectRatioListener) ?
                        ((AspectRatioListener) builder.getControllerListener()).getDelegate() : builder.getControllerListener();
                builder.setControllerListener(new AspectRatioListener(listener));
            }
            if (enableLazyBuildRun) {
                // cleanPreShow runs before the post: a cancel it may trigger through setController
                // hits the old run, not the one posted next.
                cleanPreShow();
                final WdFetcherBuilder finalBuilder = builder;
                ensureLazyBuildRun().post(new Runnable() {
                    @Override
                    public void run() {
                        // The build happens later inside the posted runnable, and its fetcher goes
                        // through the same duplicate check as a direct call.
                        WdFetcher wdFetcher = finalBuilder.build();
                        load(wdFetcher);
                    }
                });
            } else {
                load(builder.build());
            }
        }
        return this;
    }

    public WdImageView load(WdFetcher preLoadFetcher) {
        //前面是延迟加载buildRun时，需要取消掉
        if (null != buildRun) buildRun.cancel();
        //remove Repeat
        if (isDeEmphasisUri() && Objects.equal(this.preLoadFetcher, preLoadFetcher)) {
            return this;
        }
        clearPreLoad();
        this.preLoadFetcher = preLoadFetcher;
        // A non-null fetcher is started; null falls back to clear(), which loads a null-source
        // builder.
        if (null != preLoadFetcher) {
            preLoadFetcher.performFetch();
        } else {
            clear();
        }
        return this;
    }

    /*************延迟加载的实现*****************/
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Only a non-empty layout replays a parked builder; a zero-size layout leaves it parked.
        if ((r - l) > 0 && ((b - t) > 0)) {
            updateLazyBuilder();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching may complete the laid-out condition that load checks.
        updateLazyBuilder();
    }

    private boolean needLazyLoad() {
        // True when any option needs the view's size, which is when load must wait for layout.
        return isResizeDownload() || isResizeDecode() || useRegionDecode != REGION_DECODE_DISABLE;
    }

    /**
     * The field is nulled before load, since load may park the builder again and must not see it
     * as still pending.
     */
    private void updateLazyBuilder() {
        if (null != lazyFetchBuilder) {
            WdFetcherBuilder lazyBuilder = lazyFetchBuilder;
            lazyFetchBuilder = null;
            load(lazyBuilder);
        }
    }

    /***************设置FESCO************************/
    @Override
    public void setController(@Nullable DraweeController draweeController) {
        if (draweeController instanceof AbstractDraweeController) {
            if (!(((AbstractDraweeController) draweeController).getCallerContext() instanceof ImageCallerContext)) {
                clearPreLoad();
            }
        } else {
            clearPreLoad();
        }
        super.setController(draweeController);
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        clearPreLoad();
        super.setImageURI(uri, callerContext);
    }

    @Deprecated
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        clearPreLoad();
        super.setImageDrawable(drawable);
    }

    @Deprecated
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        clearPreLoad();
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageResource(int resId) {
        clearPreLoad();
        super.setImageResource(resId);
    }

    /**
     * Forgets the recorded fetcher and parked builder and cancels any posted build, without
     * changing what is shown.
     */
    private void clearPreLoad() {
        preLoadFetcher = null;
        lazyFetchBuilder = null;
        if (null != buildRun) {
            buildRun.cancel();
        }
    }

    /**
     * One build run per view, created on first use and reused by later lazy loads.
     */
    private graph.BuildRun ensureLazyBuildRun() {
        if (null == buildRun) {
            buildRun = new graph.BuildRun(this);
        }
        return buildRun;
    }

    /***********************自动宽高比**********************/
    private class AspectRatioListener extends ForwardingControllerListener {

        AspectRatioListener(ControllerListener<? super ImageInfo> listener) {
            super(listener);
        }


        public void updateAspectRatio(String id, ImageInfo imageInfo, Animatable animatable) {
            setAspectRatio((float) imageInfo.getWidth() * 1.0f / imageInfo.getHeight());
            super.onFinalImageSet(id, imageInfo, animatable);
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            // The untyped callback is cast to ImageInfo before the ratio is read from it.
            updateAspectRatio(id, (ImageInfo) imageInfo, animatable);
        }
    }

    /**
     * Clears the recorded fetcher so the deferred load is not skipped as a duplicate. It also
     * installs a controller with no image request, reusing the old controller, until the posted
     * build runs.
     */
    private void cleanPreShow() {
        preLoadFetcher = null;
        setController(Fresco.newDraweeControllerBuilder().setOldController(getController()).
                setCallerContext(EMPTY_FETCH).build());
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        //close Fresco's fadeIn
        getHierarchy().setFadeDuration(0);
        // Focus defaults to the centre, (0.5, 0.5), when the attributes are absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WdImageView, defStyle, 0);
        float left = typedArray.getFloat(R.styleable.WdImageView_wd_iv_focus_x, 0.5f);
        float top = typedArray.getFloat(R.styleable.WdImageView_wd_iv_focus_y, 0.5f);
        getHierarchy().setActualImageFocusPoint(new PointF(left, top));

        // The combined resize attribute sets both flags first; the separate decode and download
        // attributes then override it, using it as their default.
        boolean resizeLoad = typedArray.getBoolean(R.styleable.WdImageView_wd_iv_resize_load, true);
        setResizeDecode(resizeLoad);
        setResizeDownload(resizeLoad);
        setResizeDecode(typedArray.getBoolean(R.styleable.WdImageView_wd_iv_resize_decode, isResizeDecode()));
        setResizeDownload(typedArray.getBoolean(R.styleable.WdImageView_wd_iv_resize_download, isResizeDownload()));
        // Same layering for the scale: the load scale is read first and becomes the default for
        // the decode scale.
        setResizeDecodeScale(typedArray.getFloat(R.styleable.WdImageView_wd_iv_resize_load_scale, 1.0f));
        setResizeDecodeScale(typedArray.getFloat(R.styleable.WdImageView_wd_iv_resize_decode_scale, getResizeDecodeScale()));
        // Read as an int matching the REGION_DECODE constants, with the field's value as the
        // default.
        useRegionDecode = typedArray.getInt(R.styleable.WdImageView_wd_iv_use_region_decode, useRegionDecode);
        enableLazyBuildRun = typedArray.getBoolean(R.styleable.WdImageView_wd_iv_lazy_build, enableLazyBuildRun);
        enableAutoRatio = typedArray.getBoolean(R.styleable.WdImageView_wd_iv_enable_auto_ratio, enableAutoRatio);
        autoDefaultRatio = typedArray.getFloat(R.styleable.WdImageView_wd_iv_auto_default_ratio, autoDefaultRatio);
        // A positive default ratio in XML turns auto ratio on even if the enable attribute is
        // false.
        if (autoDefaultRatio > 0.0f) {
            enableAutoRatio = true;
        }
        typedArray.recycle();
    }

    /*****************
     * 废弃方法以前兼容以前的，废弃的方法均使用load实现
     *****************/
    @Deprecated
    public void clearPreLoadBuilder() {
        clearPreLoadFetcher();
    }

    @Deprecated
    public void showImgWithBuilder(WdFetcherBuilder builder) {
        load(builder);
    }

    @Deprecated
    public void showImgWithUri(Uri url, String imgFormat, int width, int height, Postprocessor processor, ControllerListener listener) {
        showImgWithUri(url, imgFormat, width, height, false, processor, listener, null, null);
    }

    @Deprecated
    public void showImgWithUri(Uri url, String imgFormat, int width, int height, boolean cp, Postprocessor processor, ControllerListener listener) {
        showImgWithUri(url, imgFormat, width, height, cp, processor, listener, null, null);
    }

    @Deprecated
    public void showImgWithUri(String url, String imgFormat, int width, int height, boolean cp, Postprocessor processor, ControllerListener listener, ImageRequest lowResImageRequest, ImageDecodeOptions imageDecodeOptions) {
        // Unlike the private String overload, an empty string also becomes a null Uri here.
        showImgWithUri(TextUtils.isEmpty(url) ? null : Uri.parse(url), imgFormat, width, height, cp, processor, listener, lowResImageRequest, imageDecodeOptions);
    }

    @Deprecated
    public void showImgWithUri(Uri url, String imgFormat, int width, int height, boolean cp, Postprocessor processor, ControllerListener listener, ImageRequest lowResImageRequest, ImageDecodeOptions imageDecodeOptions) {
        innerShowImgWithUri(url, imgFormat, width, height, cp, processor, listener, lowResImageRequest, imageDecodeOptions);
    }

    @Deprecated
    public void showImgWithUri(String url) {
        innerShowImgWithUri(url, WdImage.getInstance().getImgFormat(), 0, 0, false, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(String url, ControllerListener listener) {
        innerShowImgWithUri(url, WdImage.getInstance().getImgFormat(), 0, 0, false, null, listener, null, null);
    }

    @Deprecated
    public void showImgWithUri(Uri url, ControllerListener listener) {
        innerShowImgWithUri(url, WdImage.getInstance().getImgFormat(), 0, 0, false, null, listener, null, null);
    }

    @Deprecated
    public void showImgWithUri(String url, String imgFormat) {
        innerShowImgWithUri(url, imgFormat, 0, 0, false, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(Uri url, String imgFormat) {
        innerShowImgWithUri(url, imgFormat, 0, 0, false, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(String url, int width, int height) {
        innerShowImgWithUri(url, WdImage.getInstance().getImgFormat(), width, height, false, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(Uri url, int width, int height) {
        innerShowImgWithUri(url, WdImage.getInstance().getImgFormat(), width, height, false, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(String url, int width, int height, boolean cp) {
        innerShowImgWithUri(url, WdImage.getInstance().getImgFormat(), width, height, cp, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(Uri url, int width, int height, boolean cp) {
        innerShowImgWithUri(url, WdImage.getInstance().getImgFormat(), width, height, cp, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(String url, String imgFormat, int width, int height) {
        innerShowImgWithUri(url, imgFormat, width, height, false, null, null, null, null);
    }

    @Deprecated
    public void showImgWithUri(Uri url, String imgFormat, int width, int height) {
        innerShowImgWithUri(url, imgFormat, width, height, false, null, null, null, null);
    }

    @Deprecated
    private void innerShowImgWithUri(String url, String imgFormat, int width, int height, boolean cp, Postprocessor processor, ControllerListener listener, ImageRequest lowResImageRequest, ImageDecodeOptions imageDecodeOptions) {
        innerShowImgWithUri(null == url ? null : Uri.parse(url), imgFormat, width, height, cp, processor, listener, lowResImageRequest, imageDecodeOptions);
    }

    @Deprecated
    private void innerShowImgWithUri(Uri url, String imgFormat, int width, int height, boolean cp, Postprocessor processor, ControllerListener listener, ImageRequest lowResImageRequest, ImageDecodeOptions imageDecodeOptions) {
        // Width and height of 0 let load fill them from the view, and null ResizeOptions let it
        // add view-sized decode resizing. The fetch behavior is chosen only between LowResBlurLoad
        // and FetchImgForView.
        showImgWithBuilder(WdFetcherBuilder.newBuilderWithSource(url)
                .setImgFormat(imgFormat)
                .setWidth(width)
                .setHeight(height)
                .setResizeOptions(null)
                .setCp(cp ? 1 : 0)
                .setDraweeView(WdImageView.this)
                .setFetchBehavior(isBlurLoad() ? LowResBlurLoad.getInstance() : FetchImgForView.getInstance())
                .setPostprocessor(processor)
                .setControllerListener(listener)
                .setLowResImageRequest(lowResImageRequest)
                .setImageDecodeOptions(imageDecodeOptions)
        );
    }

    @Deprecated
    public void showImgWithResId(int resId) {
        // Resource loads always use FetchImgForView, whatever the blur flags are.
        showImgWithBuilder(WdFetcherBuilder.newBuilderWithResourceId(resId)
                .setDraweeView(WdImageView.this)
                .setFetchBehavior(FetchImgForView.getInstance())
        );
    }

    @Deprecated
    public boolean isResizeLoad() {
        // True only when both decode and download resizing are on.
        return isResizeDecode() && isResizeDownload();
    }

    @Deprecated
    public void setResizeLoad(boolean resizeLoad) {
        setResizeDecode(resizeLoad);
        setResizeDownload(resizeLoad);
    }

    @Deprecated
    public float getResizeLoadScale() {
        return getResizeDecodeScale();
    }

    @Deprecated
    public void setResizeLoadScale(float resizeLoadScale) {
        setResizeDecodeScale(resizeLoadScale);
    }

}
