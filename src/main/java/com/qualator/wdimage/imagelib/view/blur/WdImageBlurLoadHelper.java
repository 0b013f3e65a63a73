/*
 * Shows a blurred, tiny copy of an image as an overlay while the full image loads in a
 * WdImageView. The constructor installs a BlurDrawable as the hierarchy's overlay. load decides
 * whether a preview is needed, fetches a small decoded copy through a BlurPostprocessor, and hands
 * it to the drawable. The async callback reads the current fetcher and a SHOW/DISMISS state, so
 * only the latest request that is still shown reaches the drawable. Every load begins with
 * dismiss, which resets the state.
 */
package com.qualator.wdimage.imagelib.view.blur;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.fetch.WdFetcher;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class WdImageBlurLoadHelper {

    /**
     * Width and height, in pixels, of the small copy that is requested, resized and blurred.
     */
    private static final int blurSize = 40;

    private BlurDrawable blurDrawable;

    private WdFetcher fetcher;
    private WdImageView view;
    /**
     * Starts from the global setting and can be changed per helper with setBlurLoad.
     */
    private boolean blurLoad = WdImage.getInstance()
            .isBlurLoad();
    private State state;

    /**
     * Set at construction and on every detach, and cleared by each dismiss. While it is set, or
     * while the view is detached, dismiss passes true to dismissAnimated.
     */
    private boolean needsDismiss;

    public WdImageBlurLoadHelper(WdImageView view) {
        this.view = view;
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        blurDrawable = new BlurDrawable(view);
        hierarchy.setOverlayImage(blurDrawable);
        state = State.DISMISS;
        needsDismiss = true;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                needsDismiss = true;
            }
        });
    }

    public boolean getBlurLoad() {
        return blurLoad;
    }

    public void setBlurLoad(boolean loadGif) {
        this.blurLoad = loadGif;
        // Turning blur off hides any preview at once.
        if (!loadGif) {
            dismiss();
        }
    }

    /**
     * Shows no preview if blur is off, there is no request, the fetch behavior is not
     * LowResBlurLoad, the full image is already in the bitmap memory cache, or buildRequest
     * rejects the URI.
     */
    public void load(WdFetcher fetcher) {
        dismiss();
        if (!blurLoad) {
            return;
        }
        if (fetcher.getImageRequest() == null) {
            return;
        }

        if (!(fetcher.getFetchBehavior() instanceof LowResBlurLoad)) {
            return;
        }

        if (Fresco.getImagePipeline()
                .isInBitmapMemoryCache(fetcher.getImageRequest())) {
            return;
        }

        ImageRequest request = buildRequest(fetcher.getFormatUri());
        if (request == null) {
            return;
        }
        // Stored before the fetch so the callback can tell whether its result still belongs to the
        // latest load.
        this.fetcher = fetcher;

        state = State.SHOW;

        Fresco.getImagePipeline().fetchDecodedImage(request, null)
                .subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        // The reference is closed in the finally block after setImage returns,
                        // whatever path is taken.
                        final CloseableReference<CloseableImage> closes = dataSource.getResult();
                        if (closes == null) {
                            return;
                        }
                        try {
                            final CloseableImage ci = closes.get();
                            if (ci instanceof CloseableBitmap) {
                                // skip stale results from an earlier load or after dismissal
                                if (fetcher == WdImageBlurLoadHelper.this.fetcher && state == State.SHOW) {
                                    blurDrawable.setImage(closes);
                                }
                            }
                        } catch (Exception ignore) {
                            // Any exception while reading the result hides the preview.
                            dismiss();
                        } finally {
                            CloseableReference.closeSafely(closes);
                        }

                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        dismiss();
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }

    public void dismiss() {
        dismissAnimated(!ViewCompat.isAttachedToWindow(view) || needsDismiss);
        needsDismiss = false;
    }

    public void dismissAnimated(boolean animated) {
        // The state is cleared first, so a result that arrives later is dropped by the check in
        // the callback.
        state = State.DISMISS;
        blurDrawable.dismiss(animated);
    }

    private boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        url = url.toLowerCase();
        return url.endsWith(".gif");
    }

    /**
     * Returns null unless the URI is present, blur is on and the URL's source format is GIF. For
     * CDN URLs, the target size is rewritten to 40x40 with SD mode 1 so a small copy is fetched;
     * other URLs are fetched unchanged and shrunk by the resize options.
     */
    private ImageRequest buildRequest(Uri uri) {
        WdImageUrl wdImageUrl = WdImageUrl.from(uri);
        if (uri == null || !getBlurLoad() || wdImageUrl.getSourceFormat() != WdImageUrl.Format.GIF) {
            return null;
        }
        if (wdImageUrl.isWdCdnUrl()) {
            wdImageUrl.setTargetWidth(blurSize);
            wdImageUrl.setTargetHeight(blurSize);
            wdImageUrl.setTargetSdMode(1);
            uri = wdImageUrl.getFinalUri();
        }
        ImageDecodeOptionsBuilder imageBuilder = ImageDecodeOptions.newBuilder();
        ImageDecodeOptions imageDecodeOptions;
        imageBuilder.setBitmapConfig(Bitmap.Config.ARGB_8888);
        imageDecodeOptions = imageBuilder.build();
        return ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(new BlurPostprocessor(view.getContext()))
                .setImageDecodeOptions(imageDecodeOptions)
                .setResizeOptions(new ResizeOptions(blurSize, blurSize))
                .build();
    }

    private enum State {
        DISMISS,
        SHOW
    }

}
