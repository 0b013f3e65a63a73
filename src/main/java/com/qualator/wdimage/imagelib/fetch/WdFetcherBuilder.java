/*
 * Collects everything a WdFetcher needs and creates it in build(). Settings fall into two groups.
 * Plain fields (size, cp, sd, blur, format, url formatting, view, listeners, animation options)
 * are read by the WdFetcher constructor through the getters. Request options (rotation, priority,
 * request level, postprocessor, decode options, resize options) are written straight into the
 * wrapped Fresco ImageRequestBuilder. That wrapped builder exists only when a source was supplied,
 * so without one the request options are silently dropped and read back as null or false. Static
 * factories start a builder from a string, a URI, a resource id, a web URL or an existing fetcher.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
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
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class WdFetcherBuilder {

    private FetchImageBehavior fetchBehavior;
    /**
     * Null when the builder was created without a source. It is also the only place the source URI
     * is kept, and getImgUri reads it from here.
     */
    private ImageRequestBuilder requestBuilder;

    private int width;
    private int height;
    private int cp = 0;
    private int sd = 0;

    private String blur;
    /**
     * The format and url-formatting defaults are read from the WdImage singleton each time a
     * builder is created. Later changes to those global values therefore affect only builders
     * created afterwards.
     */
    private String imgFormat = WdImage.getInstance().getImgFormat();
    @Deprecated
    private String tagTxt;
    @Deprecated
    private int zoom;
    private DraweeView mDraweeView;
    @Deprecated
    private int tagColor;
    private WdImageFetchListener callBack;

    private boolean isUrlFormat = WdImage.getInstance().isUrlFormat();
    private ControllerListener<? super ImageInfo> mControllerListener;
    private ImageRequest mLowResImageRequest;
    /**
     * Animations auto-play unless turned off. The loop count of 0 is passed through to the fetcher
     * unchanged.
     */
    private boolean autoPlayAnimations = true;
    private int animationLoopCount = 0;

    public static WdFetcherBuilder newBuilderWithString(String sourceUri) {
        // A null string gives a builder without a request builder, and the fetcher built from it
        // then has no ImageRequest.
        Uri uri = sourceUri == null ? null : Uri.parse(sourceUri);
        return newBuilderWithSource(uri);
    }

    /**
     * Creates a {@link WdFetcherBuilder} for the given URI.
     */
    public static WdFetcherBuilder newBuilderWithSource(Uri sourceUri) {
        return new WdFetcherBuilder(sourceUri);
    }

    /**
     * 根据图片资源的id创建 request builder
     */
    public static WdFetcherBuilder newBuilderWithResourceId(int resID) {
        // Builds a local-resource URI whose path is the decimal id; for example, id 42 gives the
        // path "42".
        return newBuilderWithSource(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(resID)).build());
    }

    /**
     * make fetcher for h5 img url
     *
     * @param uriStr img url
     */
    public static WdFetcherBuilder newBuilderForH5Url(String uriStr) {
        Uri uri = uriStr == null ? null : Uri.parse(uriStr);
        return newBuilderForH5Url(uri);
    }

    /**
     * make fetcher for h5 img url
     *
     * @param uri img url
     */
    public static WdFetcherBuilder newBuilderForH5Url(Uri uri) {
        // When isWdCdnUrl accepts the URL, the size, format, cp, sd and blur parsed from it become
        // the target settings. Otherwise url formatting is switched off and the target fields keep
        // their defaults.
        if (uri != null) {
            WdImageUrl wdImageUrl = WdImageUrl.fromH5(uri);
            WdFetcherBuilder fetcherBuilder = new WdFetcherBuilder(uri);
            if (wdImageUrl.isWdCdnUrl()) {
                fetcherBuilder.setWidth(wdImageUrl.getTargetWidth())
                        .setHeight(wdImageUrl.getTargetHeight())
                        .setImgFormat(wdImageUrl.getTargetFormatInStr())
                        .setCp(wdImageUrl.getTargetCpMode())
                        .setSd(wdImageUrl.getTargetSdMode())
                        .setBlur(wdImageUrl.getTargetBlurMode());
            } else {
                fetcherBuilder.setIsFormat(false);
            }
            return fetcherBuilder;
        }
        // A null URI yields a builder without a request builder.
        return new WdFetcherBuilder(uri);
    }

    /**
     * create builder with an exist fetcher
     * @param other another fetcher
     */
    public static WdFetcherBuilder newBuilderWithFetcher(WdFetcher other) {
        // The conditional expression has type ImageRequestBuilder, so the private request-builder
        // constructor is chosen even when the value is null. The copied request's source is the
        // final URI, so it is replaced with the other fetcher's original URI; otherwise the target
        // settings would be applied again on top of an already formatted URI.
        WdFetcherBuilder builder = new WdFetcherBuilder(other.getImageRequest() == null || other.getImgUri() == null ? null : ImageRequestBuilder.fromRequest(other.getImageRequest()));
        if (builder.requestBuilder != null && other.getImgUri() != null) {
            builder.requestBuilder.setSource(other.getImgUri());
        }
        // Request options that fromRequest already copied are set again from the fetcher's
        // getters. A null decode option becomes the defaults, and the deprecated values come back
        // as 0, 0 and null. With no request builder, the request-level setters here do nothing.
        return builder.setFetchBehavior(other.getFetchBehavior())
                .setDraweeView(other.getDraweeView())
                .setAutoPlayAnimations(other.isAutoPlayAnimations())
                .setImgFormat(other.getImgFormat())
                .setCallBack(other.getCallBack())
                .setControllerListener(other.getControllerListener())
                .setCp(other.getCp())
                .setWidth(other.getWidth())
                .setHeight(other.getHeight())
                .setBlur(other.getBlur())
                .setSd(other.getSd())
                .setZoom(other.getZoom())
                .setTagColor(other.getTagColor())
                .setTagTxt(other.getTagTxt())
                .setLowResImageRequest(other.getLowResImageRequest())
                .setAutoRotateEnabled(other.isAutoRotateEnabled())
                .setPriority(other.getPriority())
                .setRequestLevel(other.getRequestLevel())
                .setPostprocessor(other.getPostprocessor())
                .setImageDecodeOptions(other.getImageDecodeOptions())
                .setResizeOptions(other.getResizeOptions())
                .setIsFormat(other.isFormat())
                .setAnimationLoopCount(other.getAnimationLoopCount());
    }

    /**
     * set animation loop count
     * @param animationLoopCount animation loop count
     */
    public WdFetcherBuilder setAnimationLoopCount(int animationLoopCount) {
        this.animationLoopCount = animationLoopCount;
        return this;
    }

    public int getAnimationLoopCount() {
        return animationLoopCount;
    }

    /**
     * set fetch behavior
     * @param fetchBehavior fetch behavior
     */
    public WdFetcherBuilder setFetchBehavior(FetchImageBehavior fetchBehavior) {
        this.fetchBehavior = fetchBehavior;
        return this;
    }

    public FetchImageBehavior getFetchBehavior() {
        return fetchBehavior;
    }

    public ImageRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    /**
     * get source uri in this builder
     */
    public Uri getImgUri() {
        // This is the URI that the WdFetcher constructor passes to WdImageUrl.from.
        if (requestBuilder == null) {
            return null;
        }
        return requestBuilder.getSourceUri();
    }

    /**
     * set target img width
     * @param width target width
     */
    public WdFetcherBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * set target img height
     * @param height target height
     */
    public WdFetcherBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * set target img blur mode
     * @param blur wd cdn BlurMode
     */
    public WdFetcherBuilder setBlur(String blur) {
        this.blur = blur;
        return this;
    }

    /**
     * set target img cp mode
     * @param cp wd cdn CpMode
     */
    public WdFetcherBuilder setCp(int cp) {
        this.cp = cp;
        return this;
    }

    /**
     * set target img sd mode
     * @param sd wd cdn SdMode
     */
    public WdFetcherBuilder setSd(int sd) {
        this.sd = sd;
        return this;
    }

    /**
     * set target img format
     */
    public WdFetcherBuilder setImgFormat(String imgFormatString) {
        // With null, the fetcher leaves the target format unset. A non-null string is parsed by
        // WdImageUrl.Format.parse when the fetcher is constructed.
        this.imgFormat = imgFormatString;
        return this;
    }

    /**
     * set target img zoom
     * @param zoom WdZoomType
     */
    @Deprecated
    public WdFetcherBuilder setZoom(int zoom) {
        // Stored only: the WdFetcher constructor never reads zoom, tag color or tag text.
        this.zoom = zoom;
        return this;
    }

    /**
     * set tag color in this image
     * @param tagColor tag color
     */
    @Deprecated
    public WdFetcherBuilder setTagColor(int tagColor) {
        this.tagColor = tagColor;
        return this;
    }

    /**
     * set tag text in this image
     * @param tagTxt tag text
     */
    @Deprecated
    public WdFetcherBuilder setTagTxt(String tagTxt) {
        this.tagTxt = tagTxt;
        return this;
    }

    /**
     * set draweeView for this fetch behavior
     * @param draweeView draweeView
     */
    public WdFetcherBuilder setDraweeView(DraweeView draweeView) {
        this.mDraweeView = draweeView;
        return this;
    }

    /**
     * set an callback
     * @param callBack callback
     */
    public WdFetcherBuilder setCallBack(WdImageFetchListener callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * set auto rotate enable
     */
    public WdFetcherBuilder setAutoRotateEnabled(boolean autoRotate) {
        // Ignored without a request builder. Passing false installs disableRotation rather than
        // leaving the current rotation options in place.
        if (requestBuilder == null) {
            return this;
        }
        if (autoRotate) {
            requestBuilder.setRotationOptions(RotationOptions.autoRotate());
        } else {
            requestBuilder.setRotationOptions(RotationOptions.disableRotation());
        }
        return this;
    }

    /**
     * set request priority
     * @param priority request priority
     */
    public WdFetcherBuilder setPriority(Priority priority) {
        if (requestBuilder == null) {
            return this;
        }
        requestBuilder.setRequestPriority(priority);
        return this;
    }

    /**
     * set request level
     */
    public WdFetcherBuilder setRequestLevel(ImageRequest.RequestLevel requestLevel) {
        if (requestBuilder == null) {
            return this;
        }
        requestBuilder.setLowestPermittedRequestLevel(requestLevel);
        return this;
    }

    /**
     * set postprocessor for request builder
     */
    public WdFetcherBuilder setPostprocessor(Postprocessor postprocessor) {
        if (requestBuilder == null) {
            return this;
        }
        requestBuilder.setPostprocessor(postprocessor);
        return this;
    }

    /**
     * set auto convert img url to target format in WdImgUrl
     */
    public WdFetcherBuilder setIsFormat(boolean isFormat) {
        // Passed to WdImageUrl.setUriFormat by the WdFetcher constructor.
        this.isUrlFormat = isFormat;
        return this;
    }

    /**
     * set fresco controller listener for this builder
     */
    public WdFetcherBuilder setControllerListener(ControllerListener<? super ImageInfo> controllerListener) {
        this.mControllerListener = controllerListener;
        return this;
    }

    /**
     * set lowRes image request for this builder
     */
    public WdFetcherBuilder setLowResImageRequest(ImageRequest lowResImageRequest) {
        mLowResImageRequest = lowResImageRequest;
        return this;
    }

    /**
     * set image decode options in request builder
     */
    public WdFetcherBuilder setImageDecodeOptions(ImageDecodeOptions options) {
        if (requestBuilder == null) {
            return this;
        }
        // A null argument is replaced by ImageDecodeOptions.defaults(), so after this call
        // getImageDecodeOptions reports the defaults, not null.
        if (options == null) {
            options = ImageDecodeOptions.defaults();
        }
        requestBuilder.setImageDecodeOptions(options);
        return this;
    }

    /**
     * set auto play animations , true by default
     */
    public WdFetcherBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    /**
     * set resize options to request builder
     */
    public WdFetcherBuilder setResizeOptions(ResizeOptions resizeOptions) {
        if (requestBuilder == null) {
            return this;
        }
        requestBuilder.setResizeOptions(resizeOptions);
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCp() {
        return cp;
    }

    public int getSd() {
        return sd;
    }

    public String getBlur() {
        return blur;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    @Deprecated
    public int getZoom() {
        return zoom;
    }

    @Deprecated
    public int getTagColor() {
        return tagColor;
    }

    @Deprecated
    public String getTagTxt() {
        return tagTxt;
    }

    public DraweeView getmDraweeView() {
        return mDraweeView;
    }

    public WdImageFetchListener getCallBack() {
        return callBack;
    }

    public boolean isAutoRotateEnabled() {
        if (requestBuilder == null) {
            return false;
        }
        // Reference comparison with the instance RotationOptions.autoRotate() returns, matching
        // WdFetcher.isAutoRotateEnabled.
        return requestBuilder.getRotationOptions() == RotationOptions.autoRotate();
    }

    public Priority getPriority() {
        if (requestBuilder == null) {
            return null;
        }
        return requestBuilder.getRequestPriority();
    }

    public ImageRequest.RequestLevel getRequestLevel() {
        if (requestBuilder == null) {
            return null;
        }
        return requestBuilder.getLowestPermittedRequestLevel();
    }

    public boolean isUrlFormat() {
        return isUrlFormat;
    }

    public Postprocessor getPostprocessor() {
        if (requestBuilder == null) {
            return null;
        }
        return requestBuilder.getPostprocessor();
    }

    public ControllerListener<? super ImageInfo> getControllerListener() {
        return mControllerListener;
    }

    public ImageRequest getLowResImageRequest() {
        return mLowResImageRequest;
    }

    public ImageDecodeOptions getImageDecodeOptions() {
        if (requestBuilder == null) {
            return null;
        }
        return requestBuilder.getImageDecodeOptions();
    }

    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    public ResizeOptions getResizeOptions() {
        if (requestBuilder == null) {
            return null;
        }
        return requestBuilder.getResizeOptions();
    }

    /**
     * build fetcher
     */
    public WdFetcher build() {

        // Throws UnsupportedOperationException before any fetcher is made when no fetch behavior
        // was set. The WdFetcher constructor briefly changes the request builder's source and then
        // restores it, so the same builder can be built again.
        checkParams();

        return new WdFetcher(this);
    }


    /**
     * Used by the factories that start from a URI; a null URI leaves requestBuilder null.
     */
    private WdFetcherBuilder(Uri sourceUri) {
        requestBuilder = sourceUri == null ? null : ImageRequestBuilder.newBuilderWithSource(sourceUri);
    }

    /**
     * Used by newBuilderWithFetcher to wrap a builder copied from an existing request; the
     * argument may be null.
     */
    private WdFetcherBuilder(ImageRequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    private void checkParams() {
        if (fetchBehavior == null) {
            throw new UnsupportedOperationException("fetch behavior should not be null");
        }
    }
}
