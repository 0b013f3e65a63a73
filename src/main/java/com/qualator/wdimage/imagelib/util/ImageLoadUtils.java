/*
 * Fetches an image's encoded bytes through the Fresco pipeline after rewriting its URI with
 * WdImageUrl. Both methods share one prefix: reject URIs without a scheme, build a WdImageUrl,
 * apply the singleton's URL-format flag, use the final URI when there is one, and pass an
 * ImageRequest2 pairing the original and rewritten URIs to fetchEncodedImage. loadImageStream
 * returns at once with a stream over the live DataSource, while loadImageAndWait blocks until the
 * result arrives.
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
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.io.InputStream;

import framework.stream.DataSourceInputStream;
import framework.stream.PooledByteBufferInputStream2;

/**
 * 根据url获取feed图的下载地址，并下载图片
 */
@Deprecated
public class ImageLoadUtils {

    private static final String TAG = "LoadImgUtils";

    /**
     * 返回基于编码图片请求的输入流，失败返回null
     */
    public static InputStream loadImageStream(Uri imgUri) {
        // 协议错误不处理
        String scheme = UriUtil.getSchemeOrNull(imgUri);
        // A URI without a scheme, such as a bare relative path, returns null before any request is
        // made.
        if (scheme == null) {
            return null;
        }

        String url = imgUri.toString();
        WdImageUrl imageUrl = WdImageUrl.fromH5(imgUri);
        imageUrl.setUriFormat(WdImage.getInstance().isUrlFormat());
        Uri uri = imageUrl.getFinalUri();
        if (uri != null) {
            url = uri.toString();
        }
        InputStream inputStream;
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build();

        com.qualator.wdimage.imagelib.widget.ImageRequest2 request = com.qualator.wdimage.imagelib.widget.ImageRequest2.of(
                imgUri, url == null ? null : Uri.parse(url));
        request.setEnabled(true);

        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                Fresco.getImagePipeline().fetchEncodedImage(imageRequest, request);

        try {
            // Unlike in loadImageAndWait, the DataSource is not closed here, because the returned
            // stream is built on it.
            inputStream = new DataSourceInputStream(dataSource);
        } catch (Throwable e) {
            DebugLog.logError(TAG, imgUri.toString() + "拦截失败并返回null");
            e.printStackTrace();
            inputStream = null;
            DebugLog.logError(TAG, imgUri.toString() + "拦截失败并返回null");
        }
        return inputStream;
    }

    /**
     * 阻塞等待编码图片结果并返回其输入流，失败返回null
     */
    public static InputStream loadImageAndWait(Uri feedUri) {
        // 协议错误不处理
        String scheme = UriUtil.getSchemeOrNull(feedUri);
        if (scheme == null) {
            return null;
        }
        String originUrl = feedUri.toString();
        WdImageUrl imageUrl = WdImageUrl.fromH5(feedUri);
        imageUrl.setUriFormat(WdImage.getInstance().isUrlFormat());
        Uri uri = imageUrl.getFinalUri();
        if (uri != null) {
            originUrl = uri.toString();
        }
        Uri changeUrl = Uri.parse(originUrl);

        String url = changeUrl.toString();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build();

        com.qualator.wdimage.imagelib.widget.ImageRequest2 request = com.qualator.wdimage.imagelib.widget.ImageRequest2.of(
                feedUri, url == null ? null : Uri.parse(url));
        DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                Fresco.getImagePipeline().fetchEncodedImage(imageRequest, request);

        try {
            // 此处会等到异步线程完成并阻塞，几乎同步
            CloseableReference<PooledByteBuffer> imageResult = DataSources.waitForFinalResult(dataSource);

            // A null result skips to the error log and null return below.
            if (imageResult != null) {
                InputStream inputStream;
                try {
                    inputStream = new PooledByteBufferInputStream2(imageResult);
                    DebugLog.logInfo(TAG, feedUri.toString() + "成功拦截并正常返回,最终url为:" + changeUrl);
                } finally {
                    // The reference is closed right after the stream is built, and also if
                    // construction throws, so this method keeps no reference open.
                    CloseableReference.closeSafely(imageResult);
                }
                return inputStream;
            }
        } catch (Throwable e) {
            DebugLog.logError(TAG, feedUri.toString() + "拦截失败并返回null");
            e.printStackTrace();
        } finally {
            // Every path, whether success, null result or exception, closes the DataSource before
            // returning.
            dataSource.close();
        }
        DebugLog.logError(TAG, feedUri.toString() + "拦截失败并返回null");
        return null;
    }

}
