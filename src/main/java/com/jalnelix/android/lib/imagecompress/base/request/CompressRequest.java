package com.jalnelix.android.lib.imagecompress.base.request;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One image to compress: its source (a file, a bitmap or a stream), the options (the manager's
 * default for the format when none), and where the result goes: a file path (with or without the
 * format's extension appended) or a stream.
 */
public class CompressRequest<T> implements Cloneable {

    public enum SourceType {
        File, Bitmap, InputStream
    }

    private final T source;
    private final SourceType sourceType;
    private CompressOptions compressOptions;
    private CompressResult.OutputType outputType;
    private CompressOutputStream outputStream;
    private String outPath;
    private boolean autoAppendExtension;

    private CompressRequest(T source, SourceType sourceType) {
        if (source == null) {
            throw new IllegalArgumentException("source should not be null");
        }
        this.source = source;
        this.sourceType = sourceType;
    }

    public static CompressRequest<File> from(File file) {
        return new CompressRequest<>(file, SourceType.File);
    }

    public static CompressRequest<Bitmap> from(Bitmap bitmap) {
        return new CompressRequest<>(bitmap, SourceType.Bitmap);
    }

    public static CompressRequest<InputStream> from(InputStream inputStream) {
        return new CompressRequest<>(inputStream, SourceType.InputStream);
    }

    public T getSource() {
        return source;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public CompressOptions getCompressOptions() {
        return compressOptions;
    }

    public CompressRequest<T> setCompressOptions(CompressOptions compressOptions) {
        this.compressOptions = compressOptions;
        return this;
    }

    public CompressResult.OutputType getOutputType() {
        return outputType;
    }

    public CompressRequest<T> setOutputType(CompressResult.OutputType outputType) {
        this.outputType = outputType;
        return this;
    }

    public CompressOutputStream getOutputStream() {
        return outputStream;
    }

    /** The result is written to this stream (which the caller closes). */
    public CompressRequest<T> setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream == null ? null
                : outputStream instanceof CompressOutputStream ? (CompressOutputStream) outputStream
                : new CompressOutputStream(outputStream);
        this.outputType = CompressResult.OutputType.OutputStream;
        return this;
    }

    public String getOutPath() {
        return outPath;
    }

    /** The result is written to this file; with autoAppendExtension the output format's extension is added. */
    public CompressRequest<T> setOutPath(String outPath, boolean autoAppendExtension) {
        this.outPath = outPath;
        this.autoAppendExtension = autoAppendExtension;
        this.outputType = CompressResult.OutputType.FilePath;
        return this;
    }

    public boolean isAutoAppendExtension() {
        return autoAppendExtension;
    }

    @Override
    @SuppressWarnings("unchecked")
    public CompressRequest<T> clone() {
        try {
            return (CompressRequest<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "CompressRequest{" + sourceType + ": " + source + ", options: " + compressOptions
                + ", output: " + outputType + (outPath != null ? " " + outPath : "") + "}";
    }
}
