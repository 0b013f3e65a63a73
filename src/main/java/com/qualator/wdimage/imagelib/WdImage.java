/*
 * Creates one process-wide instance that sets up and starts Fresco's image pipeline once, then
 * exposes the settings it read. initialize turns a WdImageConfig into an ImagePipelineConfig: an
 * OkHttp-backed network fetcher, a disk cache in a named directory, a small byte-array pool and,
 * on Android 9 when enabled, WebP decoder overrides. It then hands that config to Fresco and
 * RegionDecodeManager. System memory callbacks registered last are mapped to Fresco trim types and
 * passed to DefaultMemoryTrimmableRegistry.getInstance(), which initialize also gives to the
 * pipeline and the pool. Most getters read fields that initialize sets, so they expect it to have
 * run first.
 */
package com.qualator.wdimage.imagelib;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PoolParams;
import com.jalnelix.android.lib.adapter.DnsAdapter;
import com.qualator.wdimage.imagelib.fetch.CustomOkHttpNetworkFetcher;
import com.qualator.wdimage.imagelib.util.UrlCacheStatsTracker;
import com.qualator.wdimage.imagelib.util.ImageUtTracker;
import com.qualator.wdimage.imagelib.util.DeviceCapabilities;
import com.qualator.wdimage.imagelib.util.DiskCacheUtil;
import com.qualator.wdimage.imagelib.util.TrafficSavePrefs;
import com.qualator.wdimage.imagelib.widget.DefaultMemoryTrimmableRegistry;
import com.qualator.wdimage.imagelib.widget.StaticWebpDecoder;
import com.qualator.wdimage.imagelib.widget.region.RegionDecodeManager;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import melrelor.executor.ImageExecutorSupplier;
import melrelor.image.UrlFormatter;

/**
 * <p>
 * WdImage入口的单例类,初始化Fresco
 * <p>
 */
public class WdImage {

    /**
     * Joins a fixed prefix with the version from BuildConfig, giving "androidImgCenter/1.0.4" for
     * the version shown.
     */
    public String libVersionStr = "androidImgCenter/" + BuildConfig.VERSION_NAME;

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * reference to a half-built object.
     */
    private static volatile WdImage mWdImage;
    /**
     * Guarded by sync: it is read and written only inside synchronized (sync) blocks.
     */
    private boolean isInit;
    private Object sync = new Object();

    /**
     * Registered on the context at the end of initialize. It turns platform trim levels into
     * Fresco trim types.
     */
    private ComponentCallbacks2 callbacks2 = new ComponentCallbacks2() {

        @Override
        public void onTrimMemory(int level) {
            // Stays null for any level outside the seven cases below, and then nothing is trimmed.
            MemoryTrimType type = null;
            switch (level) {
                // The app's UI is no longer visible, so this is treated as going to the
                // background.
                case TRIM_MEMORY_UI_HIDDEN:
                    type = MemoryTrimType.OnAppBackgrounded;
                    break;

                // The process is still in the foreground but the system is short on memory.
                case TRIM_MEMORY_RUNNING_MODERATE:
                case TRIM_MEMORY_RUNNING_LOW:
                case TRIM_MEMORY_RUNNING_CRITICAL:
                    type = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
                    break;

                // The process is in the background and may be killed, with the risk growing from
                // BACKGROUND to COMPLETE.
                case TRIM_MEMORY_BACKGROUND:
                case TRIM_MEMORY_MODERATE:
                case TRIM_MEMORY_COMPLETE:
                    type = MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
                    break;
            }
            if (type != null) {
                DefaultMemoryTrimmableRegistry.getInstance()
                                  .trim(type);
            }
        }

        // Configuration changes have no effect on the image caches.
        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        // A low-memory signal is treated like the most severe background trim.
        @Override
        public void onLowMemory() {
            DefaultMemoryTrimmableRegistry.getInstance()
                              .trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
        }
    };

