/*
 * Holds one image-load description built from a WdFetcherBuilder. It keeps the source URL with its
 * target size, cp, sd, blur and format settings, a Fresco ImageRequest for the final URI those
 * settings produce, and the view, listeners and animation options to use. The constructor reads
 * every value from the builder once. performFetch then hands the whole object to the chosen
 * FetchImageBehavior, which reads it back through the getters. Getters derived from the request
 * return null or false when no request could be built.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.Tracer;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class WdFetcher {

    private final WdImageUrl wdImageUrl;
    private final DraweeView mDraweeView;
    private final WdImageFetchListener callBack;
    /**
     * Null when the builder had no request builder, or when the final or source URI is missing.
     * The getters derived from the request then report null or false.
     */
    private final ImageRequest imageRequest;
    private final ControllerListener<? super ImageInfo> mControllerListener;
    private final ImageRequest mLowResImageRequest;
    private final boolean autoPlayAnimations;
    private final int animationLoopCount;
    private FetchImageBehavior fetchBehavior;

    protected WdFetcher(WdFetcherBuilder builder) {
        Tracer.trace(null);

        System.nanoTime();
        //init WdImageUrl
        wdImageUrl = WdImageUrl.from(builder.getImgUri());
        wdImageUrl.setTargetWidth(builder.getWidth());
        wdImageUrl.setTargetHeight(builder.getHeight());
        wdImageUrl.setTargetCpMode(builder.getCp());
        wdImageUrl.setTargetSdMode(builder.getSd());
        wdImageUrl.setTargetBlurMode(builder.getBlur());
        // Without a format string, this constructor does not set a target format. Otherwise the
        // string is parsed into a Format.
        if(builder.getImgFormat() != null) {
            wdImageUrl.setTargetFormat(WdImageUrl.Format.parse(builder.getImgFormat()));
        }
        wdImageUrl.setUriFormat(builder.isUrlFormat());

        //init image request
        ImageRequestBuilder requestBuilder = builder.getRequestBuilder();
        Uri uri = wdImageUrl.getFinalUri();
        // The request is built for the final URI, then the builder's source is set back to the
        // original URI. The builder's getImgUri reads that source, so without the reset a second
        // build() from the same builder would feed the already-final URI into WdImageUrl.from.
        if (requestBuilder != null && uri != null && wdImageUrl.getSourceUri() != null) {
            requestBuilder.setSource(uri);
            imageRequest = requestBuilder.build();
            requestBuilder.setSource(wdImageUrl.getSourceUri());
        } else {
            imageRequest = null;
        }

        //init fetch behavior
        fetchBehavior = builder.getFetchBehavior();
        //init draweeview
        mDraweeView = builder.getmDraweeView();
        //init callback
        callBack = builder.getCallBack();
        mControllerListener = builder.getControllerListener();
        mLowResImageRequest = builder.getLowResImageRequest();
        autoPlayAnimations = builder.isAutoPlayAnimations();
        animationLoopCount = builder.getAnimationLoopCount();
    }

    /**
     * Returns the final URI the request was built with, not the original source URI that getImgUri
     * returns.
     */
    public Uri getFormatUri() {
        if (imageRequest == null) {
            return null;
        }
        return imageRequest.getSourceUri();
    }


    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    public FetchImageBehavior getFetchBehavior() {
        return fetchBehavior;
    }

    /**
     * build() rejects a null behavior, so fetchers made through the builder always have one here.
     */
    public void performFetch() {
        fetchBehavior.fetchImage(this);
    }

    public Uri getImgUri() {
        return wdImageUrl.getSourceUri();
    }

    public int getWidth() {
        return wdImageUrl.getTargetWidth();
    }

    public int getHeight() {
        return wdImageUrl.getTargetHeight();
    }

    public int getCp() {
        return wdImageUrl.getTargetCpMode();
    }

    public int getSd() {
        return wdImageUrl.getTargetSdMode();
    }

    public String getBlur() {
        return wdImageUrl.getTargetBlurMode();
    }

    public String getImgFormat() {
        return wdImageUrl.getTargetFormatInStr();
    }

    public DraweeView getDraweeView() {
        return mDraweeView;
    }

    public WdImageFetchListener getCallBack() {
        return callBack;
    }

    /**
     * Fixed at 0 here, as are getTagColor and getTagTxt (0 and null). newBuilderWithFetcher
     * therefore copies 0, 0 and null for these deprecated values.
     */
    @Deprecated
    public int getZoom() {
        return 0;
    }

    @Deprecated
    public int getTagColor() {
        return 0;
    }

    @Deprecated
    public String getTagTxt() {
        return null;
    }

    public boolean isAutoRotateEnabled() {
        if (imageRequest == null){
            return false;
        }
        // Reference comparison: true only when the request holds the very instance that
        // RotationOptions.autoRotate() returns.
        return imageRequest.getRotationOptions() == RotationOptions.autoRotate();
    }

    public Priority getPriority() {
        if(imageRequest == null) {
            return null;
        }
        return imageRequest.getPriority();
    }

    public ImageRequest.RequestLevel getRequestLevel() {
        if(imageRequest == null) {
            return null;
        }
        return imageRequest.getLowestPermittedRequestLevel();
    }

    public boolean isFormat() {
        return wdImageUrl.isUriFormat();
    }

    public Postprocessor getPostprocessor() {
        if(imageRequest == null) {
            return null;
        }
        return imageRequest.getPostprocessor();
    }

    public ControllerListener<? super ImageInfo> getControllerListener() {
        return mControllerListener;
    }

    public ImageRequest getLowResImageRequest() {
        return mLowResImageRequest;
    }

    public ImageDecodeOptions getImageDecodeOptions() {
        if(imageRequest == null) {
            return null;
        }
        return imageRequest.getImageDecodeOptions();
    }

    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    public ResizeOptions getResizeOptions() {
        if(imageRequest == null) {
            return null;
        }
        return imageRequest.getResizeOptions();
    }

    public int getAnimationLoopCount() {
        return animationLoopCount;
    }

    /**
     * The view, controller listener, fetch behavior and callback must be the same instances, while
     * both requests are compared with equals. The animation settings and the url object are not
     * compared directly.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WdFetcher)) {
            return false;
        }
        WdFetcher other = (WdFetcher) obj;

        return mDraweeView == other.mDraweeView
                && mControllerListener == other.getControllerListener()
                && fetchBehavior == other.getFetchBehavior()
                && callBack == other.callBack
                && Objects.equal(imageRequest, other.getImageRequest())
                && Objects.equal(mLowResImageRequest, other.getLowResImageRequest());
    }

    /**
     * Uses the same six fields as equals, so fetchers that are equal produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(mDraweeView, mControllerListener, fetchBehavior,
                callBack, imageRequest, mLowResImageRequest);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("imgUri", wdImageUrl.getSourceUri())
                .add("autoPlayAnim",autoPlayAnimations)
                .add("imageRequest", imageRequest)
                .add("lowImageRequest", mLowResImageRequest)
                .add("imageFormat", wdImageUrl)
                .toString();
    }

    /**
     * Builds a WdImgUrlFormat from the current url settings for callers of the older API.
     */
    @Deprecated
    public WdImgUrlFormat getWdImgUrlFormat() {
        return WdImgUrlFormat.copyFrom(wdImageUrl);
    }
}
