package melrelor.gif;

import android.content.Context;

import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressCallback;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.request.AutoCompressOptions;

import java.io.File;
import java.util.List;

/**
 * Compresses one image file in the background to at most maxSize bytes, into the cache folder
 * under a "WDCompressed_" name; the callback gets the new path, or a failure (also for a missing
 * file).
 */
public class AsyncCompressor {

    private static final String DIR = "compressed";

    public static void compress(Context context, String path, int maxSize, final melrelor.gif.CompressCallback callback) {
        File source = path == null ? null : new File(path);
        if (context == null || source == null || !source.isFile()) {
            callback.onFailure();
            return;
        }
        File outDir = new File(context.getCacheDir(), DIR);
        String outPath = new File(outDir, "WDCompressed_" + System.currentTimeMillis() + "_" + source.getName()).getAbsolutePath();
        CompressRequest<File> request = CompressRequest.from(source)
                .setCompressOptions(new AutoCompressOptions.Builder().maxFileSize(maxSize).build())
                .setOutPath(outPath, false);
        try {
            VDImageCompress.with(context.getApplicationContext()).addRequest(request).compressAsync(new CompressCallback() {
                @Override
                public void onCompressResult(List<CompressResult> results) {
                    CompressResult result = results.isEmpty() ? null : results.get(0);
                    if (result != null && result.isSuccess() && result.getOutputPath() != null) {
                        callback.onSuccess(result.getOutputPath());
                    } else {
                        callback.onFailure();
                    }
                }
            });
        } catch (RuntimeException e) {
            callback.onFailure();
        }
    }
}
