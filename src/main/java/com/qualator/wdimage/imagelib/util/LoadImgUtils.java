/*
 * Opens an InputStream over the encoded bytes of an image, fetched by URI through Fresco's image
 * pipeline. Both methods rewrite the URI with WdImageUrl.fromH5() under the library's URL-format
 * setting and build an ImageRequest for the resulting URI. They tag that request with an
 * ImageCallerContext holding both the incoming URI and the requested one. openStream hands the
 * pending DataSource to a PooledByteInputStream without waiting on it here, while openStreamSync
 * blocks until the fetch finishes and wraps the final reference.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.widget.ImageCallerContext;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import framework.stream.PooledByteInputStream;
import framework.stream.ReferenceInputStream;

import java.io.InputStream;

@Deprecated
public class LoadImgUtils {
    private static final String TAG = "LoadImgUtils";

    public static InputStream openStream(Uri redirect) {
        // A URI without a scheme, such as a bare path, yields null before any request is made.
        if (null == UriUtil.getSchemeOrNull(redirect)) {
            return null;
        }

        // Starts from the incoming URI string and switches to the rewritten URI only when
        // getFinalUri() returns non-null.
        String originalUri = redirect.toString();

        WdImageUrl wdImageUrl = WdImageUrl.fromH5(redirect);
        wdImageUrl.setUriFormat(WdImage.getInstance().isUrlFormat());
        Uri uri = wdImageUrl.getFinalUri();
        if (uri != null) {
            originalUri = uri.toString();
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUri))
                .build();

        // The caller context carries the incoming URI and the one actually requested;
        // setAsync(true) marks this as the non-blocking path.
        ImageCallerContext imageRequestOptions = ImageCallerContext.create(redirect, originalUri == null ? null : Uri.parse(originalUri));
        imageRequestOptions.setAsync(true);
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(imageRequest, imageRequestOptions);
        try {
            // The DataSource is handed over unfinished; only an exception thrown while
            // constructing the stream reaches the catch and the null return below.
            return new PooledByteInputStream(dataSource);
        } catch (Throwable t) {
            DebugLog.logError(TAG, redirect.toString() + "拦截失败并返回null");
            t.printStackTrace();
        }
        DebugLog.logError(TAG, redirect.toString() + "拦截失败并返回null");
        return null;
    }

    public static InputStream openStreamSync(Uri redirect) {
        if (null == UriUtil.getSchemeOrNull(redirect)) {
            return null;
        }

        String originalUri = redirect.toString();

        WdImageUrl wdImageUrl = WdImageUrl.fromH5(redirect);
        wdImageUrl.setUriFormat(WdImage.getInstance().isUrlFormat());
        Uri uri = wdImageUrl.getFinalUri();
        if (uri != null) {
            originalUri = uri.toString();
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalUri))
                .build();
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(imageRequest, ImageCallerContext.create(redirect, originalUri == null ? null : Uri.parse(originalUri)));
        try {
            // Blocks the calling thread until the pipeline delivers a final result; a null
            // reference skips the stream creation and ends in the null return.
            CloseableReference<PooledByteBuffer> reference = DataSources.waitForFinalResult(dataSource);
            try {
                if (reference != null) {
                    InputStream inputStream = new ReferenceInputStream(reference);
                    DebugLog.logInfo(TAG, redirect.toString() + "成功拦截并正常返回,最终url为:"+originalUri);
                    return inputStream;
                }
            } finally {
                CloseableReference.closeSafely(reference);
            }
        } catch (Throwable t) {
            DebugLog.logError(TAG, redirect.toString() + "拦截失败并返回null");
            t.printStackTrace();
        } finally {
            // Runs whether the wait succeeded, produced no reference or threw, so the data source
            // is closed on every path.
            dataSource.close();
        }
        DebugLog.logError(TAG, redirect.toString() + "拦截失败并返回null");
        return null;
    }
}
