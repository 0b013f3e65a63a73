/*
 * Builds the default compression setup from the device screen and heap: per-format size limits
 * capped at 1200 pixels, two memory budgets for decoding and compressing, and an output folder
 * inside the cache directory. createDefaultConfig pairs the CompressManager.Config from
 * createDefaultMgrConfig with a debug flag that starts false. The setters return this, so calls
 * can be chained.
 */
package com.jalnelix.android.lib.imagecompress;

import android.content.Context;
import android.os.Environment;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.format.DefaultImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.memory.MemoryAllocManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.factory.NativeConfigCompressFactory;
import com.jalnelix.android.lib.imagecompress.factory.NativeConfigDecodeFactory;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.png.PngCompressOptions;
import com.jalnelix.android.lib.imagecompress.webp.WebpCompressOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InitConfig {
    /**
     * Upper bound, in pixels, applied separately to screen width and to screen height before they
     * become request limits.
     */
    private static final int MAX_SCREEN_SIZE = 1200;
    /**
     * Multiplier in the memory budget formula: the capped screen area times four, times this
     * count.
     */
    private static final int DEFAULT_CACHE_SCREEN_SIZE = 2;
    private boolean debug;
    private CompressManager.Config mgrConfig;

    /**
     * Returns a new, independent config on each call, and callers may replace either part through
     * the setters.
     */
    public static InitConfig createDefaultConfig(Context context) {
        InitConfig config = new InitConfig();
        config.debug = false;
        config.mgrConfig = createDefaultMgrConfig(context);
        return config;
    }

    /**
     * Reads the display metrics and the Runtime heap limit afresh on every call and returns a new
     * Config; nothing is cached.
     */
    public static CompressManager.Config createDefaultMgrConfig(Context context){
        Map<ImageFormat, CompressOptions> opsMap = new HashMap<>();
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080x2340 screen gives realRequestWidth 1080, realRequestHeight 1200,
        // realRequestSize 1200 and maxArea 1,296,000.
        int realRequestWidth = Math.min(screenWidth, MAX_SCREEN_SIZE);
        int realRequestHeight = Math.min(screenHeight, MAX_SCREEN_SIZE);
        // Width and height limits both take the larger capped side, so the bound is the same for
        // portrait and landscape images, while maxArea still uses the product of the two capped
        // sides.
        int realRequestSize = Math.max(realRequestWidth, realRequestHeight);
        opsMap.put(ImageFormat.JPEG, new JpegCompressOptions.Builder()
                .maxArea(realRequestWidth * realRequestHeight)
                .maxWidth(realRequestSize)
                .maxHeight(realRequestSize)
                .build());
        opsMap.put(ImageFormat.PNG, new PngCompressOptions.Builder()
                .maxArea(realRequestWidth * realRequestHeight)
                .maxWidth(realRequestSize)
                .maxHeight(realRequestSize)
                .build());
        opsMap.put(ImageFormat.WEBP, new WebpCompressOptions.Builder()
                .maxArea(realRequestWidth * realRequestHeight)
                .maxHeight(realRequestSize)
                .maxWidth(realRequestSize)
                .build());
        LogUtils.i("Default jpeg options: %s", opsMap.get(ImageFormat.JPEG));
        LogUtils.i("Default PNG options: %s", opsMap.get(ImageFormat.PNG));
        // With the 1080x1200 example this is 1080*1200*4*2+1 = 10,368,001; the long cast comes
        // first, so the product is computed in long arithmetic.
        final long defaultDecodeMemSize = (long) realRequestWidth * realRequestHeight * 4 * DEFAULT_CACHE_SCREEN_SIZE + 1;
        // The heap limit is clamped to Integer.MAX_VALUE before the int cast, so a very large
        // maxMemory does not wrap to a negative value.
        int maxRam = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        float pool;
        // Heaps above 16 MiB get a pool of two fifths of maxRam, and smaller ones get three
        // tenths. Example: 268,435,456 bytes yields a pool of about 107,374,182.
        if (maxRam > 16 * 1024 * 1024) {
            final int divider = 5;
            pool = (float) ((maxRam / (float) divider) * (divider - 3));
        } else {
            final int divider = 10;
            pool = (float) ((maxRam / (float) divider) * (divider - 7));
        }
        // The decode budget is the smaller of the screen-based size and two thirds of the pool.
        // The compress budget is the smaller of that size and the pool minus the decode manager's
        // reported maximum. Example: a heap of exactly 16 MiB takes the smaller branch, giving a
        // pool near 5.03 million and a decode budget near 3.36 million. A 256 MiB heap gives the
        // decode side 10,368,001.
        MemoryAllocManager decodeMemMgr = new MemoryAllocManager(Math.min(defaultDecodeMemSize, (long) (pool / 3 * 2)));
        MemoryAllocManager compressMemMgr = new MemoryAllocManager(Math.min(defaultDecodeMemSize, (long) (pool - decodeMemMgr.getMaxSize())));
        LogUtils.i("Default decode mem size: %d", decodeMemMgr.getMaxSize());
        LogUtils.i("Default compress mem size: %d", compressMemMgr.getMaxSize());
        // If querying external storage throws, the flag stays false and output falls back to the
        // internal cache directory.
        boolean sdcardMounted = false;
        try {
            sdcardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        File defaultOutputDir;
        if (sdcardMounted) {
            defaultOutputDir = context.getExternalCacheDir();
        } else {
            defaultOutputDir = context.getCacheDir();
        }
        // Only the path is built here; nothing creates the compressOut directory.
        File outFile = new File(defaultOutputDir, "compressOut");
        String defaultOutDirPath = outFile.getAbsolutePath();
        LogUtils.i("Default output path: %s", defaultOutDirPath);
        // Decoding and compressing go through the native-config factories, and results default to
        // file paths under the directory above.
        CompressManager.Config config = new CompressManager.Config()
                .setDecodeMemMgr(decodeMemMgr)
                .setCompressMemMgr(compressMemMgr)
                .setDecodeFactory(new NativeConfigDecodeFactory())
                .setEngineFactory(new NativeConfigCompressFactory())
                .setDefaultOps(opsMap)
                .setDefaultOutputType(CompressResult.OutputType.FilePath)
                .setImageFormatChecker(new DefaultImageFormatChecker())
                .setDefaultOutDirPath(defaultOutDirPath);
        return config;
    }

    public boolean isDebug() {
        return debug;
    }

    public InitConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public CompressManager.Config getMgrConfig() {
        return mgrConfig;
    }

    public InitConfig setMgrConfig(CompressManager.Config mgrConfig) {
        this.mgrConfig = mgrConfig;
        return this;
    }
}
