// Stand-in for the Tiny image compressor (com.zxy.tiny, not served by the registries this build reaches): names are the ones the app calls.
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.b.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses image files: each source is decoded down-sampled so that its longer side is at most
 * {@link #MAX_SIDE} pixels and written as a JPEG to a new temporary file. The work runs off the main
 * thread; the answer comes back on it. A source that can't be read fails the whole batch.
 */
public final class a_2 {
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 76;
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** The image files to compress. */
    public FilesSource a(String[] paths) {
        return new FilesSource(paths);
    }

    public static final class FilesSource {
        private final String[] paths;

        FilesSource(String[] paths) {
            this.paths = paths;
        }

        /** Compress them to files. */
        public BatchFileCompress a() {
            return new BatchFileCompress(paths);
        }
    }

    public static final class BatchFileCompress {
        private final String[] paths;

        BatchFileCompress(String[] paths) {
            this.paths = paths;
        }

        public void a(final h callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap[] bitmaps = null;
                    String[] files = null;
                    Throwable error = null;
                    try {
                        bitmaps = new Bitmap[paths.length];
                        files = new String[paths.length];
                        for (int i = 0; i < paths.length; i++) {
                            bitmaps[i] = decode(paths[i]);
                            files[i] = write(bitmaps[i]);
                        }
                    } catch (Throwable t) {
                        error = t;
                    }
                    final boolean ok = error == null;
                    final Bitmap[] outBitmaps = ok ? bitmaps : null;
                    final String[] outFiles = ok ? files : null;
                    final Throwable outError = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(ok, outBitmaps, outFiles, outError);
                        }
                    });
                }
            }, "tiny-compress").start();
        }
    }

    static Bitmap decode(String path) throws IOException {
        if (path == null) {
            throw new IOException("no image path");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    static String write(Bitmap bitmap) throws IOException {
        File out = File.createTempFile("tiny-", ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("can't write " + out);
            }
        } finally {
            stream.close();
        }
        return out.getAbsolutePath();
    }
}
