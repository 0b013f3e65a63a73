/*
 * Static helpers shared by the upload code, holding no state besides constants. They test for and
 * build ZIP archives, read image sizes, and re-encode images downscaled and EXIF-rotated. They
 * compute MD5 hex digests of whole files or memory-mapped chunks and derive a token from an MD5
 * hex string. They also build the v3 upload and query URLs and append an expiry and an MD5-based
 * signature to a URL. Many helpers print and swallow failures, returning null or false, while the
 * image helpers and URL builders throw.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class WDUploadHelper {
    private static final Pattern HOST_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    static void reportError(Throwable throwable) {
        // Throwables are forwarded only when the WDUpload singleton has an UploadProvider;
        // otherwise they are dropped.
        UploadProvider uploadProvider = WDUpload.getInstance().getUploadProvider();
        if (uploadProvider != null) {
            uploadProvider.report(throwable);
        }
    }

    static boolean isIpAddress(String addr) {
        if (addr == null || addr.length() == 0) {
            return false;
        }
        return HOST_PATTERN.matcher(addr).matches();
    }

    /**
     * Frees a direct buffer's native memory, such as a file mapping, right away by reflectively
     * calling DirectByteBuffer.cleaner().clean(), or free() where cleaner() is absent. Heap
     * buffers and null are ignored, and every reflection failure is only printed.
     */
    static void unmapBuffer(ByteBuffer buffer) {
        if (buffer != null && buffer.isDirect()) {
            try {
                Class<?> clazz = Class.forName("java.nio.DirectByteBuffer");
                try {
                    Method cleaner = clazz.getMethod("cleaner");
                    cleaner.setAccessible(true);
                    Object cleanerObj = cleaner.invoke(buffer);
                    if (cleanerObj != null) {
                        Method cleanerClean = cleaner.getReturnType().getDeclaredMethod("clean");
                        cleanerClean.setAccessible(true);
                        cleanerClean.invoke(cleanerObj);
                    }
                } catch (NoSuchMethodException e) {
                    // fall back to free() when cleaner() is not available
                    Method free = clazz.getMethod("free");
                    free.setAccessible(true);
                    free.invoke(buffer);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Compares just the first four bytes with the ZIP local file header signature 50 4B 03 04.
     * Null, shorter than four bytes, or unreadable files give false.
     */
    static boolean isZipFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.length() < 4) {
            return false;
        }

        boolean result = false;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] buff = new byte[4];
            if (input.read(buff, 0, buff.length) == buff.length) {
                if (buff[0] == 0x50 && buff[1] == 0x4B && buff[2] == 0x03 && buff[3] == 0x04) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Writes each file as a flat entry named by its file name alone into a new archive at
     * cacheDir/upload/<current millis>. Any failure, including a duplicate entry name that
     * ZipOutputStream rejects, deletes the partial archive and returns null. The finally close
     * runs before the caller receives the file, so a returned archive is complete.
     */
    static File zipFiles(Context context, List<File> files) {
        ZipOutputStream zipOutputStream = null;
        File dstFile = null;
        try {
            byte[] buff = new byte[1024 * 32];
            dstFile = new File(context.getCacheDir(), "upload/" + System.currentTimeMillis());
            // create upload dir if necessary
            dstFile.getParentFile().mkdirs();
            // create upload file if necessary
            dstFile.createNewFile();
            zipOutputStream = new ZipOutputStream(new FileOutputStream(dstFile));

            ZipEntry zipEntry;
            FileInputStream input;
            int readBytes;
            for (File file : files) {
                input = new FileInputStream(file);
                try {
                    zipEntry = new ZipEntry(file.getName());
                    zipOutputStream.putNextEntry(zipEntry);
                    while ((readBytes = input.read(buff)) != -1) {
                        zipOutputStream.write(buff, 0, readBytes);
                    }
                    zipOutputStream.flush();
                    zipOutputStream.closeEntry();
                } finally {
                    input.close();
                }
            }

            return dstFile;
        } catch (Exception e) {
            e.printStackTrace();
            if (dstFile != null && dstFile.exists()) {
                if (!dstFile.delete()) {
                    dstFile.deleteOnExit();
                }
            }
            return null;
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a bounds-only decode, which allocates no pixels, and returns {width, height}; the -1
     * defaults are replaced by whatever that pass leaves in the options.
     */
    static int[] getImageSize(File imageFile) throws Exception {
        int[] size = new int[]{-1, -1};

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opt);

        size[0] = opt.outWidth;
        size[1] = opt.outHeight;
        return size;
    }

    /**
     * alwaysCompress is passed on as autoCaliper, so true picks the larger sampling factor. Decode
     * errors propagate as IOException after the stream is closed, and outputFile, already opened,
     * may then exist but be empty.
     */
    static File compressImage(File src, int dstWidth, int dstHeight, Bitmap.CompressFormat format, int quality, boolean alwaysCompress, File outputFile)
            throws IOException {
        File dir = new File(outputFile.getAbsolutePath()).getParentFile();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                dir.mkdirs();
            }
        }

        FileOutputStream newImageOutputStream = null;

        try {
            newImageOutputStream = new FileOutputStream(outputFile);

            // An out-of-range quality such as -1 or 150 falls back to 80.
            if (quality < 0 || quality > 100) {
                quality = 80;
            }
            decodeSampledBitmap(src, dstWidth, dstHeight, alwaysCompress).compress(format, quality, newImageOutputStream);
        } finally {
            if (newImageOutputStream != null) {
                newImageOutputStream.flush();
                newImageOutputStream.close();
            }
        }

        return outputFile;
    }

    /**
     * Decodes in two passes: the bounds-only pass supplies outWidth and outHeight for
     * calculateInSampleSize, then the real decode samples at that factor. The result is redrawn
     * through the EXIF matrix with filtering, which is the identity when no rotation applies.
     */
    static Bitmap decodeSampledBitmap(File srcFile, int dstWidth, int dstHeight, boolean autoCaliper) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);

        options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight, autoCaliper);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + srcFile.getAbsolutePath());
        }

        Matrix matrix = getExifRotationMatrix(srcFile);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Only the plain 90, 180 and 270 degree orientations become rotations. Any other value, a
     * missing tag or an unreadable file leaves the identity matrix, since postRotate(0) changes
     * nothing.
     */
    private static Matrix getExifRotationMatrix(File srcFile) throws IOException {
        ExifInterface exifInterface;

        Matrix matrix = new Matrix();
        try {
            exifInterface = new ExifInterface(srcFile.getAbsolutePath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (Exception e) {
            e.printStackTrace();
            matrix.postRotate(0);
        }
        return matrix;
    }

    /**
     * Each axis factor is source size divided by target size, truncated and at least 1. Example: a
     * 4000x3000 source and a 1000x1000 target give 4 and 3. autoCaliper true takes 4, about
     * 1000x750 with both sides within target; false takes 3, about 1333x1000 with one side at
     * target.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int dstWidth, int dstHeight, boolean autoCaliper) {
        final int height = options.outHeight;
        int widthSampleSize = Math.max(1, (int) (((float) options.outWidth) / ((float) dstWidth)));
        int heightSampleSize = Math.max(1, (int) (((float) height) / ((float) dstHeight)));
        int inSampleSize;
        if (autoCaliper) {
            inSampleSize = Math.max(widthSampleSize, heightSampleSize);
        } else {
            inSampleSize = Math.min(widthSampleSize, heightSampleSize);
        }
        return inSampleSize;
    }

    /**
     * Hashes the file in 1 MiB reads and prints the digest as 32 hex chars; %032x restores leading
     * zeros that BigInteger drops. Returns null on any exception or OutOfMemoryError.
     */
    static String md5OfFile(File file) {
        FileInputStream input = null;
        String result = null;
        try {
            input = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[1024 * 1024];
            int length = -1;

            while ((length = input.read(buffer)) > 0) {
                md5.update(buffer, 0, length);
            }

            result = String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (result != null) {
            result = result.toLowerCase();
        }
        return result;
    }

    /**
     * Hashes only chunkSize bytes starting at fromOffset by mapping that region read-only, then
     * unmaps it in finally so the mapping does not outlive the call. Returns null when mapping or
     * hashing fails.
     */
    static String md5OfChunk(File file, WDUploadImpl.Chunk chunk) {
        MappedByteBuffer buffer = null;
        FileInputStream input = null;
        String result = null;
        try {
            input = new FileInputStream(file);
            buffer = input.getChannel().map(FileChannel.MapMode.READ_ONLY, chunk.fromOffset, chunk.chunkSize);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buffer);
            result = String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                unmapBuffer(buffer);
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (result != null) {
            result = result.toLowerCase();
        }
        return result;
    }

    /**
     * Returns the raw 16-byte digest, or null for null or empty input or on failure.
     */
    static byte[] md5Bytes(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(bytes, 0, bytes.length);

                return md5.digest();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * Parses the hex string two chars per byte, so an odd trailing char is ignored. The 17-byte
     * token prints as 34 hex chars starting with "01". Input shorter than 24 hex chars gives under
     * 12 bytes, so the copy below throws and the method returns null, as it also does for null or
     * empty input.
     */
    static String buildSignedToken(String md5) {
        byte[] bytes;
        String result = null;
        try {
            if (md5 != null && md5.length() != 0) {
                char[] chars = md5.toCharArray();
                bytes = new byte[chars.length / 2];

                int firstDigit;
                int secondDigit;
                int b;
                for (int i = 0, j = 0; j < bytes.length; j++) {
                    firstDigit = Character.digit(chars[i], 16);
                    i = i + 1;
                    secondDigit = Character.digit(chars[i], 16);
                    i = i + 1;
                    b = firstDigit << 4 | secondDigit;
                    // Maps 128..255 into the signed byte range: "ff" gives 255, then -1, while
                    // "7f" stays 127.
                    b = b > 127 ? b - 256 : b;
                    bytes[j] = (byte) b;
                }

                // token = version byte + 8 bytes of the input + 8 bytes of its md5
                byte[] token = new byte[17];
                token[0] = 1;
                System.arraycopy(bytes, 4, token, 1, 8);

                byte[] digest = md5Bytes(bytes);
                if (digest == null) {
                    return null;
                }
                System.arraycopy(digest, 4, token, 9, 8);

                result = String.format("%034x", new BigInteger(1, token)).toLowerCase();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty host or scope, or a null type, throws IllegalArgumentException; the "== null"
     * message is used for empty strings too.
     */
    private static void validateArgs(boolean https, String host, String scope, UploadFileType type) {
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("host == null");
        }
        if (scope == null || scope.length() == 0) {
            throw new IllegalArgumentException("scope == null");
        }
        if (type == null) {
            throw new IllegalArgumentException("uploadFileType == null");
        }
    }

    static String buildUploadUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        validateArgs(https, host, scope, uploadFileType);
        return String.format("%s://%s/upload/v3/direct?scope=%s&fileType=%s", (https ? "https" : "http"), host, scope, uploadFileType.getFileType());
    }

    static String buildInitiatePartUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        validateArgs(https, host, scope, uploadFileType);
        // DOC may use only the direct endpoint; each part-upload builder rejects it.
        if (uploadFileType == UploadFileType.DOC) {
            throw new IllegalArgumentException("uploadFileType doc not support partly upload");
        }
        return String.format("%s://%s/upload/v3/initiatePart?scope=%s&fileType=%s", (https ? "https" : "http"), host, scope, uploadFileType.getFileType());
    }

    static String buildPartUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        validateArgs(https, host, scope, uploadFileType);
        if (uploadFileType == UploadFileType.DOC) {
            throw new IllegalArgumentException("uploadFileType doc not support partly upload");
        }
        validateArgs(https, host, scope, uploadFileType);
        return String.format("%s://%s/upload/v3/part?scope=%s&fileType=%s", (https ? "https" : "http"), host, scope, uploadFileType.getFileType());
    }

    static String buildFinishPartUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        validateArgs(https, host, scope, uploadFileType);
        if (uploadFileType == UploadFileType.DOC) {
            throw new IllegalArgumentException("uploadFileType doc not support partly upload");
        }
        validateArgs(https, host, scope, uploadFileType);
        return String.format("%s://%s/upload/v3/finishPart?scope=%s&fileType=%s", (https ? "https" : "http"), host, scope, uploadFileType.getFileType());
    }

    static String buildVideoPublicUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        validateArgs(https, host, scope, uploadFileType);
        // Only VIDEO is accepted, and the query carries no fileType parameter.
        if (uploadFileType != UploadFileType.VIDEO) {
            throw new IllegalArgumentException("query only support video file type");
        }
        return String.format("%s://%s/query/video/v3/publicUrl?scope=%s", (https ? "https" : "http"), host, scope);
    }

    /**
     * Always signs with type SE1; timeout is a number of seconds added to the current time.
     */
    static String signUrl(String url, long timeout) {
        return Signer.buildSignedUrl(url, timeout, Signer.Type.SE1);
    }

    static class Signer {
        /**
         * Looked up by the type's code string from Type.toString(); a type without an entry would
         * put "null" into the signed text.
         */
        private static Map<String, String> SIGN_KEYS = new HashMap<String, String>() {{
            put(Signer.Type.SE1.toString(), "YOUR_SIGN_KEY");
        }};

        /**
         * Hashes raw's bytes in the platform default charset; null or empty input, or a failure,
         * gives null.
         */
        private static String md5Hex(String raw) {
            String result = null;
            try {
                if (raw == null || raw.length() == 0) {
                    return null;
                }

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(raw.getBytes(), 0, raw.getBytes().length);

                result = String.format("%032x", new BigInteger(1, md5.digest())).toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return result;
        }

        enum Type {
            SE1("1006");
            String type;

            Type(String typeVal) {
                type = typeVal;
            }

            public String toString() {
                return type;
            }
        }

        /**
         * tk is the 16 chars at index 10..25 of the MD5 hex of the path without its leading slash,
         * then the expiry e, then the type's key. Example: a URL with path /upload/v3/direct,
         * timeout 60 and a current time of 1000000 s give e = 1000060 and signed text
         * "upload/v3/direct1000060" plus the key. The parameters are appended with "?" to the
         * whole original URL.
         */
        static String buildSignedUrl(String originalUrl, long timeout, Type signType) {
            try {
                URI uri = URI.create(originalUrl);
                String path = uri.getPath().substring(1);
                String tk = "";

                // expiry time in seconds
                long e = System.currentTimeMillis() / 1000 + timeout;

                String raw = path + e + SIGN_KEYS.get(signType.toString());

                try {
                    // If md5Hex returns null, the substring throws and is caught here, so the URL
                    // is still returned with an empty tk.
                    tk = md5Hex(raw).substring(10, 26);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return originalUrl + "?e=" + e + "&from=" + signType.toString() + "&tk=" + tk;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
