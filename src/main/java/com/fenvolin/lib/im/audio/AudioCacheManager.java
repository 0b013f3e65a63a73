/*
 * Builds and holds, as static state, the file loader and disk cache used for audio downloads. init
 * builds them once through setupLoader, and release only clears the flag so that the next init
 * builds a new loader and cache. The getters return null until init has run. Cached files live in
 * an audios folder under the storage cache directory, and clearCache empties that cache and also
 * releases the IM image loader.
 */
package com.fenvolin.lib.im.audio;

import android.content.Context;

import com.fenvolin.lib.file.loader.Configuration;
import com.fenvolin.lib.file.loader.DefaultConfigurationFactory;
import com.fenvolin.lib.file.loader.FileLoader;
import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.cache.disk.impl.UnlimitedDiscCache;
import com.fenvolin.lib.file.loader.cache.disk.impl.ext.LruDiskCache;
import com.fenvolin.lib.file.loader.cache.disk.naming.Md5FileNameGenerator;
import com.fenvolin.lib.file.loader.download.BaseFileDownloader;
import com.fenvolin.lib.file.loader.util.QueueProcessingType;
import com.fenvolin.lib.file.loader.util.StorageUtils;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageLoader;
import com.fenvolin.lib.im.util.ImLog;

import java.io.File;

/**
 * Manager class that used to get audio loader
 */
public class AudioCacheManager {

    /**
     * Makes init run setupLoader only once; repeated calls keep the existing loader until release
     * clears the flag.
     */
    private static boolean initialized;
    private static FileLoader fileLoader;
    private static DiskCache diskCache;

    public static void init(Context context){
        if(initialized){
            return;
        }
        setupLoader(context);
        initialized = true;
    }

    /**
     * Allows the loader to be set up again on the next init
     */
    public static void release(){
        initialized = false;
    }

    private static void setupLoader(Context context){
        File cacheDir = getAudioCacheDir(context);
        DiskCache cache = null;
        try{
            // If the LRU cache cannot be built, the exception is swallowed and cache stays null,
            // so the unlimited cache below is used instead; both use an Md5FileNameGenerator, so
            // files are named the same way either way.
            cache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 0, 500);
        }catch (Exception e){
            // falls back to an unlimited cache below
        }
        if(cache == null){
            cache = new UnlimitedDiscCache(cacheDir, null, new Md5FileNameGenerator());
        }
        diskCache = cache;
        // Downloads run on an executor made with arguments 4 and 5 and FIFO queue processing, with
        // the chosen cache attached to the configuration.
        Configuration config = new Configuration.Builder()
                .setDownloadExecutor(DefaultConfigurationFactory.createExecutor(4,
                        5, QueueProcessingType.FIFO))
                .setDiskCache(cache)
                .setDownloader(new BaseFileDownloader(context, 10*1000, 50*1000))
                .build();
        fileLoader = new FileLoader(config);
    }

    /**
     * Returns null if init has not run yet.
     */
    public static FileLoader getFileLoader(){
        return fileLoader;
    }


    public static DiskCache getDiskCache(){
        return diskCache;
    }

    public static File getAudioCacheDir(Context context){
        return new File(StorageUtils.getCacheDirectory(context), "audios");
    }

    /**
     * The disk cache and the image loader are cleared in separate try blocks, so a failure in one
     * is logged and does not stop the other; nothing is thrown to the caller.
     */
    public static void clearCache(){
        if(diskCache != null){
            try {
                diskCache.clear();
            }catch (Exception e){
                e.printStackTrace();
                ImLog.warn("clearCache fail");
            }
        }
        try {
            ImageLoader imageLoader = IMLoadImageUtil.getImageLoader();
            if (imageLoader != null) {
                imageLoader.release();
            }
        }catch (Exception e){
            ImLog.warn("clearCache fail");
        }
    }

}
