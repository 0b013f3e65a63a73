/*
 * Asks the image pipeline for a decoded version of an image file with all its frames, and hands
 * the outcome to the caller's subscriber. The path is first turned into a content URI, and that
 * URI is evicted from the pipeline cache, so the fetch decodes the file instead of returning a
 * cached copy.
 */
package melrelor.gif;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.SimpleDataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenvolin.util.MediaFileCompatUtil;

public class job {
    // Decodes every frame of the image at the given path; the result is delivered on the UI thread.
    public static void loadAllFrames(Context context, String path, BaseDataSubscriber<CloseableReference<CloseableImage>> datasubscriber) {
        // An empty or null path fails at once on the calling thread, through a failed data source
        // carrying an IllegalArgumentException, without touching the pipeline.
        if (TextUtils.isEmpty(path)) {
            SimpleDataSource<CloseableReference<CloseableImage>> data = SimpleDataSource.create();
            data.setFailure(new IllegalArgumentException("filePath is empty."));
            datasubscriber.onFailure(data);
            return;
        }
        Uri imageUri = MediaFileCompatUtil.Query.imageContentUri(context, path);
        Fresco.getImagePipeline().evictFromCache(imageUri);
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);
        ImageDecodeOptionsBuilder decodeOptionsBuilder = new ImageDecodeOptionsBuilder();
        // Without this flag only a single frame would be decoded.
        decodeOptionsBuilder.setDecodeAllFrames(true);
        decodeOptionsBuilder.setDecodePreviewFrame(true);
        ImagePipeline pipeline = Fresco.getImagePipeline();
        pipeline.fetchDecodedImage(imageRequestBuilder.setRequestPriority(Priority.HIGH)
                .setImageDecodeOptions(decodeOptionsBuilder.build())
                .build(), context).subscribe(datasubscriber, UiThreadImmediateExecutorService.getInstance());
    }
}
