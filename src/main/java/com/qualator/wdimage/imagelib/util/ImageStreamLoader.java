/*
 * Opens an image URI as an InputStream of its encoded bytes through the Fresco image pipeline,
 * without decoding. Both methods rewrite the incoming URI through WdImageUrl using the global
 * URL-format setting from WdImage. They build an ImageRequest for the rewritten address and pass a
 * caller context holding both the original and rewritten URIs. openFinalStream blocks until the
 * pipeline delivers its final result and closes the data source itself. openEncodedStream returns
 * at once with a stream wrapping the data source, which may still be running.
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

import java.io.InputStream;

import melrelor.qu.DataSourceInputStream;
import melrelor.qu.PooledByteBufferRefInputStream;

/**
 * use for load image stream
 */

@Deprecated
public class ImageStreamLoader {
    private static final String logTag = "LoadImgUtils";

    /**
     * Blocks the calling thread in DataSources.waitForFinalResult until the fetch finishes.
     * Returns null when the URI has no scheme, the final result is null, or anything inside the
     * try throws.
     */
    public static InputStream openFinalStream(Uri outerUri){
        InputStream inputStream = null;

        if(UriUtil.getSchemeOrNull(outerUri) != null){
            String outerUrlString = outerUri.toString();
            WdImageUrl wdImageUrl = WdImageUrl.fromH5(outerUri);
            wdImageUrl.setUriFormat(WdImage.getInstance().isUrlFormat());
            Uri uri = wdImageUrl.getFinalUri();
            // Falls back to the original address when WdImageUrl yields no final URI.
            String uriString = uri != null ? uri.toString() : outerUrlString;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uriString)).build();
            ImageCallerContext imageCallContext = ImageCallerContext.create(outerUri, uriString!= null? Uri.parse(uriString) : null);
            DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request,imageCallContext);
            try {
                CloseableReference<PooledByteBuffer> resultRef = DataSources.waitForFinalResult(dataSource);
                // A null final result skips this block, reaches the error log after the try and
                // leaves the method returning null.
                if ( null != resultRef ) {
                    try {
                        inputStream = new PooledByteBufferRefInputStream(resultRef);
                        DebugLog.logInfo(logTag, outerUri.toString()+"成功拦截并正常返回,最终url为:"+uriString);
                    }finally {
                        CloseableReference.closeSafely(resultRef);
                    }
                    return inputStream;
                }
            }catch (Throwable e){
                DebugLog.logError(logTag, outerUri.toString()+"拦截失败并返回null");
                e.printStackTrace();
            }finally {
                // The finally runs on every exit from the try, including the successful return, so
                // this method always closes the data source it opened.
                dataSource.close();
            }
            // Reached after a null result or a caught throwable; in the throwable case the same
            // failure message has already been logged once in the catch.
            DebugLog.logError(logTag, outerUri.toString()+"拦截失败并返回null");
        }
        return inputStream;
    }

    /**
     * 拦截图片的原始内容，不经过任何解码，直接解析该图片编码进行内存流的拦截
     * 该方法不会阻塞调用线程
     * @param outerUri 图片的URI
     * @return 图片内存流
     */
    public static InputStream openEncodedStream(Uri outerUri){
        InputStream inputStream = null;

        if(UriUtil.getSchemeOrNull(outerUri) != null){

            String outerUrlString = outerUri.toString();
            WdImageUrl wdImageUrl = WdImageUrl.fromH5(outerUri);
            wdImageUrl.setUriFormat(WdImage.getInstance().isUrlFormat());
            Uri uri = wdImageUrl.getFinalUri();
            String uriString = uri != null ? uri.toString() : outerUrlString;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uriString)).build();

            ImageCallerContext imageCallContext = ImageCallerContext.create(outerUri, uriString!= null? Uri.parse(uriString) : null);
            // Unlike openFinalStream, this caller context has HTTPS enabled.
            imageCallContext.setHttpsEnabled(true);
            DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, imageCallContext);
            try {
                // Returns without waiting for the fetch; the data source is handed to the stream
                // and is not closed here.
                return new DataSourceInputStream( dataSource );
            }catch (Throwable e){
                DebugLog.logError(logTag, outerUri.toString()+"拦截失败并返回null");
                e.printStackTrace();
            }
            // Reached only when building the stream throws, or never when it succeeds.
            DebugLog.logError(logTag, outerUri.toString()+"拦截失败并返回null");
        }
        return inputStream;
    }
}
