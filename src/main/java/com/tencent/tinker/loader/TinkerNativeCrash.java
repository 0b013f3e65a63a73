/*
 * Handles crashes reported by a native crash library, using a callback that init registers after
 * storing a supplier of the loader's result intent. The callback sorts each crash by process, by
 * type and by how soon after start it happened. For a native crash in the main process, one under
 * 1000 ms disables the current patch and wipes a plugins directory and its preferences. One under
 * 2000 ms raises a counter kept per app and patch version, and repeats of it disable the patch;
 * later crashes are only reported. Every path then tries to add patch details from the supplied
 * intent to the crash record, and main-process native crashes end by killing all processes.
 */
package com.tencent.tinker.loader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.tinker.loader.shareutil.ShareDeviceUtil;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.jalnelix.android.lib.crash.ICrashCallback;
import com.jalnelix.android.lib.crash.TombstoneManager;
import com.jalnelix.android.lib.crash.WDCrash;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class TinkerNativeCrash {

    private static final String TAG = "Tinker.NativeCrash";
    /**
     * Static and shared: init sets it and attachPatchInfo reads it at crash time; while it is
     * null, crash records get no patch section.
     */
    private static IntentSupplier intentSupplier;

    /**
     * The supplier is stored before the callback is registered, so any crash seen by the callback
     * can already read it; any throwable is printed and swallowed, so a failure never reaches the
     * caller.
     */
    public static void init(Context context, IntentSupplier intentSupplier) {
        try {
            TinkerNativeCrash.intentSupplier = intentSupplier;
            initNativeCrash(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, so children go before their parent, since a directory must be empty to
     * be deleted. Returns false only for a null or missing path, not on failed deletes; if
     * listFiles returns null the directory itself is left alone.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }

        if (dir.isFile()) {
            safeDeleteFile(dir);
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDir(file);
                }
                safeDeleteFile(dir);
            }
        }
        return true;
    }

    /**
     * Returns true for null or an already-missing file and false only when delete fails; a file
     * that still exists after a failed delete is handed to deleteOnExit instead.
     */
    private static boolean safeDeleteFile(File file) {
        if (file == null) {
            return true;
        }
        boolean ret = true;
        if (file.exists()) {
            Log.e(TAG, "safeDeleteFile, try to delete path: " + file.getPath());
            ret = file.delete();
            if (!ret && file.exists()) {
                Log.e(TAG, "Failed to delete file, try to delete when exit. path: " + file.getPath());
                file.deleteOnExit();
            }
        }
        return ret;
    }

    /**
     * Removes the app-private "plugins" directory and empties the preferences file named after the
     * package plus "_oat". commit is synchronous, so the clear is written before the crash path
     * goes on to kill processes.
     */
    private static void invokeSafeMode(Context context) {
        try {
            File oatDir = context.getDir("plugins", Context.MODE_PRIVATE);
            deleteDir(oatDir);
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_oat",
                    Context.MODE_MULTI_PROCESS);
            sp.edit().clear().commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one "name:value\n" line per loader result extra and passes the text, under the
     * section name "tinker", together with the given string to TombstoneManager; the callback
     * passes the crash message here. Missing string extras print as "null" through StringBuilder,
     * missing numbers as the -1000 defaults, and any throwable is printed and swallowed.
     */
    private static void attachPatchInfo(Context context, String stack) {
        try {
            if (intentSupplier != null) {
                Intent intent = intentSupplier.getIntent();
                if (intent != null) {
                    StringBuilder sb = new StringBuilder();
                    int resultCode = ShareIntentUtil.getIntExtra(intent, "intent_return_code", -1000);
                    sb.append("resultCode:");
                    sb.append(resultCode);
                    sb.append("\n");
                    String oldVersion = ShareIntentUtil.getStringExtra(intent, "intent_patch_old_version");
                    sb.append("oldVersion:");
                    sb.append(oldVersion);
                    sb.append("\n");
                    String newVersion = ShareIntentUtil.getStringExtra(intent, "intent_patch_new_version");
                    sb.append("newVersion:");
                    sb.append(newVersion);
                    sb.append("\n");
                    String patchMode = ShareIntentUtil.getPatchMode(intent);
                    sb.append("patchMode:");
                    sb.append(patchMode);
                    sb.append("\n");

                    String patchMismatchDexPath = ShareIntentUtil.getStringExtra(intent, "intent_patch_mismatch_dex_path");
                    sb.append("patchMismatchDexPath:");
                    sb.append(patchMismatchDexPath);
                    sb.append("\n");

                    String patchMissingDexPath = ShareIntentUtil.getStringExtra(intent, "intent_patch_missing_dex_path");
                    sb.append("patchMissingDexPath:");
                    sb.append(patchMissingDexPath);
                    sb.append("\n");

                    // Each map entry becomes its own line prefixed with "dexPath.", for example
                    // key "classes.dex" with value "/p/a.dex" gives
                    // "dexPath.classes.dex:/p/a.dex".
                    HashMap<String, String> dexs = ShareIntentUtil.getIntentPatchDexPaths(intent);
                    if (dexs != null) {
                        for (String key : dexs.keySet()) {
                            sb.append("dexPath.");
                            sb.append(key);
                            sb.append(":");
                            sb.append(dexs.get(key));
                            sb.append("\n");
                        }
                    }

                    String patchMismatchLibsPath = ShareIntentUtil.getStringExtra(intent, "intent_patch_mismatch_lib_path");
                    sb.append("patchMismatchLibsPath:");
                    sb.append(patchMismatchLibsPath);
                    sb.append("\n");

                    String patchMissingLibsPath = ShareIntentUtil.getStringExtra(intent, "intent_patch_missing_lib_path");
                    sb.append("patchMissingLibsPath:");
                    sb.append(patchMissingLibsPath);
                    sb.append("\n");

                    HashMap<String, String> libs = ShareIntentUtil.getIntentPatchLibsPaths(intent);
                    if (libs != null) {
                        for (String key : libs.keySet()) {
                            sb.append("libPath.");
                            sb.append(key);
                            sb.append(":");
                            sb.append(libs.get(key));
                            sb.append("\n");
                        }
                    }

                    // the others
                    long costTime = ShareIntentUtil.getLongExtra(intent, "intent_patch_cost_time", -1000);
                    sb.append("patchCostTime:");
                    sb.append(costTime);
                    sb.append("\n");

                    // Exception-type extras are written as full stack traces and only when
                    // present, unlike the plain fields above, which always get a line.
                    Throwable e = ShareIntentUtil.getIntentPatchException(intent);
                    if (e != null) {
                        sb.append("patchException:");
                        sb.append(Log.getStackTraceString(e));
                        sb.append("\n");
                    }

                    int packagePatchCheck = ShareIntentUtil.getIntExtra(intent, "intent_patch_package_patch_check", -1000);
                    sb.append("patchPackagePatchCheck:");
                    sb.append(packagePatchCheck);
                    sb.append("\n");

                    HashMap<String, String> maps = ShareIntentUtil.getIntentPackageConfig(intent);
                    if (maps != null) {
                        for (String key : maps.keySet()) {
                            if (e != null) {
                                sb.append("config.");
                                sb.append(key);
                                sb.append(":");
                                sb.append(maps.get(key));
                                sb.append("\n");
                            }
                        }
                    }

                    boolean systemOTA = ShareIntentUtil.getBooleanExtra(intent, "intent_patch_system_ota", false);
                    sb.append("patchSystemOTA:");
                    sb.append(systemOTA);
                    sb.append("\n");

                    String oatDir = ShareIntentUtil.getStringExtra(intent, "intent_patch_oat_dir");
                    sb.append("patchOatDir:");
                    sb.append(oatDir);
                    sb.append("\n");

                    Throwable interpretException = ShareIntentUtil.getIntentInterpretException(intent);
                    if (interpretException != null) {
                        sb.append("patchInterpretException:");
                        sb.append(Log.getStackTraceString(interpretException));
                        sb.append("\n");
                    }

                    String patchResPath = ShareIntentUtil.getIntentPatchResPath(intent);
                    sb.append("patchResPath:");
                    sb.append(patchResPath);
                    sb.append("\n");

                    Throwable resetException = ShareIntentUtil.getIntentResetException(intent);
                    if (resetException != null) {
                        sb.append("patchResetException:");
                        sb.append(Log.getStackTraceString(resetException));
                        sb.append("\n");
                    }

                    TombstoneManager.appendSection(stack, "tinker", sb.toString());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void initNativeCrash(final Context context) {
        // The callback's own position in the registered list drives the forwarding below, so it
        // relies on WDCrash returning the same instance that was registered here.
        WDCrash.registerCallback(context, new ICrashCallback() {
            @Override
            public void onCrash(int type, String message, String stracktrace, long crashTimeMillisFromInit) throws Exception {
                // Outside the main process the callback only records patch details and returns, so
                // patch state, counters and other processes are left untouched.
                if (!ShareTinkerInternals.isInMainProcess(context)) {
                    attachPatchInfo(context, message);
                    return;
                }
                // type 2: native crash
                if (type == 2) {
                    Log.e(TAG, "crashTimeMillisFromInit:" + crashTimeMillisFromInit);
                    // Worked cases: a value of 800 takes this branch, 1500 takes the next one and
                    // 2500 falls to the last; each passes its own tag number and a message with
                    // the time to reportNativeCrash.
                    if (crashTimeMillisFromInit < 1000) {
                        Log.e(TAG, "crash <=  1000ms, disable current patch if need.");
                        disableCurrentPatchIfExist(context);
                        invokeSafeMode(context);
                        reportNativeCrash(context, 95095, String.format("1000ms native crash crashTimeMillisFromInit:%s", crashTimeMillisFromInit));
                    } else if (crashTimeMillisFromInit < 2000) {
                        Log.e(TAG, "crash <= 2000ms, increase count.");
                        increaseCount(context);
                        reportNativeCrash(context, 95096, String.format("2000ms native crash crashTimeMillisFromInit:%s", crashTimeMillisFromInit));
                    } else {
                        reportNativeCrash(context, 95099, String.format("more than 2000ms native crash crashTimeMillisFromInit:%s", crashTimeMillisFromInit));
                        Log.e(TAG, "crash > 2000ms, report it");
                    }
                    // Calls every callback registered after this one, in list order, with the same
                    // arguments; each call's exception is dropped so one failing callback does not
                    // stop the rest. If this callback is last or not in the list, nothing is
                    // forwarded.
                    try {
                        List<ICrashCallback> callbacks = WDCrash.getRegisteredCallback();
                        if (callbacks != null && callbacks.size() > 0) {
                            int index = callbacks.indexOf(this);
                            if (index >= 0 && index < callbacks.size() - 1) {
                                for (int i = index + 1; i < callbacks.size(); i++) {
                                    try {
                                        ICrashCallback callback = callbacks.get(i);
                                        callback.onCrash(type, message, stracktrace, crashTimeMillisFromInit);
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        //ignore
                    }
                    // Patch details are added after the other callbacks have run and before
                    // processes are killed.
                    attachPatchInfo(context, message);
                    // Reaches a framework installer class by name and reflection: it takes the
                    // singleton from its static getInstance, asks it for an app status monitor,
                    // then calls a no-argument method on that monitor. Any failure along the chain
                    // is printed and skipped, so the kill below still runs.
                    try {
                        Class<?> installerClz = Class.forName("com.qualator.framework.install.Installer");
                        Method getGroup = installerClz.getDeclaredMethod("getInstance");
                        getGroup.setAccessible(true);
                        Object getGroupResult = getGroup.invoke(null);

                        Method monitor = installerClz.getDeclaredMethod("getAppStatusMonitor");
                        monitor.setAccessible(true);
                        Object monitorResult = monitor.invoke(getGroupResult);

                        Method fo = monitorResult.getClass().getDeclaredMethod("finishActivitiesOnCrash");
                        fo.setAccessible(true);
                        fo.invoke(monitorResult);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Ends the main-process native crash path; every step above runs before this,
                    // including the one-second sleep in reportNativeCrash.
                    ShareTinkerInternals.killAllProcessOnCrash(context);
                } else {
                    attachPatchInfo(context, message);
                }
            }
        });
    }

    /**
     * Returns true only when the count had already reached 2 and the patch was disabled. Trace,
     * each crash within 10000 ms of the last: first call finds no key, so the count becomes 1;
     * second call stores 2; third reads 2, disables the patch and clears the file. Without a
     * current patch version, nothing is stored and false is returned.
     */
    private static boolean increaseCount(Context context) {
        if (context == null) {
            return false;
        }
        String currentPatchVersion = getCurrentPatchVersion(context);
        if (currentPatchVersion == null || currentPatchVersion.length() == 0) {
            Log.e(TAG, "no patch");
            return false;
        }
        // Keyed by app version plus patch version, so a new app build or a new patch starts from
        // zero.
        String key = ShareDeviceUtil.getAppVersion(context) + "_" + currentPatchVersion;
        String timeKey = key + "_time";
        SharedPreferences sp = context.getSharedPreferences("tinker_nativecrash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        long lastTime = sp.getLong(timeKey, 0);
        // A stored timestamp more than 10000 ms old clears the whole "tinker_nativecrash" file at
        // once, not just this key, so the count below is read afresh.
        if (lastTime > 0 && (System.currentTimeMillis() - lastTime) > 10000) {
            Log.e(TAG, "time is too long, reset count");
            editor.clear().commit();
        }
        // A missing or non-positive count queues a clear on the editor; SharedPreferences applies
        // a clear before any puts in the same commit, so the count and time written below survive
        // it.
        if (sp.getInt(key, -1) <= 0) {
            Log.e(TAG, "no history, reset count");
            editor.clear();
        }
        int count = sp.getInt(key, 0);
        // Clearing after disabling drops every stored count and time, so counting starts over from
        // 1 on the next call.
        if (count >= 2) {
            disableCurrentPatchIfExist(context);
            editor.clear();
            editor.commit();
            return true;
        } else {
            editor.putInt(key, ++count);
            editor.putLong(timeKey, System.currentTimeMillis());
            editor.commit();
            return false;
        }
    }

    /**
     * Wraps the message in a Throwable and broadcasts it with the tag to receivers in this package
     * only. The sending thread then sleeps 1000 ms, which delays everything the crash callback
     * does next. Null context or empty message sends nothing.
     */
    private static void reportNativeCrash(Context context, int tag, String message) {
        if (context == null) {
            return;
        }
        if (message == null || message.length() == 0) {
            return;
        }

        try {
            Throwable throwable = new Throwable(message);
            throwable.fillInStackTrace();
            Intent intent = new Intent("com.android.jalnelix.lib.dync.bug");
            intent.putExtra("CRASH", throwable);
            intent.putExtra("TAG", tag);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the patch info file under its lock file and returns its newVersion. Returns null when
     * there is no patch directory, the directory or info file is missing, the read returns null,
     * or an exception is thrown.
     */
    private static String getCurrentPatchVersion(Context context) {
        try {
            File patchDirFile = SharePatchFileUtil.getPatchDirectory(context);
            if (patchDirFile != null) {
                String patchDirPath = patchDirFile.getAbsolutePath();
                if (!patchDirFile.exists()) {
                    return null;
                }
                File info = SharePatchFileUtil.getPatchInfoFile(patchDirPath);
                if (!info.exists()) {
                    return null;
                }
                SharePatchInfo patchInfo = SharePatchInfo.readAndCheckPropertyWithLock(info, SharePatchFileUtil.getPatchInfoLockFile(patchDirPath));
                if (patchInfo != null) {
                    Log.e(TAG, "current patch version is:" + patchInfo.newVersion);
                    return patchInfo.newVersion;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing when no current patch version is found; otherwise it marks that version
     * disabled through ShareTinkerInternals, and exceptions are printed and swallowed.
     */
    private static void disableCurrentPatchIfExist(Context context) {
        try {
            String patchVersion = getCurrentPatchVersion(context);
            if (patchVersion != null && patchVersion.length() > 0) {
                ShareTinkerInternals.setTinkerDisableWithSharedPreferences(context, patchVersion);
                Log.e(TAG, "current patch is disabled, patch version is:" + patchVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at crash time from attachPatchInfo; it may return null, and then no patch section is
     * written.
     */
    public interface IntentSupplier {
        Intent getIntent();
    }
}
