/*
 * Class loader for one plugin. It loads the plugin's dex through DexFile, serves resources from
 * the plugin file opened as a zip, and finds native libraries in the given search path. Class
 * lookup is layered: the plugin's own dex, the dispatch system loader, the host app loader, then
 * the bundle that FastClassLocationHelper maps the class to, waiting for bundles to load if
 * needed, and finally a scan of all bundles. Class names may carry a '#bundle' suffix that is
 * stripped before loading. On ART, construction checks existing oat output in the main process and
 * sets the dex2oat switch before and after the load.
 */
package com.qualator.framework.bundle;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.configmap.ConfigMap;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.framework.hack.ReflectUtil;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.runtime.OatFile;
import com.qualator.framework.util.ARTRuntimeUtil;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

@Export
public final class BundleClassLoader extends ClassLoader {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    /**
     * 轮询查找的间隔
     */
    private static final int WAIT_INTERVAL = 50;
    /**
     * Poll interval in milliseconds for the fast-app wait in loadClass; WAIT_INTERVAL is used by
     * the slower wait.
     */
    private static final int SHORT_WAIT_INTERVAL = 5;
    /**
     * Null when loading failed; isDexOptSucceed and loadClassBySelf both go by this.
     */
    private DexFile mDexFile;
    private Bundle mBundle;
    private File mFile;
    private ZipFile mZipFile;
    private String mNativePath;
    private File[] mNativeLibraryDirectories;

    /**
     * Every failure while loading the dex is caught and reported, so the object is always built;
     * callers learn of failure only through isDexOptSucceed, which is also copied into the bundle
     * at the end.
     */
    public BundleClassLoader(String dexPath, String outputDir, String librarySearchPath, Bundle bundle) {
        super(DispatchClassLoader.getSystemClassLoader());
        try {
            final String dexOutputPath = DexFileUtil.generateOutputName(dexPath, outputDir);

            if (ARTRuntimeUtil.isVMArt()) {
                //主进程中校验已有的oat文件，无效则删除
                if (ZUtil.isInMainProcess(Framework.appContext())) {
                    File oatFile = new File(dexOutputPath);
                    // A missing or empty oat file is left alone; a non-empty one not yet marked
                    // valid is parsed, and a parse failure deletes it and clears hasDex2Oat.
                    if (oatFile.exists() && oatFile.length() > 0L) {
                        if (!bundle.mPluginInfo.hasDex2Oat) {
                            try {
                                OatFile.fromFile(oatFile);
                                bundle.mPluginInfo.hasDex2Oat = true;
                            } catch (Throwable throwable) {
                                oatFile.delete();
                                Log.e("Dex2OatServiceS", "oat file check error", throwable);
                                bundle.mPluginInfo.hasDex2Oat = false;
                            }
                        }
                    }
                }

                // On first start-up dex2oat is switched off for this load; otherwise the switch is
                // made to match hasDex2Oat, e.g. hasDex2Oat false turns it off.
                if (ARTRuntimeUtil.isFirstStartUp(Framework.appContext())) {
                    if (ARTRuntimeUtil.isDex2oatEnabled()) {
                        ARTRuntimeUtil.setIsDex2oatEnabled(false);
                    }
                } else if (ARTRuntimeUtil.isDex2oatEnabled() != bundle.mPluginInfo.hasDex2Oat) {
                    ARTRuntimeUtil.setIsDex2oatEnabled(bundle.mPluginInfo.hasDex2Oat);
                }
            }

            Log.i("Dex2OatServiceS", "bundle hasDex2Oat:" + bundle.mPluginInfo.hasDex2Oat + " isDex2oatEnabled:" + ARTRuntimeUtil.isDex2oatEnabled());

            //load res
            mFile = new File(dexPath);

            //load dex
            long start = SystemClock.elapsedRealtime();
            mDexFile = DexFile.loadDex(dexPath, dexOutputPath, 0);
            long loadDexFileSpendTime = SystemClock.elapsedRealtime() - start;
            logger.i("DexFile.loadDex time spend:" + loadDexFileSpendTime + " file:" + dexPath);

            if (mDexFile == null) {
                throw new IOException("DexFile load fails");
            }

            // After the load, outside first start-up, dex2oat is switched back on, and a bundle
            // still without valid oat output is handed to BundleDex2OatManager.
            if (ARTRuntimeUtil.isVMArt()) {
                if (!ARTRuntimeUtil.isFirstStartUp(Framework.appContext()) && !ARTRuntimeUtil.isDex2oatEnabled()) {
                    ARTRuntimeUtil.setIsDex2oatEnabled(true);
                }

                if (!bundle.mPluginInfo.hasDex2Oat) {
                    BundleDex2OatManager.start(bundle);
                }
            }
        } catch (Throwable e) {
            logger.e("can't create bundle classloader:" + e.getMessage());
            MonitorHelper.reportException("can't create bundle classloader", e);
        }

        // These run even after a load failure; librarySearchPath must not be null, since
        // splitLibraryPath calls split on it.
        mBundle = bundle;
        this.mNativePath = librarySearchPath;
        mNativeLibraryDirectories = splitLibraryPath(librarySearchPath);
        mBundle.setDexOptSucceed(isDexOptSucceed());
    }

