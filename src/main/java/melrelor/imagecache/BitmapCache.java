package melrelor.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps kept by key in memory (up to a byte budget, least recently used dropped first) and on
 * disk as PNG files in a folder (oldest files removed past the disk budget). A disk hit is put
 * back in memory.
 */
public class BitmapCache {

    private final BitmapByteCache memoryCache;
    private final File diskDir;
    private final long diskCacheSize;

    private BitmapCache(Builder builder) {
        this.memoryCache = builder.memoryCache && builder.memoryCacheSize > 0
                ? new BitmapByteCache(builder.memoryCacheSize) : null;
        File dir = builder.diskCache ? (builder.diskCacheDir != null ? builder.diskCacheDir
                : new File(builder.context.getCacheDir(), "bitmap_cache")) : null;
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        this.diskDir = dir;
        this.diskCacheSize = builder.diskCacheSize;
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        if (memoryCache != null) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        if (diskDir == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            file.setLastModified(System.currentTimeMillis());
            if (memoryCache != null) {
                memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
        if (diskDir == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)) {
            return;
        }
        try {
            StreamUtils.copyStreamToFile(new ByteArrayInputStream(bytes.toByteArray()), fileOf(key));
        } catch (IOException e) {
            fileOf(key).delete();
            return;
        }
        trimDisk();
    }

    private synchronized void trimDisk() {
        File[] files = diskDir.listFiles();
        if (files == null || diskCacheSize <= 0) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= diskCacheSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }

    private File fileOf(String key) {
        return new File(diskDir, md5(key) + ".png");
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    public static class Builder {
        private final Context context;
        private boolean diskCache;
        private boolean memoryCache;
        private File diskCacheDir;
        private int memoryCacheSize;
        private long diskCacheSize;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder enableDiskCache(boolean enable) {
            this.diskCache = enable;
            return this;
        }

        public Builder enableMemoryCache(boolean enable) {
            this.memoryCache = enable;
            return this;
        }

        public Builder diskCacheDir(File dir) {
            this.diskCacheDir = dir;
            return this;
        }

        public Builder memoryCacheSize(int bytes) {
            this.memoryCacheSize = bytes;
            return this;
        }

        public Builder diskCacheSize(long bytes) {
            this.diskCacheSize = bytes;
            return this;
        }

        public BitmapCache build() {
            return new BitmapCache(this);
        }
    }
}
