/*
 * Fetches a decoded image through Fresco's pipeline without any view and hands the result to the
 * fetcher's WdImageFetchListener as a Bitmap. fetchImage checks the URI, callback and request,
 * starts the fetch, and subscribes a data subscriber whose methods run on the UI thread. The
 * subscriber reports success with a still bitmap or with an animated image's preview frame. Every
 * other outcome is reported through invokeFail, except cancellation, which goes to onCanceled.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.widget.ImageRequest2;

public class FetchImgForCallback implements FetchImageBehavior {

    private static final String LOG_TAG = "FetchImgForCallback";

    @Override
    public void fetchImage(WdFetcher fetcher) {
        final Uri url = fetcher.getImgUri();
        final WdImageFetchListener callback = fetcher.getCallBack();

        ImageRequest request = fetcher.getImageRequest();
        // A URI with no scheme, a missing callback or a missing request fails at once; invokeFail
        // handles a null callback and a null URL.
        if (UriUtil.getSchemeOrNull(url) == null || callback == null || request == null) {
            invokeFail(callback, url);
            return;
        }
        // The fetcher's ImageRequest2 is passed along as the caller context.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco
                .getImagePipeline()
                .fetchDecodedImage(request, ImageRequest2.fromFetcher(fetcher));

        // The immediate UI-thread executor runs these methods on the main thread, so the listener
        // is called there.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results, such as progressive scans, are ignored; only the final
                // result is delivered.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                CloseableReference<Bitmap> bitmapReference = null;
                if (imageReference != null) {
                    try {
                        CloseableImage image = imageReference.get();
                        // For an animated image, the preview bitmap stands in for the whole image;
                        // its reference is also closed in the finally block.
                        if (image instanceof CloseableAnimatedImage) {
                            bitmapReference = ((CloseableAnimatedImage) image).getImageResult().getPreviewBitmap();
                            if (bitmapReference != null && bitmapReference.get() != null) {
                                // The finally block still runs after this return, so both
                                // references are released as soon as onFetchSuccess returns; the
                                // listener has the Bitmap only for the length of the call.
                                callback.onFetchSuccess(url.toString(), bitmapReference.get());
                                return;
                            }
                        } else if (image instanceof CloseableBitmap
                                && ((CloseableBitmap) image).getUnderlyingBitmap() != null) {
                            callback.onFetchSuccess(url.toString(), ((CloseableBitmap) image).getUnderlyingBitmap());
                            return;
                        }
                    } catch (Exception e) {
                        // An exception while reading the image is printed, and the method then
                        // falls through to the failure report.
                        e.printStackTrace();
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                        CloseableReference.closeSafely(bitmapReference);
                    }
                }
                // references are released before the failure is reported
                invokeFail(callback, url);
            }

            // Pipeline errors take the same failure path as an unusable result.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                invokeFail(callback, url);
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                super.onCancellation(dataSource);
                // Cancellation is reported through onCanceled rather than as a failure. The
                // callback cannot be null here, because fetchImage returns before subscribing when
                // it is.
                if (callback != null) {
                    callback.onCanceled(url.toString());
                }
            }

        }, UiThreadImmediateExecutorService.getInstance());

    }

    private void invokeFail(WdImageFetchListener callback, Uri url) {
        if (callback != null) {
            // The URL is converted only when present, so a null URL reaches the listener as null.
            String _url = url == null ? null : url.toString();
            callback.onFetchFailed(_url);
        }
    }

}
