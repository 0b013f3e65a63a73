/*
 * Compresses an image before upload and removes the compressed copy afterwards. transform builds
 * format options capped at maxFileSize, writes the output to a new cache path and returns that
 * file; when compression fails it returns the unchanged source. cleanup later deletes the output,
 * but only when it is a different file from the source. Both constructors set the format to JPEG
 * and the quality to 100.
 */
package melrelor.upload2;

import android.text.TextUtils;

import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.png.PngCompressOptions;
import com.jalnelix.android.lib.imagecompress.request.AutoCompressOptions;
import com.jalnelix.android.lib.imagecompress.webp.WebpCompressOptions;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;

import java.io.File;
import java.util.UUID;

/**
 * 默认按照5M 来限定最大图片大小
 */
public class ImageCompressTransformer implements FileTransformer {
    /**
     * 5 * 1024 * 1024 = 5242880 bytes; the no-argument constructor uses this value.
     */
    private static final long DEFAULT_MAX_SIZE = 5 * 1024 * 1024L;
    private static final ImageFormat DEFAULT_FORMAT = ImageFormat.JPEG;
    private static final int DEFAULT_QUALITY = 100;
    private long maxFileSize;
    private int quality = DEFAULT_QUALITY;
    private ImageFormat format;

    public long getMaxFileSize() {
        return maxFileSize;
    }

    /**
     *
     * @param maxFileSize 设置最大的图片文件大小，默认为5M
     */
    public ImageCompressTransformer(long maxFileSize) {
        this.maxFileSize = maxFileSize;
        this.format = DEFAULT_FORMAT;
    }

    public ImageCompressTransformer() {
        this(DEFAULT_MAX_SIZE);
    }


    @Override
    public File transform(File src) {

        // Each call gets a new random output name under the compressed-image cache path, so
        // repeated transforms of the same source do not write to the same file.
        CompressRequest<File> request = CompressRequest.from(src)
                .setCompressOptions(buildCompressOptions())
                .setOutPath(CacheFileManager.createCompressedImagePath(createTempName(src)), true);

        // compressSingleSync blocks the calling thread until compression finishes, and it uses the
        // application context rather than any caller's context.
        CompressResult result = VDImageCompress.with(CreativeFacade.getAppContext())
                .addRequest(request)
                .compressSingleSync();
        String target = result.getOutputPath();
        // A failed result or a null output path falls back to src; cleanup recognises that case by
        // the matching path and leaves the file in place.
        if (result.isSuccess() && target != null) {
            return new File(target);
        } else {
            return src;
        }
    }

    /**
     * Chooses the options builder by format, and a null or unmatched format falls back to
     * automatic options. The PNG options take only the size cap, while JPEG, WebP and the
     * automatic options also take quality.
     */
    private CompressOptions buildCompressOptions() {
        if (format == null) {
            return new AutoCompressOptions.Builder()
                    .maxFileSize(maxFileSize)
                    .quality(quality)
                    .build();
        }
        switch (format) {
            case JPEG:
                return new JpegCompressOptions.Builder()
                        .maxFileSize(maxFileSize)
                        .quality(quality)
                        .build();
            case PNG:
                return new PngCompressOptions.Builder()
                        .maxFileSize(maxFileSize)
                        .build();
            case WEBP:
                return new WebpCompressOptions.Builder()
                        .maxFileSize(maxFileSize)
                        .quality(quality)
                        .build();
            default:
                return new AutoCompressOptions.Builder()
                        .maxFileSize(maxFileSize)
                        .quality(quality)
                        .build();
        }
    }

    /**
     * src is not used here; the name depends only on a random UUID.
     */
    private String createTempName(File src) {
        return "compress_upload_sdk_" + UUID.randomUUID();
    }

    @Override
    public void cleanup(File src, File target) {
        // Deletes nothing when either file is null, when target has the same absolute path as src
        // (the fallback from transform), or when target no longer exists. Otherwise it tries to
        // delete twice and, if both attempts fail, schedules deletion at JVM exit.
        if (target == null || src == null)
            return;
        if (TextUtils.equals(src.getAbsolutePath(), target.getAbsolutePath()))
            return;
        if (!target.exists())
            return;
        if (!target.delete()) {
            if (!target.delete())
                target.deleteOnExit();
        }
    }
}
