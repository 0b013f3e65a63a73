/*
 * Places one class loader between the app's class loader and the system class loader by
 * reparenting both through reflection, so every class the app loader delegates upward passes
 * through loadClass here. loadClass rejects names FastClassLocationHelper marks as not loadable
 * and redirects stub activity names to their real class. It then tries, in order, the app loader
 * for Apache HTTP packages on Android 9+, the system loader, the host APK's own paths and finally
 * the plugin bundles. findClassFromModules locates candidate bundles by class name, polling until
 * one is known or all bundles have loaded, installs any that were parsed but not yet installed,
 * and falls back to ZUtil.loadClassFromAllBundle.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalnelix.android.lib.configmap.ConfigMap;
import com.qualator.framework.hack.ReflectUtil;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import dalvik.system.PathClassLoader;

import java.util.Map;
import java.util.Set;

public class DispatchClassLoader extends PathClassLoader {

    /**
     * Set once by init; getInstance returns null before that.
     */
    private static DispatchClassLoader mInstance;

    /**
     * Both are saved in the constructor: the app loader and its original parent, read before
     * reparenting turns the app loader's parent into this instance.
     */
    private static ClassLoader mSysClassLoader;
    private static ClassLoader mAppClassLoader;

    private final static ZLogger logger = ZLogger.getDefaultLogger();

    private static final int SHORT_WAIT_INTERVAL = 5;
    private static final int WAIT_INTERVAL = 50;
    public static boolean isLexFormat = DexFileUtil.isLexFormat();

    /**
     * The empty dex path gives this loader no classes of its own, so super.loadClass reaches only
     * its parent. mSysClassLoader is read before the second setParentClassLoader call; read
     * afterwards it would be this loader itself. The helpers are initialised first because
     * loadClass relies on them.
     */
    private DispatchClassLoader(Context context) {
        super("", context.getClassLoader().getParent());
        ZUtil.init();
        ReflectUtil.init();
        StubActivityHelper.init();
        FastClassLocationHelper.init();
        logger.d("init dispatch classloader");
        mAppClassLoader = context.getClassLoader();
        mSysClassLoader = mAppClassLoader.getParent();

        ReflectUtil.setParentClassLoader(this, mSysClassLoader); // 自定义classloader设置父classloader为系统classloader
        ReflectUtil.setParentClassLoader(mAppClassLoader, this); // 应用classloader设置父classloader为自定义classloader
    }

    public static DispatchClassLoader getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so that concurrent first calls build and reparent only once.
     */
    public static synchronized void init(Context context) {
        if (mInstance == null) {
            mInstance = new DispatchClassLoader(context);
        }
    }

    public static ClassLoader getSystemClassLoader() {
        return mSysClassLoader;
    }

    public static ClassLoader getAppClassLoader() {
        return mAppClassLoader;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, false);
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        if (className.contains("MXSmartBarUtils")) {
            Log.w("MXSmartBarUtils", "from DispatchClassLoader");
        }

        // 如果不希望加载的类，不进行加载
        if (FastClassLocationHelper.cantLoadByAllBundle(className)) {
            logger.w("This class does not exist, ignored. class name:" + className);
            throw new ClassNotFoundException(className);
        }

        // 获取真正类名，即如果已经通过插桩方式进行了重定向，那么需要获取真正的类名
        String realClassName = StubActivityHelper.getRealActivityName(className);
        // A non-empty real name wins before any other lookup; Class.forName resolves it through
        // the loader that defined this class.
        if (null != realClassName && realClassName.length() > 0) {
            return Class.forName(realClassName);
        }
        Class<?> clazz = null;

        // Android 9 以上，Apache HTTP Client 相关包直接从应用classloader中查找
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (className.startsWith("org.apache.commons.codec.") || className.startsWith("org.apache.commons.logging.")
                    || className.startsWith("org.apache.http.")) {
                // A null result leaves clazz null, and the search goes on to the system loader.
                clazz = ReflectUtil.findClass(mAppClassLoader, className);
            }
        }

        // 从系统classloader中获取class，用try/catch包裹，屏蔽ClassNotFoundException异常
        try {
            if (null == clazz) { // 不能用Class.forName()去进行加载，否则会交给应用classloader去加载
                // Any Throwable is swallowed here, so a miss in the system loader falls through to
                // the host lookup.
                clazz = super.loadClass(className, false);
            }
        } catch (Throwable ignored) {
            // ignored
        }

        // 从host apk的classloader加载类
        if (null == clazz) {
            clazz = ReflectUtil.findClass(mAppClassLoader, className); // 只能在每个classloader里面的PathList进行查找需要的class
        }

        // 从插件Bundle里面加载类
        // 说明：Bundle之间干扰很难避免，如果两个Bundle同时存在相同的类，这样会得到不一致的加载结果
        if (null == clazz) {
            try {
                // 在所有已安装的插件中进行查找
                clazz = findClassFromModules(className);
            } catch (ClassNotFoundException e) {
                // ignored
            }
        }

        // Every source missed: the name goes to insertUnrealClass, the stack is printed only in
        // debug builds and only for names ZUtil.isSelfClass accepts, and the miss is tracked
        // before throwing.
        if (null == clazz) {
            FastClassLocationHelper.insertUnrealClass(className); // 插入到不会存在该类的Set
            if (ZLogger.isDebug()) {
                if (ZUtil.isSelfClass(className)) {
                    ZUtil.printMethodCallStack();
                }
            }
            MonitorHelper.trackClassNotFoundError(className);
            logger.w("[DispatchClassLoader]-can't find class:" + className);
            throw new ClassNotFoundException(className);
        }

        return clazz;
    }

    /**
     * Returns the class or throws ClassNotFoundException, which loadClass swallows before doing
     * its own miss handling.
     */
    private Class<?> findClassFromModules(String className) throws ClassNotFoundException {
        Class<?> clazz = null;
        BundleManager bundleManager = BundleManager.getInstance(HostRuntimeArgs.mApplication);

        // Bundle是否已经安装完毕
        if (ZLogger.isDebug()) { // 只对调试版本进行
            // 这里仅仅只是验证代码的正确性
            if (!bundleManager.isAllBundleLoaded()) {
                logger.d("There should be wait when load class:" + className);
            }
        }

        Set<Bundle> bundles = null;

        // 先尝试定位插件，在所有插件加载完毕之前短暂等待
        if (ConfigMap.getDefault().isFastApp()) {
            final Object bundleLock = new Object();
            synchronized (bundleLock) {
                while (true) {
                    boolean isAllBundleLoaded = bundleManager.isVolatileAllBundleLoaded();
                    if (bundles == null) {
                        bundles = FastClassLocationHelper.getBundleByClassName(className);
                    }

                    if (bundles != null || isAllBundleLoaded) {
                        break;
                    }

                    try {
                        bundleLock.wait(SHORT_WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
            }
        }

        // 如果还是没有找到，等待所有的Bundle加载完毕，注意这时会影响启动时间
        if (bundles == null) {
            // Second wait, 50 ms per poll on isAllBundleLoaded; each pass looks the bundles up
            // again before sleeping, so a bundle that appears ends the loop at the next condition
            // check.
            bundles = FastClassLocationHelper.getBundleByClassName(className); // 再次查找，找到所有可能的Bundle
            Object allBundleLock = new Object();
            synchronized (allBundleLock) { // 进行等待
                while (!bundleManager.isAllBundleLoaded() && (bundles == null)) { // 如果所有的Bundle都加载完毕，跳出循环，如果有该类存在，也跳出循环
                    try {
                        bundles = FastClassLocationHelper.getBundleByClassName(className);
                        allBundleLock.wait(WAIT_INTERVAL);
                        logger.v("[DispatchClassLoader]wait all bundle loaded, Thread: " +
                                Thread.currentThread().getName());
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
            }

            Map<String, Bundle> mInstalledBundles = bundleManager.getInstalledBundle();
            // Reached when bundles were located yet BundleManager reports none installed; this
            // throws instead of trying to load.
            if ((bundles != null) && (mInstalledBundles == null || mInstalledBundles.size() == 0)) {
                logger.e("There is nothing bundle, it is impossible");
                throw new ClassNotFoundException(className);
            }

        }

        // One last lookup, now that the waiting above has ended.
        if (bundles == null) {
            bundles = FastClassLocationHelper.getBundleByClassName(className); // 再次查找，找到所有可能的Bundle
        }

        if (bundles != null) {

            for (Bundle bundle : bundles) {
                // Bundles that were parsed but never installed are installed before any class is
                // loaded from them.
                if (PluginInfo.RuntimeStatus.PARSED_WAIT_INSTALL == bundle.mPluginInfo.status) {
                    BundleManager.getInstance(HostRuntimeArgs.mApplication).installBundle(bundle);
                }
            }

            try {
                if (ZLogger.isDebug()) {
                    // Debug-only check: warns when a lazy-load bundle without successful dex
                    // optimisation is needed before BundleManager reports the non-lazy bundles
                    // installed.
                    if (isAffectStartup(bundles) && !bundleManager.isNotLazyBundleInstalled()) {
                        logger.e("[DispatchClassLoader]Load this class will affect startup time, className:" + className);
                        ZUtil.printMethodCallStack();
                    }
                }

                // Bundles are tried in the set's iteration order, and the first non-null class
                // ends the loop.
                for (Bundle bundle : bundles) {
                    // 通过对应的Bundle加载类
                    clazz = bundle.loadClass(className);
                    if (clazz != null) {
                        break;
                    }
                }
                if (clazz != null) {
                    return clazz;
                }
                logger.e("[DispatchClassLoader]Positioning bundle, but fail to load, bundle:" + bundles.toString()
                        + ", className:" + className);
                MonitorHelper.reportError("[DispatchClassLoader]Positioning bundle, but fail to load, bundle:" + bundles.toString()
                        + ", className:" + className);
            } catch (Throwable e) {
                // A Throwable from loading is only logged; clazz stays null, so the traversal
                // fallback below still runs.
                logger.e("[DispatchClassLoader]Positioning bundle, but fail to load, bundle:" + bundles.toString()
                        + ", className:" + className, e);
            }
        } else {
            // 无法通过类名定位到插件，忽略列表之外的类记录错误
            if (!FastClassLocationHelper.isIgnore(className)) {
                logger.e("[DispatchClassLoader]Unable to locate class by class name, className:" + className);
            }
        }

        // Reached whenever no located bundle returned the class, including when none was located;
        // a hit here is reported because the name lookup did not point to it.
        if (clazz == null) {
            clazz = ZUtil.loadClassFromAllBundle(className);
            if (null != clazz) {
                // 注册表中不存在该类，通过遍历所有Bundle才加载到，上报记录
                MonitorHelper.trackTraverseError(className); // 上报
                logger.w("[DispatchClassLoader]-find class by traversing, please check[" + className + "]");
            }
        }


        if (null == clazz) {
            logger.e("[DispatchClassLoader]-can't find class:" + className);
            throw new ClassNotFoundException(className);
        }

        return clazz;
    }

    // 是否会影响启动
    private boolean isAffectStartup(Set<Bundle> bundles) {
        if (null == bundles || bundles.size() == 0) {
            return false;
        } else {
            for (Bundle bundle : bundles) {
                if (bundle.mPluginInfo.isLazyLoad) {
                    if (!bundle.isDexOptSuccess()) { // LazyLoad的Bundle，如果未dex2oat成功，这里需要报出异常
                        return true;
                    }

                }
            }

            return false;
        }
    }

}
