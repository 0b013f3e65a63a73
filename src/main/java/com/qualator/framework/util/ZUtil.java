/*
 * Static helpers for a host that loads plug-in bundles: version parsing and comparison,
 * process-name lookup, app version lookup, memory and disk queries, cross-process locking, class
 * lookup across installed bundles, and shutting the app down. Several answers are cached in static
 * fields after the first successful lookup (process name, launcher activity, version code and
 * name), and later calls return the cached value without asking again. The static initializers
 * read HostRuntimeArgs.mApplication, so that application must already be set when this class is
 * first touched. Process-name lookup falls back through the public API, reflection on framework
 * classes and the proc filesystem in turn.
 */
package com.qualator.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalnelix.android.lib.configmap.ConfigMap;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.bundle.BundleClassLoader;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.dex2oat.Dex2OatWatcher;
import com.qualator.framework.dync.DyncManager;
import com.qualator.framework.init.AppStatusMonitor;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.install.Installer;
import com.qualator.framework.monitor.MonitorHelper;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

public class ZUtil {
    
    /**
     * Cache for getCurProcessName; a null value makes the next call run the whole lookup chain
     * again, while an empty string is kept as the answer.
     */
    private static String mProcessName;
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    /**
     * Evaluated when the class is first loaded, so HostRuntimeArgs.mApplication must be set by then.
     * A host that is not a HostApplication counts its own package name as the prefix.
     */
    private static String[] mPackagePrefix = HostRuntimeArgs.mApplication instanceof HostApplication
            ? ((HostApplication) HostRuntimeArgs.mApplication).getPackagePrefix()
            : new String[]{HostRuntimeArgs.mApplication.getPackageName()};

    /**
     * Filled by getAppVersionByReflect or from PackageInfo; 0 here means not yet known, so the
     * lookup is repeated on the next call.
     */
    private static int mVersionCode;
    /**
     * Same rule as the version code: an empty value means not yet known and triggers another
     * lookup.
     */
    private static String mVersionName;
    /**
     * Directory for the per-name lock files used by syncExecuteInProcess; getDir creates it in
     * private app storage when the class loads.
     */
    private static File lockFileDir = HostRuntimeArgs.mApplication.getDir("lock", Context.MODE_PRIVATE);
    /**
     * Cached launcher activity name; only a found name is stored, so a failed search is retried
     * later.
     */
    private static String mMainActivityName;

    public static void init() {
    }

    /**
     * 交给 TaskExecutor 的线程池执行
     *
     * @param runnable 要执行的任务
     */
    public static void executeOnThread(Runnable runnable) {
        TaskExecutor.execute(runnable);
    }