    /**
     * Opens the plugin file on the first resource lookup; an open failure leaves mZipFile null, so
     * that lookup returns null and the next one tries again.
     */
    private void ensureZipFile() {
        if (mZipFile != null) return;

        try {
            mZipFile = new ZipFile(this.mFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isDexOptSucceed() {
        return mDexFile != null;
    }

    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException {
        return loadClass(className, false);
    }

    @Override
    public Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // Strips a '#bundle' suffix; e.g. 'a.B#lib' is loaded as 'a.B'.
        String realClassName = unWrapperClassName(className);
        if (className.contains("MXSmartBarUtils")) {
            Log.w("MXSmartBarUtils", "from DispatchClassLoader");
        }

        // A name that FastClassLocationHelper rules out fails at once, without any search.
        if (FastClassLocationHelper.cantLoadByAllBundle(className)) {
            logger.w("This class does not exist, ignored. class name:" + className);
            throw new ClassNotFoundException(className);
        }

        Class<?> clazz = null;
        Throwable customClassLoadError = null;

        try {
            //load class in self.
            clazz = loadClassBySelf(realClassName);
        } catch (ClassNotFoundException ignore) {
        }

        // Only the system loader's error is kept, to become the cause if every later step also
        // fails.
        if (clazz == null) {
            try {
                clazz = DispatchClassLoader.getSystemClassLoader().loadClass(realClassName);
            } catch (Throwable e) {
                customClassLoadError = e;
            }
        }

        if (clazz == null) {
            //从宿主App的ClassLoader中查找
            clazz = ReflectUtil.findClass(DispatchClassLoader.getAppClassLoader(), realClassName);
        }

        if (clazz == null) {//转发到包对应的bundle
            BundleManager bundleManager = BundleManager.getInstance(HostRuntimeArgs.mApplication);
            ConfigMap configMap = ConfigMap.getDefault();

            Set<Bundle> bundleSet = null;
            // In fast-app mode this polls every 5 ms until the class maps to a bundle or the
            // volatile all-loaded flag is set.
            if (configMap.isFastApp()) {
                //以短间隔轮询，直到定位到Bundle或所有Bundle加载完成
                Object latch = new Object();
                synchronized (latch) {
                    do {
                        try {
                            boolean allBundleLoaded = bundleManager.isVolatileAllBundleLoaded();
                            if (bundleSet == null) {
                                bundleSet = FastClassLocationHelper.getBundleByClassName(realClassName);
                            }
                            if (bundleSet != null || allBundleLoaded) {
                                break;
                            }
                            latch.wait(SHORT_WAIT_INTERVAL);
                        } catch (InterruptedException ignore) {
                        }
                    } while (true);
                }
            }

            // Otherwise, or if the fast loop ended without a mapping, this polls every 50 ms until
            // all bundles are loaded or a mapping appears. It then looks up once more, so a
            // mapping made by the final load is not missed.
            if (bundleSet == null) {
                bundleSet = FastClassLocationHelper.getBundleByClassName(realClassName);
                Object latch = new Object();
                synchronized (latch) {
                    while (!bundleManager.isAllBundleLoaded() && bundleSet == null) {
                        try {
                            bundleSet = FastClassLocationHelper.getBundleByClassName(realClassName);
                            latch.wait(WAIT_INTERVAL);
                            logger.v("[BundleClassLoader]wait all bundle loaded, Thread: " + Thread.currentThread().getName());
                        } catch (InterruptedException ignore) {
                        }
                    }
                }

                if (bundleSet == null) {
                    bundleSet = FastClassLocationHelper.getBundleByClassName(realClassName);
                }
            }

            if (bundleSet != null) {
                try {
                    // A mapping to this same bundle means its own dex already missed; the
                    // exception thrown here is caught below, and the search falls through to the
                    // scan of all bundles.
                    if (bundleSet.contains(mBundle)) {
                        //如果类在当前的Bundle中，不再转发
                        throw new ClassNotFoundException(realClassName);
                    }


                    if (ZLogger.isDebug() && isAffectStartup(bundleSet) && !bundleManager.isNotLazyBundleInstalled()) {
                        logger.e("[BundleClassLoader]Load this class will affect startup time,className:" + realClassName);
                        ZUtil.printMethodCallStack();
                    }

                    for (Bundle bundle : bundleSet) {
                        // A lazy bundle still waiting is installed before use, and the name passed
                        // on gets this bundle's package as suffix; e.g. 'a.B' asked from bundle
                        // 'p' becomes 'a.B#p'.
                        if (PluginInfo.RuntimeStatus.PARSED_WAIT_INSTALL == bundle.mPluginInfo.status) {
                            BundleManager.getInstance(HostRuntimeArgs.mApplication).installBundle(bundle);
                        }

                        Class<?> tClass = bundle.loadClass(wrapperClassName(realClassName));
                        if (tClass != null) {
                            clazz = tClass;
                            break;
                        }
                    }
                    // The first bundle in the set that returns a class wins; when none does, the
                    // miss is logged and reported, and the scan below runs.
                    if (clazz != null) {
                        return clazz;
                    } else {
                        logger.e("[BundleClassLoader]Positioning bundle, but fail to load, bundle:" + bundleSet.toString() + ", className:" + className);
                        MonitorHelper.reportError("Positioning bundle, but fail to load, bundle:" + bundleSet.toString() + ", className:" + className);
                    }
                } catch (Throwable t) {
                    logger.e("[BundleClassLoader]Positioning bundle, but fail to load, bundle:" + bundleSet.toString() + ", className:" + className + ",error:" + t.getMessage());
                }
            } else {
                logger.e("[BundleClassLoader]Unable to quickly locate class by class name, className:" + realClassName);
            }
        }

        if (clazz == null) {
            //最后没办法了，只能遍历所有的Bundle去查找类加载
            try {
                // Uses the name as received, suffix included; any exception from the scan is
                // treated as not found.
                clazz = ZUtil.loadClassFromAllBundle(className, mBundle);
            } catch (Exception ignored) {
            }

            if (clazz != null) {
                // A class found only by scanning is reported, since no bundle mapping led to it.
                MonitorHelper.trackTraverseError(className);
                logger.w("[BundleClassLoader]-find class by traversing, please check[" + className + "]");
            }
        }

        // Before the final ClassNotFoundException, the name is recorded with
        // FastClassLocationHelper.insertUnrealClass, and the system loader's error is attached as
        // the cause.
        if (clazz != null) {
            return clazz;
        }

        //如果都没有找到,抛出异常
        FastClassLocationHelper.insertUnrealClass(className);
        logger.w("[BundleClassLoader]-can't find class:" + className + ", current bundle:" + mBundle.mPluginInfo.packageName);
        if (ZLogger.isDebug() && ZUtil.isSelfClass(className)) {
            ZUtil.printMethodCallStack();
        }

        throw new ClassNotFoundException(realClassName, customClassLoadError);
    }

    /**
     * True when any target bundle is lazy and its dex is not yet loaded, so this lookup pulls it
     * in early; loadClass checks this only in debug builds.
     */
    private boolean isAffectStartup(Set<Bundle> bundleSet) {
        if (bundleSet == null || bundleSet.size() == 0) {
            return false;
        }
        for (Bundle b : bundleSet) {
            if (b.mPluginInfo.isLazyLoad && !b.isDexOptSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 只用当前Bundle的DexFile加载
     *
     * @param realClassName 类名，可带"#Bundle名"后缀
     * @return 如果load不到，返回null
     * @throws ClassNotFoundException 如果load不到且类名后缀的Bundle在当前Bundle的依赖中，抛出异常；
     */
    public Class<?> loadClassBySelf(String realClassName) throws ClassNotFoundException {
        if (mDexFile == null) {
            return null;
        }

        Class<?> clazz = mDexFile.loadClass(realClassName, this);
        // loadClass passes the name with its suffix already stripped, so there bundleName is null
        // and a miss returns null; only a caller passing a suffixed name can get the exception.
        String bundleName = getLastLevelBundleName(realClassName);

        if (clazz == null && !TextUtils.isEmpty(bundleName) && isInDependencies(bundleName)) {
            throw new ClassNotFoundException("class not found#" + realClassName);
        }
        return clazz;
    }

    private boolean isInDependencies(String bundleName) {
        List<PluginInfo.DependentInfo> dependencies = mBundle.mPluginInfo.dependentBundles;
        if (dependencies == null || dependencies.size() == 0) {
            return false;
        }

        for (int i = 0; i < dependencies.size(); i++) {
            PluginInfo.DependentInfo dependentInfo = dependencies.get(i);
            // Exact match on the dependency's bundleName; no other field of DependentInfo is
            // compared.
            if (dependentInfo.bundleName.equals(bundleName)) {
                return true;
            }
        }
        return false;
    }

    private String wrapperClassName(String className) {
        return className + "#" + mBundle.mPluginInfo.packageName;
    }

    private String unWrapperClassName(String className) {
        int pos = className.indexOf("#");
        if (pos < 0) {
            return className;
        }
        return className.substring(0, pos);
    }

    /**
     * 获取Class所在的Bundle名称
     */
    private String getLastLevelBundleName(String className) {
        // Splits at the first '#'; e.g. 'a.B#x#y' gives 'x#y' here and 'a.B' from
        // unWrapperClassName.
        int pos = className.indexOf("#");
        if (pos < 0) {
            return null;
        }
        return className.substring(pos + 1, className.length());
    }

    private File[] splitLibraryPath(String path) {
        // Pattern.quote makes the separator literal; e.g. '/a:/b' gives two directories, searched
        // in that order.
        String[] pathList = path.split(Pattern.quote(File.pathSeparator));
        File[] paths = new File[pathList.length];
        for (int i = 0; i < pathList.length; i++) {
            paths[i] = new File(pathList[i]);
        }
        return paths;
    }

    @Override
    public URL findResource(String name) {
        ensureZipFile();
        // An entry missing from the plugin file yields null rather than an exception.
        if (mZipFile == null || mZipFile.getEntry(name) == null) {
            return null;
        }

        try {
            // Builds a jar URL that points at the entry inside the plugin file, e.g. 'jar:' + the
            // file URL + '!/x.txt' for entry 'x.txt'.
            return new URL("jar:" + mFile.toURL() + "!/" + name);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Enumeration<URL> findResources(String name) {
        ArrayList<URL> retArr = new ArrayList<URL>();
        // At most one URL, because lookup searches only this plugin's file.
        URL url = findResource(name);
        if (url != null) {
            retArr.add(url);
        }
        return Collections.enumeration(retArr);
    }

    @Override
    public String findLibrary(String name) {
        // Maps to the platform file name, e.g. 'foo' becomes 'libfoo.so' on Android, and returns
        // the first existing, readable regular file in search-path order.
        String filename = System.mapLibraryName(name);
        File file;
        for (File path : mNativeLibraryDirectories) {
            file = new File(path, filename);
            if (file.exists() && file.isFile() && file.canRead()) {
                return file.getPath();
            }
        }

        return null;

    }

    public String getNativePath() {
        return mNativePath;
    }

    @Override
    protected synchronized Package getPackage(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        Package p = super.getPackage(name);
        if (p == null) {
            // A package not yet known is defined on demand with placeholder metadata, so a
            // non-empty name gets a Package rather than null.
            p = definePackage(name, "Unknown", "0.0", "Unknown", "Unknown", "0.0", "Unknown", null);
        }
        return p;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
