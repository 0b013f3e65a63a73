package com.fenvolin.qualator.buyer.upload;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;

import java.io.File;

/**
 * Compresses an image before it is uploaded: as a FileTransformer it scales down to the given
 * size; its nested Transformers compress into a format, by size or by file size, into the cache.
 */
public class CompressingFileTransformer extends FileTransformer.CompressImageFileTransformer {

    public CompressingFileTransformer(int maxWidth, int maxHeight, int quality) {
        super(maxWidth, maxHeight, quality);
    }

    abstract static class CompressTransformer implements WDBUploadAgent.Transformer {
        private final ImageFormat format;

        CompressTransformer(ImageFormat format) {
            this.format = format;
        }

        abstract void apply(CompressManager manager);

        @Override
        public File transform(File src) {
            Context context = ThorManager.getInstance().getContext();
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File out = new File(new File(dir, "wdb_upload"), "compress_" + System.currentTimeMillis() + "_" + src.getName());
            out.getParentFile().mkdirs();
            CompressManager manager = VDImageCompress.with(context).convertDefaultCompressTo(format);
            apply(manager);
            CompressResult result = manager.addRequest(src).setDefaultOutputDir(out.getParent()).compressSingleSync();
            if (result == null || !result.isSuccess() || TextUtils.isEmpty(result.getOutputPath())) {
                return src;
            }
            return new File(result.getOutputPath());
        }

        @Override
        public void cleanup(File src, File transformFile) {
            if (transformFile != null && !TextUtils.equals(src.getAbsolutePath(), transformFile.getAbsolutePath())) {
                transformFile.delete();
            }
        }
    }

    public static class ImageSizeTransformer extends CompressTransformer {
        private final int maxWidth;
        private final int maxHeight;
        private final int quality;

        public ImageSizeTransformer(int maxWidth, int maxHeight, int quality, ImageFormat format) {
            super(format);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.quality = quality;
        }

        @Override
        void apply(CompressManager manager) {
            manager.maxWidth(maxWidth).maxHeight(maxHeight).quality(quality);
        }
    }

    public static class FileSizeTransformer extends CompressTransformer {
        private final long fileSize;

        public FileSizeTransformer(long fileSize, ImageFormat format) {
            super(format);
            this.fileSize = fileSize;
        }

        @Override
        void apply(CompressManager manager) {
            manager.maxFileSize(fileSize);
        }
    }
}
