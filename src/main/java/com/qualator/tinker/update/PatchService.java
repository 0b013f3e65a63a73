/*
 * Downloads a hot patch, verifies it and merges it into the installed APK, running as an
 * IntentService whose single worker thread handles each start request in turn. startPatchDownload
 * sends a Patch in an Intent, and onHandleIntent passes it to applyPatch. applyPatch skips a patch
 * that is already applied, checks free storage and memory, then downloads the file, or reuses a
 * cached one. It checks the MD5 and signature, applies the patch to the base APK and scans the
 * result. It then copies native libraries, packs and optimizes dex files, records CRCs and commits
 * the patch state through TinkerConfig. Each failure after the early checks deletes the patch file
 * or cleans the tinker directory, and most failures are reported through PatchResultReporter.
 */
package com.qualator.tinker.update;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.tinker.TinkerConfig;
import com.jalnelix.tinker.TinkerDirectories;
import com.jalnelix.tinker.TinkerScanner;
import com.jalnelix.tinker.log.TinkerLog;
import com.jalnelix.tinker.broadcast.TinkerBroadcastReceiver;
import com.jalnelix.tinker.result.ApplyResult;
import com.jalnelix.tinker.checksum.FileChecksums;
import com.qualator.tinker.apply.PatchApplier;
import com.qualator.tinker.common.config.ApplyOptions;
import com.qualator.tinker.common.util.FileUtils2;
import com.qualator.framework.util.TaskExecutor;
import com.jalnelix.wdupdate.lib.util.Md5Checker;
import com.jalnelix.wdupdate.lib.util.SignatureVerifier;

import dalvik.system.DexFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

public class PatchService extends IntentService {
    /**
     * Used both as the log tag and as the worker thread name passed to the IntentService
     * constructor.
     */
    private static final String TAG = "Tinker.PatchService";
    private static final String ACTION_DOWNLOAD_PATCH = "com.qualator.patch.service.action.download";
    private static final String EXTRA_PATCH_INFO = "com.qualator.patch.service.extra.patch";
    /**
     * Guards against handling a new request while applyPatch is still running. It is set and
     * cleared only around applyPatch in onHandleIntent, so an uncaught exception thrown from
     * applyPatch would leave it set to true.
     */
    private static boolean downloading = false;

