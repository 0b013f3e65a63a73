/*
 * Process-wide entry point for image compression: a lazily created singleton that, on first use,
 * builds the default CompressManager.Config from InitConfig and keeps it as the shared template.
 * get returns the singleton and with returns a new CompressManager. Both initialize first, so the
 * instance setters always find a config to change. Each manager receives a clone of the template
 * taken under the instance lock, then each registered IManagerApplyer can adjust it. Applyers live
 * in a static list that does not depend on initialization.
 */
package com.jalnelix.android.lib.imagecompress;

import android.content.Context;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.decoder.DecodeFactory;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManagerFactory;
import com.jalnelix.android.lib.imagecompress.base.memory.MemoryAllocManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VDImageCompress {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile VDImageCompress sInstance;
    /**
     * Copy-on-write so getCompressManager can iterate while other threads add or remove applyers;
     * a loop sees the list as it was when the loop began.
     */
    private static List<IManagerApplyer> sApplyList = new CopyOnWriteArrayList<>();
    private Context appContext;
    /**
     * Read outside the lock in init. It is written only after all fields are set, so a thread that
     * sees true also sees them.
     */
    private volatile boolean isInit = false;
    /**
     * Template config: the synchronized setters change it, and a clone of it is taken for each new
     * manager.
     */
    private CompressManager.Config defaultCompressConfig;
    private CompressManagerFactory managerFactory;


    /**
     * Static, so applyers can be registered before any instance exists; the same applyer added
     * twice runs twice.
     */
    public static void addManagerApplyer(IManagerApplyer applyer) {
        sApplyList.add(applyer);
    }

    public static void removeManagerApplyer(IManagerApplyer applyer) {
        sApplyList.remove(applyer);
    }

    public static void clearManagerApplyer() {
        sApplyList.clear();
    }

    /**
     * 初始化并返回实例
     */
    public static VDImageCompress get(Context context) {
        // init does work only on the first call; later calls with any non-null context reuse the
        // existing setup.
        VDImageCompress.getInstance().init(context);
        return VDImageCompress.getInstance();
    }

    /**
     * 初始化并返回一个CompressManager
     */
    public static CompressManager with(Context context) {
        VDImageCompress.getInstance().init(context);
        // A new manager is built on every call rather than cached.
        return getInstance().getCompressManager(context);
    }

    /**
     * Reads the logger flag, which init sets to false during first initialization.
     */
    public static boolean isDebug() {
        return LogUtils.isDebug();
    }

    /**
     * 全局设置默认的压缩选项
     */
    public synchronized VDImageCompress setDefaultCompressOptions(ImageFormat format, CompressOptions options) {
        checkNullArg(format);
        checkNullArg(options);
        // A mismatch between the options' output format and the key is only logged; the options
        // are stored anyway.
        if (options.getCompressFormat(format) != format) {
            LogUtils.w("source image format not same as compress format");
        }
        // Mutates the template in place; managers from later with calls pick the change up through
        // their snapshot.
        defaultCompressConfig.getDefaultOps().put(format, options);
        return this;
    }

    /**
     * 全局设置默认压缩引擎工厂
     */
    public synchronized VDImageCompress setEngineFactory(CompressEngineFactory factory) {
        checkNullArg(factory);
        defaultCompressConfig.setEngineFactory(factory);
        return this;
    }

    /**
     * 全局设置默认图片解码器工厂
     */
    public synchronized VDImageCompress setDecodeFactory(DecodeFactory factory) {
        checkNullArg(factory);
        defaultCompressConfig.setDecodeFactory(factory);
        return this;
    }

    /**
     * 全局设置默认图片格式检查器
     */
    public synchronized VDImageCompress setImageFormatChecker(ImageFormatChecker checker) {
        checkNullArg(checker);
        defaultCompressConfig.setImageFormatChecker(checker);
        return this;
    }

    /**
     * 全局设置图片解码内存分配器
     */
    public synchronized VDImageCompress setDecodeMemMgr(MemoryAllocManager manager) {
        checkNullArg(manager);
        defaultCompressConfig.setDecodeMemMgr(manager);
        return this;
    }

    /**
     * 全局设置图片压缩内存分配器
     */
    public synchronized VDImageCompress setCompressMemMgr(MemoryAllocManager manager) {
        checkNullArg(manager);
        defaultCompressConfig.setCompressMemMgr(manager);
        return this;
    }

    /**
     * 全局设置默认输出路径
     */
    public synchronized VDImageCompress setDefaultOutDirPath(String outDirPath) {
        checkNullArg(outDirPath);
        defaultCompressConfig.setDefaultOutDirPath(outDirPath);
        return this;
    }

    /**
     * Hook run on every manager that with creates, in registration order, after the factory has
     * built it from the snapshot.
     */
    public interface IManagerApplyer {
        void onApply(CompressManager manager);
    }

    /**
     * 获取一份 defaultCompressConfig 的快照
     */
    public synchronized CompressManager.Config getDefaultCompressConfigSnapshot() {
        return defaultCompressConfig.clone();
    }


    /********************************Private methods*************************************/

    private static VDImageCompress getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists.
        if (sInstance == null) {
            synchronized (VDImageCompress.class) {
                if (sInstance == null) {
                    sInstance = new VDImageCompress();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so get and with are the only ways to reach an instance, and both initialize it
     * first.
     */
    private VDImageCompress() {
    }

    private void init(final Context context) {
        // A null context is rejected even after initialization.
        if (context == null) {
            throw new IllegalArgumentException("argument context should not be null");
        }
        if (!isInit) {
            synchronized (this) {
                if (!isInit) {
                    // Debug logging is forced off here; InitConfig's debug flag is not consulted.
                    LogUtils.setDebug(false);
                    InitConfig config = InitConfig.createDefaultConfig(context);
                    // Keeps the application context rather than the caller's, which may have a
                    // shorter lifetime.
                    appContext = context.getApplicationContext();
                    defaultCompressConfig = config.getMgrConfig();
                    managerFactory = new CompressManagerFactory();
                    isInit = true;
                }
            }
        }
    }

    private CompressManager getCompressManager(Context context) {
        // The factory receives a fresh clone of the template rather than the template itself.
        CompressManager manager = managerFactory.get(context, getDefaultCompressConfigSnapshot());
        // Applyers run on the caller's thread; an exception from one stops the loop and propagates
        // out of with.
        for (IManagerApplyer applyer : sApplyList) {
            applyer.onApply(manager);
        }
        return manager;
    }

    /**
     * Shared guard for the setters; it throws before any state is touched.
     */
    private void checkNullArg(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("argument should not be null!");
        }
    }

}