    private WdImage() {


    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static WdImage getInstance() {

        if (mWdImage == null) {
            synchronized (WdImage.class) {
                if (mWdImage == null) {
                    mWdImage = new WdImage();
                }
            }
        }
        return mWdImage;
    }

    /**
     * Returns null until initialize has copied the formatter from the config.
     */
    public UrlFormatter getExtensionPreProcessor() {
        return mExtensionPreProcessor;
    }

    private UrlFormatter mExtensionPreProcessor;

    private Context mContext;
    private boolean mIsDebug;
    private String mImgFormat;
    private String mBaseCacheDirName;
    private boolean mIsUrlFormat;
    @Deprecated
    private boolean mBlurLoad;



    /**
     * Passes a null config, which initialize replaces with a default built one.
     */
    public void initialize(Context context) {

        initialize(context, null);
    }

    /**
     * Only the first call that reaches the end does any work. Later calls return at once, even if
     * they pass a different config.
     */
    public void initialize(Context context, WdImageConfig config) {
        synchronized (sync) {
            if (isInit) {
                return;
            } else {
                Preconditions.checkNotNull(context);
                // The application context is kept so that holding it in this singleton never keeps
                // an Activity alive.
                mContext =
                        context instanceof Application ? context :
                                context.getApplicationContext();

                if (config == null) {
                    config = WdImageConfig.builder()
                                          .build();
                }
                // Runs before isCustomWebpInPie is checked further down.
                DeviceCapabilities.initConfig(context);
                mIsDebug = config.isDebug();
                mIsUrlFormat = config.isUrlFormat();
                mImgFormat = config.getImgFormat();

                // For example, a config directory name "img" gives the cache directory
                // "img_image_cache".
                mBaseCacheDirName = config.getDiskCacheDirName() + "_image_cache";
                mExtensionPreProcessor = config.getExtensionPreProcessor();
                // Adds a listener that reports each trim. Exceptions from reporting are swallowed
                // so they never stop the other trimmables.
                DefaultMemoryTrimmableRegistry.getInstance()
                                  .registerMemoryTrimmable(new MemoryTrimmable() {
                                      @Override
                                      public void trim(MemoryTrimType trimType) {
                                          try {
                                              ImageUtTracker.reportMemoryTrim(trimType);
                                          } catch (Exception e) {
                                              //ignore
                                          }
                                      }
                                  });
                ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
                OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
                // Catching Throwable also covers linkage errors. If the adapter cannot be set, the
                // client keeps OkHttp's default DNS.
                try{
                    builder1.dns(new DnsAdapter());
                }catch (Throwable e){
                    e.printStackTrace();
                }
                builder.setNetworkFetcher(new CustomOkHttpNetworkFetcher(builder1.build()));
                builder.setBitmapsConfig(config.getBitmapsConfig());
                // Config sizes are in megabytes and are multiplied by ByteConstants.MB
                // (1,048,576). For example, 100 becomes 104,857,600 bytes.
                DiskCacheConfig mainDiskCacheConfig =
                        DiskCacheConfig.newBuilder(context)
                                       .setBaseDirectoryPath(DiskCacheUtil.getDiskLruCacheDir(context))
                                       .setBaseDirectoryName(mBaseCacheDirName)
                                       .setMaxCacheSize(config.getMaxDiskCacheSizeMb() * ByteConstants.MB)
                                       .setMaxCacheSizeOnLowDiskSpace(config.getMaxDiskCacheSizeOnLowDiskSpaceMb() * ByteConstants.MB)
                                       .setMaxCacheSizeOnVeryLowDiskSpace(config.getMaxDiskCacheSizeOnVeryLowDiskSpaceMb() * ByteConstants.MB)
                                       .build();
                builder.setMainDiskCacheConfig(mainDiskCacheConfig);
                builder.setExecutorSupplier(new ImageExecutorSupplier());
                builder.setDownsampleEnabled(config.isDownsampleEnabled());
                // The method name is spelled as it is in the Fresco API.
                builder.experiment()
                       .setUseDownsampligRatioForResizing(config.isUseDownsamplingRatioForResizing());
                //内存复用池配置
                builder.setMemoryTrimmableRegistry(DefaultMemoryTrimmableRegistry.getInstance());
                builder.setImageCacheStatsTracker(new UrlCacheStatsTracker());
                // Sets a single bucket of 16 KB buffers, keeping up to 64 of them.
                SparseIntArray bucketsArray = new SparseIntArray();
                bucketsArray.put(16 * 1024, 64);
                // The soft cap is 1 MB and the hard cap is 2 MB. Sixty-four 16 KB buffers fill
                // exactly the 1 MB soft cap.
                PoolParams byteArrayPoolParams = new PoolParams(1 * ByteConstants.MB, 2 * ByteConstants.MB, bucketsArray);
                // The pool registers with the same trim registry so memory pressure can shrink it.
                // The decoder below reuses this factory.
                PoolFactory poolFactory = new PoolFactory(PoolConfig.newBuilder()
                        .setSmallByteArrayPoolParams(byteArrayPoolParams)
                        .setMemoryTrimmableRegistry(DefaultMemoryTrimmableRegistry.getInstance())
                        .build());
                builder.setPoolFactory(poolFactory);
                // This matches API level 28 only, not the versions above or below it.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    // Android 9 上按配置使用自定义的 WebP 解码器
                    if (DeviceCapabilities.isCustomWebpInPie()) {
                        // One decoder instance handles all four WebP variants. Other formats keep
                        // Fresco's default decoders.
                        StaticWebpDecoder imageDecoder = new StaticWebpDecoder(poolFactory);
                        ImageDecoderConfig imageDecoderConfig = ImageDecoderConfig.newBuilder()
                                .overrideDecoder(DefaultImageFormats.WEBP_EXTENDED, imageDecoder)
                                .overrideDecoder(DefaultImageFormats.WEBP_EXTENDED_WITH_ALPHA, imageDecoder)
                                .overrideDecoder(DefaultImageFormats.WEBP_SIMPLE, imageDecoder)
                                .overrideDecoder(DefaultImageFormats.WEBP_LOSSLESS, imageDecoder)
                                .build();
                        builder.setImageDecoderConfig(imageDecoderConfig);
                    }
                }
                // Logs only when debug is on, before the pipeline is built.
                printWDImageConfigLog(config);
                // Stored so that RegionDecodeManager and getImagePipelineConfig use the same
                // object Fresco received.
                imagePipelineConfig = builder.build();
                Fresco.initialize(context,
                        imagePipelineConfig);
                RegionDecodeManager.INSTANCE.init(imagePipelineConfig);
                StartupHelper.start();
                // The callbacks are registered on the context passed in, and only on this first
                // full run.
                context.registerComponentCallbacks(callbacks2);
                // Set last, so an exception anywhere above leaves isInit false, and a later call
                // runs the whole sequence again.
                isInit = true;
            }
        }
    }