    /**
     * Returns true when any running service's class name equals this class's name. A null
     * ActivityManager, or no match, gives false.
     */
    public static boolean isPatchServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service, so the match cannot be missed
            // because of a list limit.
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList.size() > 0) {
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).service.getClassName().equals(PatchService.class.getName())) {
                        TinkerLog.error(TAG, "isPatching ignore current request");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * IntentService requires a name for its worker thread, so TAG is reused here.
     */
    public PatchService() {
        super(TAG);
    }

    /**
     * Any Throwable from building the Intent or starting the service is printed and swallowed, so
     * callers get no sign that the start failed.
     */
    public static void startPatchDownload(Context context, Patch patchInfo) {
        try {
            Intent intent = new Intent(context, PatchService.class);
            intent.setAction(ACTION_DOWNLOAD_PATCH);
            // The cast to Parcelable selects the putExtra overload that onHandleIntent reads back
            // with getParcelableExtra, so Patch must implement Parcelable or the cast throws and
            // the call is swallowed.
            intent.putExtra(EXTRA_PATCH_INFO, (Parcelable) patchInfo);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TinkerLog.info(TAG, "PatchService onCreate");
        try {
            // The notification id 10000 is an arbitrary non-zero value. startForeground rejects an
            // id of zero.
            startForeground(10000, new Notification());
            Intent intent = new Intent(this, PatchHideService.class);
            // startService returns null when PatchHideService cannot be found. In that case the
            // foreground state is dropped and its notification removed.
            ComponentName comp = startService(intent);
            if (comp == null) {
                stopForeground(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the download action is handled, and a null intent is ignored. The patch work runs
     * synchronously on the IntentService worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        TinkerLog.info(TAG, "PatchService onHandleIntent");
        if (intent != null) {
            final String action = intent.getAction();
            TinkerLog.info(TAG, "action:" + action);
            if (ACTION_DOWNLOAD_PATCH.equals(action)) {
                final Patch param = (Patch) intent.getParcelableExtra(EXTRA_PATCH_INFO);
                TinkerLog.info(TAG, "param:" + param);
                // A request that arrives while the flag is still set is logged and dropped, not
                // queued.
                if (downloading) {
                    TinkerLog.info(TAG, "downloading. ignore:" + param);
                    return;
                }
                downloading = true;
                final long startTime = System.currentTimeMillis();
                // Errors inside applyPatch are reported and returned, not thrown. The flag is
                // cleared only if this call returns normally.
                applyPatch(param);
                long time = System.currentTimeMillis() - startTime;
                TinkerLog.error(TAG, "patch spend time: " + time + " ms");
                downloading = false;
            } else {
                TinkerLog.info(TAG, "other param");
            }
        }
    }

    /**
     * Builds a cache name from the base identifier, the patch version and the MD5. For example,
     * base "b1", version 3 and md5 "ab12" give "b1_3_ab12.apk". A changed base APK or patch
     * therefore never reuses an old download.
     */
    public String getPatchFileName(Patch param) {
        String baseIdentifier = BaseApkInfo.getBaseIdentifier(this);
        return String.format("%s_%s_%s.apk", baseIdentifier, param.version, param.md5);
    }

    /**
     * Runs the whole pipeline in order, and each step relies on the files the previous one
     * produced. It gives up at the first failing step, and only a fully successful run writes new
     * patch state.
     */
    private void applyPatch(Patch param) {
        long startTime = System.currentTimeMillis();
        if (param == null) {
            TinkerLog.info(TAG, "patch == null");
            return;
        }
        // The saved identifier, version and MD5 are compared with the request below to detect a
        // patch that is already in place.
        String oldBaseIdentifier = TinkerConfig.getSavedBaseIdentifier(this);
        String currentBaseIdentifier = BaseApkInfo.getBaseIdentifier(this);
        int oldPatchVersion = TinkerConfig.getSavedPatchVersion(this);
        String oldPatchMd5 = TinkerConfig.getSavedPatchMd5(this);
        // The patch is skipped only when all three saved values are present and match. These are a
        // version other than the -1 sentinel, a non-empty equal MD5 and a non-empty saved base
        // identifier equal to the current one.
        if (
            oldPatchVersion != -1
            && oldPatchVersion == param.version
            && !TextUtils.isEmpty(oldPatchMd5)
            && TextUtils.equals(oldPatchMd5, param.md5)
            && !TextUtils.isEmpty(oldBaseIdentifier)
            && TextUtils.equals(oldBaseIdentifier, currentBaseIdentifier)
        ) {
            TinkerLog.info(TAG, "already patched");
            return;
        }
        // This memory figure is sent with every report below, so results can be linked to the
        // memory in use at the start.
        int usedMemory = new MemoryMonitor(this).getUsedMemory();
        TinkerLog.info(TAG, "start memory:" + usedMemory);
        // Patching stays off while TinkerConfig reports it as disabled. The reason text links this
        // to an out-of-memory event.
        if (TinkerConfig.isPatchDisabled(this)) {
            PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "patch is disabled oom happend");
            return;
        }
        // Needs at least 100 MB of free internal storage and a memory class of 35 MB. See
        // hasEnoughSpace.
        if (!hasEnoughSpace(this)) {
            PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "memory or storage is too small give up");
            return;
        }
        // The directories must exist before the patch path is built under them.
        TinkerDirectories.ensureDirectories(this);
        File tinkerDirTemp = TinkerDirectories.getTinkerDir(this, false);
        File patchDirTemp = TinkerDirectories.getPatchDir(this, false);

        File patchFile = new File(patchDirTemp, getPatchFileName(param));
        FileUtils2.mkdirs(patchFile.getParentFile());
        // Prunes other cached patch files and reports whether this exact file is already on disk,
        // so a previous download can be reused.
        boolean isPatchExisting = cleanOldPatchFiles(patchFile);
        if (!isPatchExisting) {
            long time9 = System.currentTimeMillis();
            // downloadPatch first deletes any existing target file, so a failed download leaves
            // only a partial file, which is removed below.
            boolean downloadResult = downloadPatch(param.url, patchFile);
            long time10 = System.currentTimeMillis();
            TinkerLog.error(TAG, "download result: " + downloadResult + " time spend:" + (time10 - time9));
            if (!downloadResult) {
                // The partial file is deleted so that the next run downloads again instead of
                // reusing it.
                boolean deleteFileResult = FileUtils2.deleteFile(patchFile);
                if (!deleteFileResult) {
                    TinkerLog.error(TAG, "delete file failed because download");
                } else {
                    TinkerLog.error(TAG, "delete file success because download");
                }
                PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "download fail");
                return;
            }
        } else {
            TinkerLog.error(TAG, "patch file exist using history:" + patchFile.getAbsolutePath());
        }
        long time11 = System.currentTimeMillis();
        // The MD5 check also covers files reused from the cache. A corrupt cached file is deleted
        // here, and the next request downloads it again.
        boolean verifyMD5Result = Md5Checker.check(patchFile, param.md5);
        long time12 = System.currentTimeMillis();
        TinkerLog.error(TAG, "verifyMD5 result:" + verifyMD5Result + " time spend:" + (time12 - time11));
        if (!verifyMD5Result) {
            boolean deleteFileResult = FileUtils2.deleteFile(patchFile);
            if (!deleteFileResult) {
                TinkerLog.error(TAG, "delete file failed because md5");
            } else {
                TinkerLog.error(TAG, "delete file success because md5");
            }
            PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "md5 check fail");
            return;
        }
        long time13 = System.currentTimeMillis();
        // The signature is checked only after the MD5 passes. A file that fails is deleted so that
        // it is never reused.
        boolean verifyResult = SignatureVerifier.verifySignature(this, patchFile);
        long time14 = System.currentTimeMillis();
        TinkerLog.error(TAG, "verifySign result:" + verifyResult + " time spend:" + (time14 - time13));
        if (!verifyResult) {
            boolean deleteFileResult = FileUtils2.deleteFile(patchFile);
            if (!deleteFileResult) {
                TinkerLog.error(TAG, "delete file failed because sign");
            } else {
                TinkerLog.error(TAG, "delete file success because sign");
            }
            PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "sign check fail");
            return;
        }
        //文件准备，校验完毕，开始合成
        String baseApk = getApplicationContext().getApplicationInfo().sourceDir;
        // The installed APK path is the base that the patch is applied to.
        File baseApkFile = new File(baseApk);
        // The merged output always has the same name, so every successful apply replaces the
        // previous tinker.apk.
        File newApkFile = new File(tinkerDirTemp, "tinker.apk");
        File tinkerDir = tinkerDirTemp;

        //合并开始
        long applyStartTime = System.currentTimeMillis();
        // Writes the merged APK to newApkFile. The library also writes extracted dex files into
        // the tinker directory, where later steps look for them.
        ApplyResult applyResult = PatchApplier.apply(baseApkFile, newApkFile, patchFile, ApplyOptions.DEFAULT);
        long applyEndTime = System.currentTimeMillis();
        TinkerLog.error(TAG, "applyPatch result:" + applyResult + " time spend:" + (applyEndTime - applyStartTime));
        //合并完成，结果检查
        if (applyResult == null || !(Boolean) applyResult.isSuccess()) {
            // Calling getTinkerDir with true follows this failure, which the log labels cleanAll.
            // The same pattern appears at each later failure.
            TinkerLog.error(TAG, "applyPatch result == null cleanAll");
            TinkerDirectories.getTinkerDir(this, true);
            PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "apply patch fail:" + applyResult);
            return;
        }
        //合并后，校验
        if (!newApkFile.exists()) {
            // A success result with no output file is cleaned up, but unlike the other failures it
            // is not reported.
            TinkerLog.error(TAG, "newApk not exist cleanAll");
            TinkerDirectories.getTinkerDir(this, true);
            return;
        }
        //扫描
        long scanStartTime = System.currentTimeMillis();
        // The scan reports which kinds of content (dex, so, arsc, assets, manifest, resources) the
        // merged APK carries, and which ABIs it supports.
        TinkerScanner.APK apk = TinkerScanner.scan(newApkFile);
        long scanEndTime = System.currentTimeMillis();
        TinkerLog.error(TAG, "scan result:" + apk + " time spend:" + (scanEndTime - scanStartTime));
        if (apk == null) {
            TinkerLog.error(TAG, "scan result == null ");
            PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "scan result fail:" + apk);
            return;
        }
        // If the scan finds none of the six kinds of content, there is nothing to load, so the
        // work is discarded and reported as a failure.
        if (!(apk.hasArsc || apk.hasAssets || apk.hasDex || apk.hasManifest || apk.hasResources || apk.hasSo)) {
            TinkerLog.info(TAG, "newApk not contains any patch cleanAll");
            TinkerDirectories.getTinkerDir(this, true);
            PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "no patch need to apply");
            return;
        }
        //将合成后的apk中so拷贝
        if (apk.hasSo) {
            // Native libraries go into tinkerDir/lib. This step stops, without a report, if the
            // folder cannot be created.
            File tempLibFile = new File(tinkerDir, "lib");
            if (!tempLibFile.exists() && !tempLibFile.mkdirs()) {
                TinkerLog.error(TAG, "mkdir failed:" + tempLibFile.getAbsolutePath());
                return;
            }
            long copyStartTime = System.currentTimeMillis();
            // A negative result means the copy failed. Any other value is treated as success.
            int result = NativeLibCopier.copyNativeLibs(newApkFile, tempLibFile, apk.supportAbis);
            long copyEndTime = System.currentTimeMillis();
            TinkerLog.error(TAG, "copyNativeLibrary result:" + result + " time spend:" + (copyEndTime - copyStartTime));
            if (result < 0) {
                TinkerLog.error(TAG, "copyNativeLibrary fail cleanAll");
                TinkerDirectories.getTinkerDir(this, true);
                PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "copyNativeLibrary fail");
                return;
            }
        }
        //将dex打包为merged.apk，并执行dexopt
        if (apk.hasDex) {
            // The apply step leaves classesN.dex files in tinkerDir/dex. The filter picks them up,
            // excluding any earlier merged.apk.
            File dexDir = new File(tinkerDir, "dex");
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.startsWith("classes") && filename.endsWith(".dex")) {
                        return true;
                    }
                    return false;
                }
            };
            // The stale merged.apk is deleted before the check, so when merging is disabled or no
            // dex files are found, no outdated archive is left to be optimized.
            File[] files = dexDir.listFiles(filenameFilter);
            File mergeDexApk = new File(dexDir, "merged.apk");
            FileUtils2.deleteFile(mergeDexApk);
            // When merging is enabled, all classes*.dex files are zipped into one merged.apk, and
            // the loose dex files are deleted. After that, dexOpt and the CRC step see only
            // merged.apk.
            if (TinkerConfig.isDexMergeEnabled() && files != null && files.length != 0) {
                FileUtils2.deleteIfExists(mergeDexApk);
                ZipOutputStream zos = null;
                try {
                    // Each dex goes into its own entry under its original name. The comment, the
                    // extra field and the time stamp are fixed, so identical input gives identical
                    // entries.
                    zos = new ZipOutputStream(new FileOutputStream(mergeDexApk));

                    for (File file : files) {
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                            //deflate
                            ZipEntry zipEntry = new ZipEntry(file.getName());
                            zipEntry.setComment(null);
                            zipEntry.setExtra(null);
                            // The time is fixed rather than taken from the file, so the archive
                            // does not depend on the dex files' modification times.
                            zipEntry.setTime(2162688);
                            zos.putNextEntry(zipEntry);
                            FileUtils2.copy(inputStream, zos);
                        } finally {
                            FileUtils2.closeQuietly(inputStream);
                        }
                    }
                    //delete files
                    for (File file : files) {
                        // The loose dex files are deleted only after every entry has been written.
                        // If a write throws, the originals stay and the tinker directory is
                        // cleaned in the catch block.
                        FileUtils2.deleteFile(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A half-written merged.apk cannot be used, so the tinker directory is cleaned
                    // and the failure reported.
                    TinkerDirectories.getTinkerDir(this, true);
                    PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "merge n dex fail");
                    return;
                } finally {
                    FileUtils2.closeQuietly(zos);
                }
            }
            // getDexOptDir is called with true before optimizing, and again with true after a
            // dexopt failure.
            File tempFile = TinkerDirectories.getDexOptDir(this, true);
            long dexOptStartTime = System.currentTimeMillis();
            // Optimizes merged.apk, or the loose classes*.dex files when nothing was merged. The
            // call blocks until every file has been handled.
            boolean dexOptResult = dexOpt(dexDir, tempFile);
            long dexOptEndTime = System.currentTimeMillis();
            TinkerLog.error(TAG, "dexOptResult result:" + dexOptResult + " time spend:" + (dexOptEndTime - dexOptStartTime));
            if (!dexOptResult) {
                TinkerLog.error(TAG, "dexopt fail cleanAll");
                TinkerDirectories.getTinkerDir(this, true);
                TinkerDirectories.getDexOptDir(this, true);
                PatchResultReporter.report(this, false, param.version, startTime, usedMemory, "dex opt fail");
                return;
            }
        }
        //计算合成后的apk及其dex/so文件的crc
        long start8 = System.currentTimeMillis();
        // Maps each absolute file path to its checksum: the merged APK, then the dex files or
        // merged.apk, then the .so files. This map is saved with the patch state.
        Map<String, Long> crcCache = new HashMap();
        //首先写入合成的apk
        long apkCrc = FileChecksums.getChecksum(newApkFile);
        crcCache.put(newApkFile.getAbsolutePath(), apkCrc);

        // The filter matches both classes*.dex and merged.apk, so the map includes whichever form
        // the merge step left behind.
        if (apk.hasDex) {
            File dexDir = new File(tinkerDir, "dex");
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if ((filename.startsWith("classes") && filename.endsWith(".dex")) || filename.equals("merged.apk")) {
                        return true;
                    }
                    return false;
                }
            };
            File[] files = dexDir.listFiles(filenameFilter);
            File mergeApk = new File(dexDir, "merged.apk");
            // merged.apk is also matched by the filter below, so its entry is computed twice under
            // the same path, and the second value overwrites the first.
            if (TinkerConfig.isDexMergeEnabled() && mergeApk != null && mergeApk.exists()) {
                long crc = FileChecksums.getChecksum(mergeApk);
                crcCache.put(mergeApk.getAbsolutePath(), crc);
            }
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file != null && file.exists()) {
                        long crc = FileChecksums.getChecksum(file);
                        crcCache.put(file.getAbsolutePath(), crc);
                    }
                }
            }
        }
        // Only .so files placed directly in tinkerDir/lib are listed. Files in subfolders are not
        // matched by listFiles.
        if (apk.hasSo) {
            File libDir = new File(tinkerDir, "lib");
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".so")) {
                        return true;
                    }
                    return false;
                }
            };
            File[] files = libDir.listFiles(filenameFilter);
            if (files != null && files.length != 0) {
                for (File file : files) {
                    long crc = FileChecksums.getChecksum(file);
                    crcCache.put(file.getAbsolutePath(), crc);
                }
            }
        }
        long end8 = System.currentTimeMillis();
        TinkerLog.error(TAG, "crc time spend:" + (end8 - start8));

        long start9 = System.currentTimeMillis();
        // The patch state is reset, filled and then committed in this order. commitPatchState
        // comes after every value is saved, so the early already-patched check only matches the
        // base identifier, MD5 and version written here.
        TinkerConfig.resetPatchState(this);
        TinkerConfig.saveChecksums(this, crcCache);
        TinkerConfig.saveScanResult(this, apk);
        TinkerConfig.saveBaseIdentifier(this, BaseApkInfo.getBaseIdentifier(this));
        TinkerConfig.savePatchMd5(this, param.md5);
        TinkerConfig.savePatchVersion(this, param.version);
        TinkerConfig.commitPatchState(this);
        // finishUpdate runs only after the state has been committed.
        TinkerDirectories.finishUpdate(this);
        long end9 = System.currentTimeMillis();
        TinkerLog.error(TAG, "update time spend:" + (end9 - start9));

        // Listeners are notified before the success is reported.
        TinkerBroadcastReceiver.notifyPatchApplied(this);
        PatchResultReporter.report(this, true, param.version, startTime, usedMemory, "apply patch sussess");
        TinkerLog.info(TAG, "end memory:" + new MemoryMonitor(this).getUsedMemory());
    }

    //检查可用存储空间和可用内存是否足够
    private boolean hasEnoughSpace(Context context) {
        // The thresholds are in megabytes. Free storage comes from getAvailableInternalStorageSize
        // and memory from the memory class. Storage is checked first, so low storage returns false
        // before memory is read.
        boolean memoryEnough = false;
        long availableInternalStorageSize = getAvailableInternalStorageSize(context);
        // A failed StatFs call returns 0, which falls below this limit and blocks patching.
        if (availableInternalStorageSize < 100) {
            TinkerLog.error(TAG, "availableInternalStorageSize:" + availableInternalStorageSize);
            return false;
        }
        long availableMemorySize = getMemoryClassSize(context);
        // The memory class is the per-app heap limit in MB. A value of 0, returned when the lookup
        // throws, fails this check.
        if (availableMemorySize < 35) {
            TinkerLog.error(TAG, "availableMemorySize:" + availableMemorySize);
            return false;
        }
        memoryEnough = true;
        return memoryEnough;
    }

    /**
     * 获取当前apk Class最大可用内存
     */
    public static long getMemoryClassSize(Context context) {

        // Returns ActivityManager.getMemoryClass, which is in megabytes, or 0 if the lookup
        // throws.
        long availableSize = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = activityManager.getMemoryClass();
            TinkerLog.error(TAG, "maxMemory =" + memoryClass + "M");
            availableSize = memoryClass;
        } catch (Exception e) {
            TinkerLog.error(TAG, e);
            e.printStackTrace();
        }
        return availableSize;
    }

    /**
     * 获取app可用内存
     * /data/data/com.xxx.xxx/files 手机/data分区下的files文件夹
     */
    public static long getAvailableInternalStorageSize(Context context) {
        // Measures the partition that holds the app's files directory.
        File file = context.getFilesDir();
        return getAvailableStorageSize(file);
    }

    /**
     * 拿出该文件所在分区的availableSize（单位M）
     */
    public static long getAvailableStorageSize(File file) {
        // Returns 0 if StatFs throws, which callers treat as having no space.
        long availableSize = 0;
        try {
            StatFs fs = new StatFs(file.getPath());
            long blockSize = fs.getBlockSize();
            long availableBlocks = fs.getAvailableBlocks();
            long blockCount = fs.getBlockCount();
            // The products are computed in long, so large partitions do not overflow int. The
            // values come from the older int-returning StatFs getters.
            long availableInternalMemorySize = blockSize * availableBlocks;
            long blockAllSize = blockSize * blockCount;
            TinkerLog.error(TAG, "availableSize=" + (availableInternalMemorySize >> 20) + "M path:" + file.getAbsolutePath());
            TinkerLog.error(TAG, "blockAllSize=" + (blockAllSize >> 20) + "M path:" + file.getAbsolutePath());
            // Shifting by 20 converts bytes to MiB. For example, 4096-byte blocks times 51200 free
            // blocks is 209715200 bytes, and >> 20 gives 200.
            availableSize = availableInternalMemorySize >> 20;
        } catch (Exception e) {
            TinkerLog.error(TAG, e);
            e.printStackTrace();
        }
        return availableSize;
    }

    /**
     * Lists every entry in the patch directory except the current target, compared by path and
     * ignoring case.
     */
    private boolean cleanOldPatchFiles(final File currentPatchFile) {
        File[] oldPatchFiles = currentPatchFile.getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String path = f.getAbsolutePath();
                return !path.equalsIgnoreCase(currentPatchFile.getAbsolutePath());
            }
        });
        TinkerLog.info(TAG, "isPatchExisting files result:" + Arrays.toString(oldPatchFiles).replaceAll(",", "、"));
        // Old files are deleted only when two or more other entries exist. A single leftover file
        // is kept.
        if (oldPatchFiles != null && oldPatchFiles.length >= 2) {
            for (final File file : oldPatchFiles) {
                FileUtils2.deleteFile(file);
            }
        }
        // The return value tells applyPatch whether to reuse the file or download it.
        return currentPatchFile.exists();
    }

    /**
     * Filled on the first successful lookup and then reused. A failed lookup leaves it null, so
     * the next call tries again.
     */
    private static String cachedInstructionSet;

    /**
     * Calls the hidden static VMRuntime.getCurrentInstructionSet through reflection, and any
     * reflection error is passed to the caller.
     */
    public static String getCurrentInstructionSet() throws Exception {
        // 反射 获取CPU指令集、
        if (cachedInstructionSet != null) {
            return cachedInstructionSet;
        }
        // The class and the method are looked up by name, because they are not part of the public
        // SDK.
        Class clazz = Class.forName("dalvik.system.VMRuntime");
        Method currentGet = clazz.getDeclaredMethod("getCurrentInstructionSet");
        String instructionSet = (String) currentGet.invoke(null);
        cachedInstructionSet = instructionSet;
        Log.d(TAG, "getCurrentInstructionSet:" + instructionSet);
        return cachedInstructionSet;
    }

    /**
     * Chooses where DexFile.loadDex writes its optimized output for a given dex or archive.
     */
    private static String getOptimizedDexPath(File dex, File optDir) {
        // Above API 25, optDir is ignored and the path follows the runtime layout next to the dex.
        // For example, dex/classes2.dex on arm64 gives dex/oat/arm64/classes2.odex.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            String instructionSet;
            try {
                instructionSet = getCurrentInstructionSet();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                // If the instruction set cannot be read, "arm" is used as the path component.
                instructionSet = "arm";
            }
            File parent = dex.getParentFile();
            String fileName = dex.getName();
            int extDot = fileName.lastIndexOf('.');
            if (extDot > 0) {
                fileName = fileName.substring(0, extDot);
            }
            // The extension is dropped only when the dot is not at index 0, so a name such as
            // ".dex" keeps its full name before ".odex".
            String optimizedPath = parent.getAbsolutePath() + "/oat/" + instructionSet + "/"
                + fileName + ".odex";
            return optimizedPath;
        }
        // On older releases the output goes into optDir, with the extension forced to .dex. For
        // example, merged.apk becomes optDir/merged.dex, and a name without a dot gets ".dex"
        // appended.
        String fileName = dex.getName();
        if (!fileName.endsWith(".dex")) {
            int p = fileName.lastIndexOf(".");
            if (p < 0) {
                fileName = fileName + ".dex";
            } else {
                // Capacity p + 4 fits the base name plus the four characters of ".dex".
                StringBuilder sb = new StringBuilder(p + 4);
                sb.append(fileName, 0, p).append(".dex");
                fileName = sb.toString();
            }
        }
        return new File(optDir, fileName).getPath();
    }

    /**
     * Runs DexFile.loadDex for each dex file and merged.apk in parallel on TaskExecutor, then
     * waits for all of them.
     */
    private boolean dexOpt(final File dexDir, File optimizedDir) {
        if (dexDir == null) {
            return false;
        }

        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if ((filename.startsWith("classes") && filename.endsWith(".dex")) || filename.equals("merged.apk")) {
                    return true;
                }
                return false;
            }
        };
        // Returns false when the folder is missing or has no matching files. Otherwise the latch
        // count equals the number of files.
        final File[] files = dexDir.listFiles(filenameFilter);
        if (files == null || files.length <= 0) {
            return false;
        }

        // Each task counts down once, in finally, so await always returns once every task ends,
        // even if loadDex throws. A failed load is only logged.
        final CountDownLatch countDownLatch = new CountDownLatch(files.length);
        for (final File dexFile : files) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    DexFile dex = null;
                    try {
                        // The output path depends on the Android version, as described in
                        // getOptimizedDexPath.
                        String optimizedPath = getOptimizedDexPath(dexFile, optimizedDir);
                        dex = DexFile.loadDex(dexFile.getAbsolutePath(), optimizedPath, 0);
                    } catch (Exception e) {
                        TinkerLog.error(TAG, e);
                        e.printStackTrace();
                    } finally {
                        if (dex != null) {
                            try {
                                dex.close();
                            } catch (Exception e) {
                                TinkerLog.error(TAG, e);
                                e.printStackTrace();
                            }
                        }
                        // Counting down in finally guarantees one count per task on every path, so
                        // the latch can reach zero even when a load throws.
                        countDownLatch.countDown();
                    }
                    long endTime = System.currentTimeMillis();
                    TinkerLog.error(TAG, "dex opt %s consume time %d ms", dexFile.getAbsolutePath(), endTime - startTime);
                }
            });
        }
        // The result is true once every task has finished, whatever each load returned. It is
        // false only if await is interrupted or throws.
        boolean result = false;
        try {
            countDownLatch.await();
            result = true;
        } catch (Throwable e) {
            TinkerLog.error(TAG, e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Downloads url into patchFile with OkHttp on the calling thread, and returns true only for an
     * HTTP 200 response whose body was fully written.
     */
    public boolean downloadPatch(String url, File patchFile) {
        boolean result = false;
        okhttp3.Response patchResponse = null;
        InputStream inputStream = null;
        try {
            // Any old target file is removed first, so a failure cannot leave stale content that
            // looks like a completed download.
            FileUtils2.deleteIfExists(patchFile);
            // A new client is built for each call, with 20-second connect, read and write
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url).get();
            Request patchRequest = builder.build();
            Call call = client.newCall(patchRequest);
            patchResponse = call.execute();
            int code = patchResponse.code();
            // Any status other than 200, including other 2xx codes, returns false.
            if (code == HttpURLConnection.HTTP_OK) {
                ResponseBody body = patchResponse.body();
                inputStream = body.byteStream();
                boolean success = FileUtils2.writeStreamToFile(inputStream, patchFile);
                if (!success) {
                    TinkerLog.error(TAG, "download inputStreamToFile fail");
                    // This early return still runs the finally block below, so the stream and the
                    // response are closed.
                    return result;
                }
                result = true;
            } else {
                TinkerLog.error(TAG, "download code !=200 it is %s", code);
            }
        } catch (Throwable e) {
            TinkerLog.error(TAG, e);
            e.printStackTrace();
        } finally {
            // The stream and the response are closed without throwing, on both the success and the
            // failure paths. A null value is passed in when the request never ran.
            Util.closeQuietly((Closeable) inputStream);
            Util.closeQuietly((Closeable) patchResponse);
        }
        return result;
    }

    /**
     * Only logs. The worker thread is shut down by the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TinkerLog.info(TAG, "PatchService onDestroy");
    }

    /**
     * Logs each start. IntentService's onStart queues the intent for onHandleIntent.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        TinkerLog.info(TAG, "PatchService onStart");
    }
}
