/*
 * Prepares files before upload through a transform-then-cleanup contract. ImageFileTransformer
 * reads the image's width and height and hands them to a subclass. If anything fails, it reports a
 * CompressException and returns the input unchanged. CompressImageFileTransformer downscales
 * images that exceed its limits into a file under the external cache's "thor" folder. Callers
 * should pass the same original and transformed pair to cleanup afterwards, so a produced copy is
 * deleted and the original is kept.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.io.File;

public interface FileTransformer {
    File transform(File file);

    void cleanup(File original, File transform);

    abstract class ImageFileTransformer implements FileTransformer {
        @Override
        public final File transform(File input) {
            try {
                // Width is read from index 0 and height from index 1; any Exception from this
                // lookup or from the subclass transform is caught below.
                int[] imageSize = WDUploadHelper.getImageSize(input);
                return transform(input, imageSize[0], imageSize[1]);
            } catch (Exception e) {
                e.printStackTrace();
                WDUploadHelper.reportError(new CompressException(e.getMessage()));
                return input;
            }

        }

        /**
         * Subclasses may return the input itself when no change is needed, which cleanup then
         * recognises by path.
         */
        public abstract File transform(File input, int width, int height);
    }

    class CompressImageFileTransformer extends ImageFileTransformer {
        private final int maxWidth;
        private final int maxHeight;
        private final int quality;
        /**
         * Forwarded unchanged to compressImage; the shorter constructors default it to false and
         * quality to 80.
         */
        private final boolean allowSmallerThanRequire;

        public CompressImageFileTransformer(int maxWidth, int maxHeight, int quality, boolean allowSmallerThanRequire) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.quality = quality;
            this.allowSmallerThanRequire = allowSmallerThanRequire;
        }

        public CompressImageFileTransformer(int maxWidth, int maxHeight, int quality) {
            this(maxWidth, maxHeight, quality, false);
        }

        public CompressImageFileTransformer(int maxWidth, int maxHeight) {
            this(maxWidth, maxHeight, 80, false);
        }

        public CompressImageFileTransformer(int maxWidth, int maxHeight, boolean allowSmallerThanRequire) {
            this(maxWidth, maxHeight, 80, allowSmallerThanRequire);
        }

        /**
         * Putting the content MD5 in the name keeps same-named files with different content apart,
         * e.g. "compress_upload_sdk_<md5>_a.jpg"; without an MD5 it falls back to
         * "compress_upload_sdk_a.jpg".
         */
        private String getFileName(File file) {
            String fileMd5 = WDUploadHelper.md5OfFile(file);
            if (fileMd5 == null || fileMd5.length() == 0) {
                return "compress_upload_sdk_" + file.getName();
            }
            return "compress_upload_sdk_" + fileMd5 + "_" + file.getName();
        }

        private String getTransformFileDirName() {
            return ThorManager.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator
                    + "thor";
        }

        @Override
        public File transform(File input, int width, int height) {

            //缺少长宽信息
            if (width == -1 || height == -1) {
                return input;
            }

            //无需压缩
            if (maxWidth >= width && maxHeight >= height) {
                return input;
            }

            // Built outside the try below, so a failure while forming this path reaches the catch
            // in ImageFileTransformer.transform, which returns the input.
            File cache = new File(getTransformFileDirName(), getFileName(input));

            //需要压缩
            try {
                // Extensions are compared in lower case, so ".JPG" maps to JPEG; any unlisted
                // extension keeps PNG.
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

                if (input.getName().toLowerCase().endsWith(".png")) {
                    format = Bitmap.CompressFormat.PNG;
                } else if (input.getName().toLowerCase().endsWith(".jpg")) {
                    format = Bitmap.CompressFormat.JPEG;
                } else if (input.getName().toLowerCase().endsWith(".jpeg")) {
                    format = Bitmap.CompressFormat.JPEG;
                } else if (input.getName().toLowerCase().endsWith(".webp")) {
                    format = Bitmap.CompressFormat.WEBP;
                }
                return WDUploadHelper.compressImage(input, maxWidth, maxHeight, format, quality,
                        allowSmallerThanRequire, cache);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes any partly written output before falling back to the original input.
                if (cache.exists()) {
                    cache.delete();
                }
                WDUploadHelper.reportError(new CompressException(e.getMessage()));
            }
            return input;
        }

        @Override
        public void cleanup(File original, File transform) {
            if (transform == null) {
                return;
            }

            // When transform returned the input itself, the paths match and the original must not
            // be deleted.
            if (TextUtils.equals(original.getAbsolutePath(), transform.getAbsolutePath())) {
                return;
            }

            if (transform.exists()) {
                // One retry is made; if both deletes fail, deletion is deferred to JVM exit.
                if (!transform.delete()) {
                    if (!transform.delete()) {
                        transform.deleteOnExit();
                    }
                }
            }
        }
    }

    class CompressException extends Exception {
        public CompressException(String msg){
            super(msg);
        }
    }
}
