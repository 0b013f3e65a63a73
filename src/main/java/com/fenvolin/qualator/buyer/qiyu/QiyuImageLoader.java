/*
 * Adapts the image library's fetcher to the Unicorn SDK's image loader interface and keeps only
 * the application context. Each loadImage call builds one fetch request with the requested size
 * and preview-frame decoding enabled. On success it hands a mutable copy of the fetched bitmap to
 * the SDK listener.
 */
package com.fenvolin.qualator.buyer.qiyu;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

public class QiyuImageLoader implements UnicornImageLoader {
    private Context context;

    public QiyuImageLoader(Context context) {
        // Holds the application context rather than the caller's context, so this long-lived
        // loader keeps no Activity reachable.
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String uri, final int width, final int height, final ImageLoaderListener listener) {
        int h;
        int w;
        // If either dimension is zero or negative, both are replaced with Integer.MIN_VALUE, so
        // the two are never mixed; for example, width 0 and height 300 send MIN_VALUE for both.
        if (width <= 0 || height <= 0) {
            h = Integer.MIN_VALUE;
            w = Integer.MIN_VALUE;
        } else {
            h = height;
            w = width;
        }
        WdFetcherBuilder.newBuilderWithString(uri).setHeight(h).setWidth(w).setCallBack(new WdImageFetchListener() {
            @Override
            public void onFetchSuccess(String s, Bitmap bitmap) {
                // The copy is made with isMutable true, so the listener receives its own mutable
                // bitmap rather than the fetched instance.
                Bitmap b = bitmap.copy(bitmap.getConfig(), true);
                listener.onLoadComplete(b);
            }

            @Override
            public void onFetchFailed(String s) {
            }

            @Override
            public void onCanceled(String s) {
            }
        }).setFetchBehavior(new FetchImgForCallback()).setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build()).build().performFetch();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }
}
