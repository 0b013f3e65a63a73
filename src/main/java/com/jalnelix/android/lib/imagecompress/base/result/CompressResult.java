package com.jalnelix.android.lib.imagecompress.base.result;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressTrackInfo;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;

/**
 * The outcome of one request: on success where the image went (a path or the stream) and its
 * format; on failure the error. Both carry the measurements of the run.
 */
public class CompressResult {

    public enum OutputType {
        FilePath, OutputStream
    }

    private final CompressRequest request;
    private final boolean success;
    private final String outputPath;
    private final CompressOutputStream outputStream;
    private final ImageFormat format;
    private final CompressTrackInfo trackInfo;
    private final Throwable error;

    private CompressResult(CompressRequest request, boolean success, String outputPath,
                           CompressOutputStream outputStream, ImageFormat format,
                           CompressTrackInfo trackInfo, Throwable error) {
        this.request = request;
        this.success = success;
        this.outputPath = outputPath;
        this.outputStream = outputStream;
        this.format = format;
        this.trackInfo = trackInfo;
        this.error = error;
    }

    public static CompressResult success(CompressRequest request, String outputPath, ImageFormat format,
                                         CompressTrackInfo trackInfo) {
        return new CompressResult(request, true, outputPath, null, format, trackInfo, null);
    }

    public static CompressResult success(CompressRequest request, CompressOutputStream outputStream,
                                         ImageFormat format, CompressTrackInfo trackInfo) {
        return new CompressResult(request, true, null, outputStream, format, trackInfo, null);
    }

    public static CompressResult error(CompressRequest request, CompressTrackInfo trackInfo, Throwable error) {
        return new CompressResult(request, false, null, null, null, trackInfo, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public CompressRequest getRequest() {
        return request;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public CompressOutputStream getOutputStream() {
        return outputStream;
    }

    public ImageFormat getFormat() {
        return format;
    }

    public CompressTrackInfo getTrackInfo() {
        return trackInfo;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return success ? "CompressResult{success " + format + " " + (outputPath != null ? outputPath : "stream") + "}"
                : "CompressResult{error " + error + "}";
    }
}