    /**
     * 是否为启动页
     *
     * @param activity 要判断的页面
     * @return 类名与宿主配置的启动页一致时返回 true
     */
    public static boolean isSplashActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Only a HostApplication can name its main activity, so any other host never reports a
        // splash page.
        if (!(HostRuntimeArgs.mApplication instanceof HostApplication)) {
            return false;
        }
        HostApplication application = (HostApplication) HostRuntimeArgs.mApplication;
        final String MAIN_ACTIVITY = application.getMainActivityName();
        if (TextUtils.isEmpty(MAIN_ACTIVITY)) {
            return false;
        }
        // Exact full class-name match, so a subclass of the configured activity does not count as
        // the splash page.
        return activity.getClass().getName().equals(MAIN_ACTIVITY);
    }

    public static String getMainActivityName(Context context) {
        // The context argument only matters on calls made before a name has been cached.
        if (!TextUtils.isEmpty(mMainActivityName)) {
            return mMainActivityName;
        }
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = context.getPackageManager();
        // The query goes through the privacy proxy instead of PackageManager directly, and can
        // list launcher activities of other visible packages, hence the package filter below.
        List<ResolveInfo> list = PrivacyProxyCall.Proxy.queryIntentActivities(pm, mainIntent, 0);

        for (int i = 0; i < list.size(); i++) {
            String packageName = list.get(i).activityInfo.packageName;
            String activityName = list.get(i).activityInfo.name;
            // The first entry of this package wins if the manifest declares several launcher
            // activities.
            if (packageName.equals(context.getPackageName())) {// 只取本应用的启动Activity
                mMainActivityName = activityName;
                break;
            }
        }
        // Null when no launcher activity of this package was found.
        return mMainActivityName;
    }

    /**
     * 比较两个版本号，规则如下:
     * 1. 去掉 -SNAPSHOT 及 "-" 之后的后缀后相同：原始字符串也相同返回 0，否则返回 1
     * 2. 否则按 "." 分段逐段比较数值，多出的非零段视为更高
     *
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 当 version1 > version2，返回 1；
     *         当 version1 < version2，返回 -1；
     *         当 version1 == version2 或版本号无法解析，返回 0；
     */
    public static int compareVersion(String version1, String version2) {
        try {
            // formatVersion upper-cases, strips -SNAPSHOT and any dash suffix; a null argument
            // throws here and ends in the catch, giving 0.
            final String v1 = formatVersion(version1);
            final String v2 = formatVersion(version2);
            // Example: 1.2.0-SNAPSHOT and 1.2.0 both format to 1.2.0 but the raw strings differ,
            // so 1 is returned whichever order they are passed in.
            if (v1.equals(v2)) {
                if (!TextUtils.equals(version1, version2)) {
                    return 1;
                }
                return 0;
            }
            String[] versionArr1 = v1.split("\\.");
            String[] versionArr2 = v2.split("\\.");
            // Only the segments both versions have are compared numerically; a non-numeric segment
            // throws NumberFormatException and the result becomes 0.
            int length = Math.min(versionArr1.length, versionArr2.length);
            int diff = 0;
            int i;
            // On a break, i stays at the first differing index; with no break it ends at length,
            // which the tail check below depends on.
            for (i = 0; i < length; i++) {
                diff = Integer.parseInt(versionArr1[i]) - Integer.parseInt(versionArr2[i]);
                if (diff != 0) {
                    break;
                }
            }
            if (diff == 0) {
                if (i < versionArr1.length) {
                    for (int j = i; j < versionArr1.length; j++) {
                        if (Integer.parseInt(versionArr1[j]) > 0) {
                            return 1;
                        }
                    }
                } else {
                    for (int j = i; j < versionArr2.length; j++) {
                        if (Integer.parseInt(versionArr2[j]) > 0) {
                            return -1;
                        }
                    }
                }
                return 0;
            }

            // Only the sign of the first differing segment counts, e.g. 1.10 vs 1.9 gives diff 1
            // and returns 1.
            return diff > 0 ? 1 : -1;
        } catch (Exception e) {
            logger.e("The version number is invalid", e);
            MonitorHelper.reportException("The version number is invalid", e);
        }
        return 0;
    }


    private static String formatVersion(String version) {
        // Upper-casing makes the -SNAPSHOT match ignore case; the remaining text is compared
        // upper-cased as well.
        version = version.toUpperCase().replace("-SNAPSHOT", "");
        int index = version.indexOf("-");
        // index > 0 keeps a leading dash, so "-1.0" is returned whole instead of being cut to an
        // empty string.
        if (index > 0) {
            return version.substring(0, index);
        } else {
            return version;
        }
    }


    public static String getVersionName(String version) {
         /*
            version = xx.xx.xx
            version = xx.xx.x
            version = xx.x.xx
            version = xx.xx.xx-SNAPSHOT
            version = x.xx.xx-beta
         */
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        // Everything after the first dash is dropped, e.g. 1.2.3-beta becomes tag 1.2.3 and then
        // 1.2.3.0.
        String[] versionArr = version.split("-");
        String tag;
        // A string made only of dashes, such as "--", splits to an empty array, so the whole input
        // is used as the tag.
        if (versionArr.length > 0) {
            tag = versionArr[0];
        } else {
            tag = version;
        }
        // Only three-part tags are padded to four parts; two-part or four-part tags pass through
        // unchanged.
        if (tag.split("\\.").length == 3) {
            tag += ".0";
        }
        // A leading dash gives an empty first piece, e.g. "-1.2" yields tag "", and then the
        // original string is returned.
        if (TextUtils.isEmpty(tag)) {
            return version;
        }
        return tag;
    }

    private static int convertVersion(String version) {
        int resultVersion = 0;
        if (TextUtils.isEmpty(version)) {
            return resultVersion;
        }

        /**
         *  - 1.0.0 --> 1 * 10^2 + 0 * 10^1 + 0 * 10^0
         *  - 1.0 --> 1 * 10^1 + 0 * 10^0
         */
        String[] versionStr = version.split("\\.");
        for (int i = 0; i < versionStr.length; i++) {
            resultVersion += (int) Math.pow(10, versionStr.length - i - 1) * Integer.parseInt(versionStr[i]);
        }
        return resultVersion;
    }

    public static boolean isLegalVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // After removing -SNAPSHOT and every dot only digits may remain, so 1.2.3-SNAPSHOT passes
        // while 1.2.3-beta fails.
        version = version.toUpperCase().replace("-SNAPSHOT", "").replace(".", "");
        return TextUtils.isDigitsOnly(version);
    }

    /**
     * 判断当前是否主进程，取不到进程名时也视为主进程
     *
     * @param context 上下文
     * @return 是否主进程
     */
    public final static boolean isInMainProcess(Context context) {
        String curProcess = getCurProcessName(context);
        // The main process carries the package name itself; secondary processes are named with a
        // colon suffix after it.
        return TextUtils.isEmpty(curProcess) || context.getPackageName().equals(curProcess);
    }

    public static String getCurProcessName(Context context) {
        // Sources are tried in order, each only if the previous one left the name empty: platform
        // API or ActivityThread reflection, then the debugger app-name hook, then
        // /proc/<pid>/cmdline.
        if (mProcessName == null) {
            try {
                mProcessName = getProcessName(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(mProcessName)) {
                try {
                    // Reflection on a hidden framework class; any failure is swallowed and the
                    // next source is tried. getAppName is static, so the receiver passed to invoke
                    // is ignored.
                    Class<?> clazz = Class.forName("android.ddm.DdmHandleAppName");
                    Method method = clazz.getDeclaredMethod("getAppName");
                    mProcessName = (String) method.invoke(clazz);
                } catch (Exception e) {
                }
            }
            if (TextUtils.isEmpty(mProcessName)) {
                mProcessName = getProcessNameFromSystemFile(android.os.Process.myPid());
            }
        }
        
        return mProcessName;
    }

    /**
     * 返回进程名
     */
    public static String getProcessName(Context context) {
        // android 9.0 以上直接返回processName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName is public from API 28, so no reflection is needed there.
            return Application.getProcessName();
        }else{
            // On older releases this may return an empty string, which makes getCurProcessName
            // move on to its next source.
            return getProcessNameByReflect(context);
        }
    }

    /**
     * 通过反射获取当前进程名
     * @return 进程名
     */
    private static String getProcessNameByReflect(Context context) {
        final Object activityThread = getActivityThread(context);
        if (activityThread != null) {
            try {
                // currentProcessName is looked up as a public method on the ActivityThread's
                // class; any reflective failure returns "" rather than null.
                final Method getProcessName = activityThread.getClass().getMethod("currentProcessName");
                getProcessName.setAccessible(true);
                return (String)getProcessName.invoke(activityThread);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取当前的ActivityThread
     * @param context Context
     * @return ActivityThread 对象，用来求当前进程名
     */
    private static Object getActivityThread(Context context) {
        // Three routes are tried in order (static field, static method, then the application's
        // LoadedApk), stopping at the first non-null object; null if all fail.
        Object activityThread = getActivityThreadInActivityThreadStaticField();
        if (activityThread != null) {
            return activityThread;
        }
        activityThread = getActivityThreadInActivityThreadStaticMethod();
        if (activityThread != null) {
            return activityThread;
        }
        activityThread = getActivityThreadInLoadedApkField(context);
        return activityThread;
    }

    /**
     * 通过ActivityThread的 sCurrentActivityThread 获取对象
     *
     * @return ActivityThread
     */
    private static Object getActivityThreadInActivityThreadStaticField() {
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Field sCurrentActivityThreadField = activityThread.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThreadField.setAccessible(true);
            return sCurrentActivityThreadField.get(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticField: " + e.getMessage());
            return null;
        }
    }

    /**
     * 通过ActivityThread的 currentActivityThread() 获取对象
     *
     * @return ActivityThread
     */
    private static Object getActivityThreadInActivityThreadStaticMethod() {
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method m = activityThread.getMethod("currentActivityThread");
            return m.invoke(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
            return null;
        }
    }

    /**
     * 通过LoadedApk的 mActivityThread 属性获取对象
     *
     * @param context 上下文
     * @return ActivityThread
     */
    private static Object getActivityThreadInLoadedApkField(Context context) {
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            // mLoadedApk is read as a field of Application, so this route only works when context
            // is the Application instance itself; other contexts end in the catch and yield null.
            Object mLoadedApk = mLoadedApkField.get(context);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(mLoadedApk);
        } catch (Exception e) {
            Log.e("UtilsActivityLifecycle", "getActivityThreadInLoadedApkField: " + e.getMessage());
            return null;
        }
    }


    private static String getProcessNameFromSystemFile(int pid) {
        BufferedReader cmdlineReader = null;
        try {
            // cmdline holds the process arguments separated by NUL bytes; trim drops every
            // character at or below a space, which removes NUL padding at the ends.
            String path = "/proc/" + pid + "/cmdline";
            cmdlineReader = new BufferedReader(new FileReader(path));
            String line = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(line))
                line = line.trim();
            // readLine returns null on an empty file, and that null is passed straight back.
            return line;
        } catch (Throwable th) {
            // ignore
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {

                }
            }
        }
        // Any failure to open or read the file also yields null.
        return null;
    }

    public static long getAvailableMemorySize() {
        // Integer.MAX_VALUE bytes (about 2 GB) is the fallback, so a failed query reports a large
        // value instead of zero.
        long availMem = Integer.MAX_VALUE;
        try {
            Application application = HostRuntimeArgs.mApplication;
            ActivityManager activityManager =
                    (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // availMem is the system-wide available memory in bytes, not this process's share.
            availMem = mi.availMem;
        } catch (Exception ignored) {
        }
        return availMem;
    }

    public static long getAvailableDiskSize() {
        return ZUtil.getUsableSpace(Environment.getDataDirectory());
    }

    public static long getUsableSpace(File path) {
        if (path == null) {
            // -1 marks a null path, which keeps it apart from a real 0 bytes free.
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        if (!path.exists()) {
            return 0;
        }
        final StatFs stats = new StatFs(path.getPath());
        // Casting both factors to long first keeps the product from overflowing int, e.g.
        // 4096-byte blocks times 1,000,000 blocks is about 4 GB.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    public static void printMethodCallStack() {
        // Debug-only, since building the trace is not free.
        if (!ZLogger.isDebug()) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        // A fresh Throwable captures the current stack; element 0 is this method, so the output
        // runs from here out to the thread's entry point.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements != null) {
            for (int i = 0; i < stackTraceElements.length; i++) {
                String stackLocation = stackTraceElements[i].getClassName() + "." +
                        stackTraceElements[i].getMethodName() + " (" +
                        stackTraceElements[i].getFileName() + ":" +
                        stackTraceElements[i].getLineNumber() + ")";
                sb.append(stackLocation + "\n");
            }
        }

        // The whole stack goes out as one multi-line warning entry.
        logger.w(sb.toString());
    }

    public static void getMemorySize() {
        // Reads the debug flag from the host as a HostApplication and returns early when it is
        // off.
        if (!((HostApplication)HostRuntimeArgs.mApplication).isDebug()) {
            return;
        }
        Application application = HostRuntimeArgs.mApplication;
        ActivityManager activityManager =
                (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});

        if (memoryInfo == null || memoryInfo.length == 0) {
            return;
        }

        // Total PSS of this process in kilobytes, logged at verbose level; nothing is returned to
        // the caller.
        logger.v("current memory size:" + memoryInfo[0].getTotalPss());
    }


    /**
     * Runs the task under an exclusive lock on a file named lockName, so processes of this app
     * that share the name run it one at a time. A second lock on the same file within one process
     * makes FileChannel.lock throw, which leads to the unlocked path below.
     */
    public static void syncExecuteInProcess(Runnable runnable, String lockName) {
        FileLock fileLock = null;
        FileChannel channel = null;
        boolean ran = false;
        try {
            File lockFile = new File(lockFileDir, lockName);
            RandomAccessFile accessFile = new RandomAccessFile(lockFile.getAbsolutePath(), "rw");

            // Measures how long the lock call blocked, for the debug log.
            long watchTime = SystemClock.elapsedRealtime();
            channel = accessFile.getChannel();
            // Blocks until no other process holds the lock on this file.
            fileLock = channel.lock();
            logger.d("[" + ZUtil.getCurProcessName(HostRuntimeArgs.mApplication)
                    + "]obtain file lock spent time:" + (SystemClock.elapsedRealtime() - watchTime));
            // Set right before the task runs so the catch can tell a lock failure from a failure
            // inside the task.
            ran = true;
            runnable.run();

        } catch (Throwable throwable) {
            // Errors and runtime exceptions from the task propagate unchanged; checked throwables
            // are wrapped in a RuntimeException.
            if (ran) {
                if (throwable instanceof Error) {
                    throw (Error) throwable;
                }
                throw throwable instanceof RuntimeException ? (RuntimeException) throwable : new RuntimeException(throwable);
            }
            logger.w("create file lock error", throwable);
            // When the lock cannot be taken the task still runs, only without cross-process
            // exclusion; if it throws here, that exception leaves the catch block.
            runnable.run();
        } finally {
            // The lock is released before the channel closes; both steps ignore IO errors so
            // cleanup cannot replace the task's own exception.
            if (channel != null) {
                try {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                } catch (IOException e) {
                }
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
        }
    }


    public static Class<?> loadClassFromAllBundle(String className) throws ClassNotFoundException {
        // Searches every installed bundle without skipping an initiating bundle.
        return loadClassFromAllBundle(className, null);
    }

    public static Class<?> loadClassFromAllBundle(String className, Bundle fireBundle) throws ClassNotFoundException {
        // Iteration follows the map's value order, so when two bundles define the same class the
        // first one reached wins.
        Map<String, Bundle> bundleMap = BundleManager.getInstance(HostRuntimeArgs.mApplication).getInstalledBundle();
        Class<?> targetClazz = null;
        // With no installed bundles this returns null instead of throwing, after logging and
        // reporting the state.
        if (bundleMap == null || bundleMap.size() == 0) {
            logger.e("There is nothing bundle, it is impossible");
            MonitorHelper.reportError("There is nothing bundle, it is impossible");
            return targetClazz;
        }

        for (Bundle bundle : bundleMap.values()) {
            try {

                // 跳过发起加载的bundle
                if (fireBundle != null && fireBundle.equals(bundle)) {
                    continue;
                }
                // In fast-app mode, bundles whose dexopt failed are still searched when no
                // initiator is given; otherwise such bundles are always skipped.
                if (ConfigMap.getDefault().isFastApp()) {
                    // 有发起加载的bundle时，跳过dexopt 没成功的bundle
                    if (fireBundle != null && !bundle.isDexOptSuccess()) {
                        continue;
                    }
                } else {
                    // 跳过dexopt 没成功的bundle
                    if (!bundle.isDexOptSuccess()) {
                        continue;
                    }
                }

                // loadClassBySelf searches only that bundle's own classes; any throwable from one
                // bundle is swallowed so the search moves on to the next.
                targetClazz = ((BundleClassLoader) bundle.getClassLoader()).loadClassBySelf(className);
                if (targetClazz != null) {
                    break;
                }
            } catch (Throwable ignored) {
            }
        }
        // The missing class is reported with its name once every bundle has been tried.
        if (targetClazz == null) {
            throw new ClassNotFoundException(className);
        }
        return targetClazz;
    }


    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // 优先通过反射读取版本号
            if (mVersionCode == 0) {
                getAppVersionByReflect(context);
            }
            if (mVersionCode != 0) {
                return mVersionCode;
            }

            // PackageInfo is fetched through the privacy proxy using this app's own package name.
            pi = PrivacyProxyCall.Proxy.getPackageInfo(pm, context.getPackageName(), 0);
            mVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("obtain app version error", e);
            MonitorHelper.reportException("obtain app version error", e);
        }
        // Stays 0 when both sources fail, so the lookup repeats on the next call.
        return mVersionCode;
    }

    public static boolean isSelfClass(String className) {
        // The prefix list is fixed when the class loads and is not refreshed afterwards.
        if (null == mPackagePrefix || mPackagePrefix.length <= 0) {
            return false;
        }
        for (int i = 0; i < mPackagePrefix.length; ++i) {
            // Plain string prefix match, so a prefix com.a also matches classes under com.abc.
            if (className.startsWith(mPackagePrefix[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示Toast
     * @param message 需要展示的消息
     */
    public static void showToast(String message) {
        // Posting to the main looper allows calls from any thread; the toast shows on a later
        // main-loop pass, after this method has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so no activity has to be alive for the toast.
                Toast toast = Toast.makeText(HostRuntimeArgs.mApplication, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static boolean isTranslucentActivity(ActivityInfo activityInfo) {
        boolean transparent = false;
        // A theme id of 0 means the manifest set no theme for the activity, and the answer is
        // false.
        if (activityInfo != null && activityInfo.theme != 0) {
            // A fresh theme from the host's resources is used, so the theme id has to resolve
            // there.
            Resources.Theme theme = HostRuntimeArgs.mApplication.getResources().newTheme();
            theme.applyStyle(activityInfo.theme, true);
            int[] styleable = new int[]{android.R.attr.windowIsTranslucent};
            TypedArray typedArray = theme.obtainStyledAttributes(styleable);
            // Defaults to false when the style does not define windowIsTranslucent.
            transparent = typedArray.getBoolean(0, false);
            // The TypedArray is recycled right after the one value is read.
            typedArray.recycle();
            if (transparent) {
                logger.d("This is a transparent activity, activity:" + activityInfo.name);
            }
        }
        return transparent;
    }

    public final static String getAppVersion(Context context) {
        if (!TextUtils.isEmpty(mVersionName)) {
            return mVersionName;
        } 
        // The second emptiness check is always true at this point, so reflection is always tried
        // before PackageInfo.
        if (TextUtils.isEmpty(mVersionName)) { // 优先通过反射读取版本名称
            getAppVersionByReflect(context);
        }
        if (!TextUtils.isEmpty(mVersionName)) {
            return mVersionName;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = PrivacyProxyCall.Proxy.getPackageInfo(pm, context.getPackageName(), 0);
            mVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("obtain app version error", e);
            MonitorHelper.reportException("obtain app version error", e);
        }
        // "unknown" is only returned, never cached, so a later call tries both sources again.
        return TextUtils.isEmpty(mVersionName) ? "unknown" : mVersionName;
    }

    /**
     * 反射方式获取版本名称及版本号<br>
     * 仅对 com.fenvolin.qualator.buyer 包名生效，从 AppVersionConfig 中读取
     *
     * @param context 上下文
     */
    private static void getAppVersionByReflect(Context context) {
        // Only one host package has the config class; every other package returns with the fields
        // unchanged.
        if (!context.getPackageName().equals("com.fenvolin.qualator.buyer")) {
            return;
        }

        try {
            Class<?> aClass = Class.forName("com.fenvolin.qualator.buyer.util.AppVersionConfig");
            Field field = aClass.getField("VERSION_NAME");
            // The name is stored before the code is read, so a failure reading VERSION_CODE still
            // leaves the name set.
            mVersionName = (String) field.get(null);

            field = aClass.getField("VERSION_CODE");
            // Unboxing cast: a VERSION_CODE that is not an Integer throws and is caught here.
            mVersionCode = (int) field.get(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isDebuggable(Context context) {
        // Reads the manifest debuggable flag, which is independent of the host's own debug flag
        // used by getMemorySize.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void systemExit() {
        // The exit is skipped entirely while the patch service or the dex2oat service is running,
        // so those jobs are not cut off.
        if (DyncManager.isTinkerPatchServiceRunning(HostRuntimeArgs.mApplication)) {
            return;
        }
        if (Dex2OatWatcher.isDex2oatServiceRunning(HostRuntimeArgs.mApplication)) {
            logger.e("is runing dex2oat , ignore exit");
            return;
        }

        logger.e("Have a plug-in or HotFixes, exit the application");
        try {
            ActivityManager am = (ActivityManager) HostRuntimeArgs.mApplication.getSystemService(Context.ACTIVITY_SERVICE);
            // Every process whose name is the package plus a colon suffix is killed, which covers
            // each secondary process of this app.
            List<ActivityManager.RunningAppProcessInfo> processList = PrivacyProxyCall.Proxy.getRunningAppProcesses(am);
            if (processList != null) {
                for (ActivityManager.RunningAppProcessInfo info : processList) {
                    if (info.processName.startsWith(HostRuntimeArgs.mApplication.getPackageName() + ":")) {
                            android.os.Process.killProcess(info.pid);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Open activities are finished before the current process is killed last.
        AppStatusMonitor monitor = Installer.getInstance().getAppStatusMonitor();
        if (monitor != null){
            monitor.finishActivitiesOnCrash();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static boolean isAppOnForeground(Context context) {
        AppStatusMonitor monitor = Installer.getInstance().getAppStatusMonitor();
        if (monitor == null) {
            // Without a monitor the app is reported as being in the foreground.
            return true;
        }
        return monitor.isAppForeground();
    }

    public static void closeQuiet(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {

            }
        }
    }

    public static String createErrorMessage(Throwable e) {
        return createErrorMessage("", e);
    }

    public static String createErrorMessage(String title, Throwable e) {
        if (e == null) {
            return "unknown";
        }

        StringWriter sw = new StringWriter();
        // Only one level of cause is unwrapped: the direct cause's trace is used whenever one
        // exists.
        if (e.getCause() != null) {
            e = e.getCause();
        }
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
        } finally {
            pw.close();
        }

        StringBuffer sb = new StringBuffer();
        String stackMsg = sw.toString();
        String[] split = stackMsg.split("\n");
        if (split == null) {
            return e.getMessage();
        }
        // Keeps at most the first two trace lines, normally the exception's text and its top
        // frame, each followed by a space.
        for (int i = 0; i < Math.min(2, split.length); i++) {
            sb.append(split[i] + " ");
        }

        // An empty title becomes a default tag with no line break, while a given title is followed
        // by a newline, e.g. title "Load" gives "Load\n" then the two trace lines.
        title = TextUtils.isEmpty(title) ? "[PluginException]" : title + "\n";
        return title + sb.toString();
    }

    public static String getFileMd5(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            FileChannel ch = fis.getChannel();
            // The whole file is mapped read-only instead of streamed, using the length seen at
            // this moment.
            MappedByteBuffer mbb = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(mbb);
            // %032x zero-pads to 32 hex digits, which matters when the digest starts with zero
            // bytes and the BigInteger would otherwise print fewer digits.
            return String.format("%032x", new BigInteger(1, md.digest())).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty string signals any failure, such as a missing or unreadable file.
        return "";
    }
}