    /**
     * Fresco.getImagePipeline() needs Fresco to be initialized, so pause and resume assume
     * initialize has run.
     */
    public void pause(){
        Fresco.getImagePipeline().pause();
    }

    public void resume(){
        Fresco.getImagePipeline().resume();
    }

    /**
     * Changes only the stored value. The pipeline config built in initialize is not rebuilt.
     */
    public void setImgFormat(String imgFormat) {
        mImgFormat = imgFormat;
    }

    /**
     * Overrides the value copied from the config at initialize. It is not synchronized with it.
     */
    public void setIsUrlFormat(boolean isUrlFormat) {
        mIsUrlFormat = isUrlFormat;
    }

    public void setDebug(boolean debug) {
        mIsDebug = debug;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isUrlFormat() {
        return mIsUrlFormat;
    }

    public String getImgFormat() {
        return mImgFormat;
    }

    public String getBaseCacheDirName() {
        return mBaseCacheDirName;
    }

    //流量设置开关
    public boolean isTrafficSaveEnable(){
        // Reads through mContext, which is null until initialize or initForTest sets it.
        return TrafficSavePrefs.isTrafficSaveEnabled(mContext);
    }

    public void setTrafficSaveEnable(boolean iswifi){
        TrafficSavePrefs.setTrafficSaveEnabled(mContext,iswifi);
    }

    /**
     * Prints every size-related config field in one debug line. It relies on mIsDebug having been
     * set just before it is called.
     */
    private void printWDImageConfigLog(WdImageConfig config) {
        if (mIsDebug) {
            Log.d("WdImage",
                  "WDImageComponent init..." + "Config:" + "DiskCacheDir->" +
                  config.getDiskCacheDirName() + "," + "MaxDiskCacheSize->" +
                  config.getMaxDiskCacheSizeMb() + "," + "MaxDiskCacheSizeOnLowDiskSpace->" +
                  config.getMaxDiskCacheSizeOnLowDiskSpaceMb() +
                  "," + "MaxDiskCacheSizeOnVeryLowDiskSpace->" +
                  config.getMaxDiskCacheSizeOnVeryLowDiskSpaceMb() + "," +
                  "BitmapConfig->" + config.getBitmapsConfig() + "," + "UrlFormat->" +
                  config.isUrlFormat() + "," + "ImgFormat->" + config.getImgFormat() + "," +
                  "IsDebug->" + config.isDebug());
        }
    }

    /**
     * Synchronizing on sync makes the value written at the end of initialize visible to other
     * threads.
     */
    public boolean isInit() {
        synchronized (sync) {
            return isInit;
        }
    }

    /**
     * Sets only the context. Fresco is not started and isInit stays false, so another initialize
     * call still runs fully.
     */
    public void initForTest(Context context) {
        mContext = Preconditions.checkNotNull(context)
                                .getApplicationContext();
    }

    /**
     * Stores the flag only; nothing in this class reads it besides isBlurLoad.
     */
    @Deprecated
    public void setBlurLoad(boolean mBlurLoad) {
        this.mBlurLoad = mBlurLoad;
    }

    @Deprecated
    public boolean isBlurLoad() {
        return mBlurLoad;
    }

    @Deprecated
    public ConcurrentHashMap<String, String> getUrlMap() {
        return mUrlMap;
    }

    @Deprecated
    private  ConcurrentHashMap<String, String> mUrlMap = new ConcurrentHashMap<>(200);

    private ImagePipelineConfig imagePipelineConfig;

    /**
     * Returns null before initialize has built the config.
     */
    @Deprecated
    public ImagePipelineConfig getImagePipelineConfig() {
        return imagePipelineConfig;
    }
}
