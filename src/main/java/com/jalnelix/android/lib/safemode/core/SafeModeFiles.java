/*
 * Static file utilities for safe-mode repair: locating the internal and external app data
 * directories, deleting listed paths, emptying the data directories while sparing chosen files,
 * and scheduling a repair service. repairFiles and scheduleRepairService use the black list
 * persisted by SafeModePrefs. repairFiles clears that list and the version config after it runs,
 * or at once when its condition fails. Deletion goes through deleteFile and the recursive
 * deleteDirectory, which both skip paths matched by an optional FileWhiteList. The synchronized
 * methods lock on the class, so those deletions do not interleave.
 */
package com.jalnelix.android.lib.safemode.core;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.jalnelix.android.lib.safemode.WDSafeMode;

import java.io.File;
import java.util.ArrayList;

import melrelor.safemode.SafeModeLog;

public final class SafeModeFiles {

    private SafeModeFiles() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Builds /data/data/<package name> as a string path; the application held by WDSafeMode must
     * already be set.
     */
    public static File getDataDirectory() {
        return new File(File.separator + "data" + File.separator + "data" + File.separator + WDSafeMode.getInstance().getApplication().getPackageName());
    }

    /**
     * Returns the parent of the external cache dir, the app's external data folder, or null when
     * storage is not mounted, no cache dir exists or the lookup throws.
     */
    public static File getExternalDataDirectory() {

        File externalDir = null;

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                externalDir = WDSafeMode.getInstance().getApplication().getExternalCacheDir();
            }
        } catch (Throwable ignored) {

        }

        final File dataDirectory;

        if (externalDir != null) {
            dataDirectory = externalDir.getParentFile();
        } else {
            dataDirectory = null;
        }

        return dataDirectory;
    }

    /**
     * An empty or null list does nothing. When a condition is given but not satisfied, nothing is
     * deleted, yet the stored black list and version config are still cleared.
     */
    public synchronized static void repairFiles(ArrayList<String> blackList, RepairCondition condition){
        if (blackList == null || blackList.isEmpty()){
            return;
        }

        if (condition != null && !condition.isSatisfied()){
            SafeModePrefs.clearBlackList();
            SafeModePrefs.clearVersionConfig();
            return;
        }

        for (int i = 0; i < blackList.size(); i++) {

            String path = blackList.get(i);

            if (TextUtils.isEmpty(path)){
                continue;
            }

            File file = new File(path);
            if (file.exists()){
                SafeModeLog.log("files has been dynamic repaired : " + file.getAbsolutePath());
                // deleteDirectory empties a directory's contents but leaves the directory itself
                // in place.
                if (file.isDirectory()){
                    deleteDirectory(file,null);
                }else if (file.isFile()){
                    file.delete();
                }
            }
        }

        SafeModePrefs.clearBlackList();
        SafeModePrefs.clearVersionConfig();
    }

    public static void scheduleRepairService() {

        // The configured black-list files are merged with the persisted black list; duplicates are
        // not removed.
        ArrayList<String> whiteList = SafeModeConfig.getInstance().getBlackListFiles();
        ArrayList<String> blackList = SafeModePrefs.getBlackList();

        if (blackList != null && !blackList.isEmpty()){
            whiteList.addAll(blackList);
        }

        if (!whiteList.isEmpty()){
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("black_list", whiteList);
            // The merged paths go under "black_list", with a delay value of 5 * 60 = 300 and the
            // debug flag.
            SafeModeRepairService.startRepairService(WDSafeMode.getInstance().getApplication(), 5 * 60, bundle, SafeModeConfig.getInstance().getDebug());
        }
    }



    /**
     * Empties the internal data directory except the safe_mode_analyze.xml prefs file and anything
     * under lib/, then empties the external data directory with no exceptions.
     */
    public synchronized static void cleanDataDirectory() {

        deleteDirectory(getDataDirectory(),new FileWhiteList() {
            @Override
            public boolean isWhiteListed(File file) {
                return file.getAbsolutePath().contains("/shared_prefs/safe_mode_analyze.xml")
                        || file.getAbsolutePath().contains(getDataDirectory().getAbsolutePath() + "/lib/");
            }
        });

        deleteDirectory(getExternalDataDirectory(), null);
    }

    /**
     * Only regular files are deleted here, because deleteFile requires isFile; empty entries and
     * paths under the internal lib/ folder are skipped.
     */
    public synchronized static void deleteListedFiles(ArrayList<String> blackList, ArrayList<String> whiteList){

        if (blackList == null || blackList.isEmpty()){
            return ;
        }

        final WhiteListMatcher matcher = new WhiteListMatcher(whiteList); // 一些特殊文件
        for (int i = 0; i < blackList.size(); i++) {
            String path = blackList.get(i);

            if (TextUtils.isEmpty(path) || path.contains(getDataDirectory().getAbsolutePath() + "/lib/")){
                continue;
            }

            deleteFile(new File(path),matcher);
        }
    }

    /**
     * Returns true only when a file was actually deleted; whitelisted, missing or directory paths
     * return false.
     */
    private synchronized static boolean deleteFile(File file, FileWhiteList whiteList) {
        if (file != null && file.exists() && file.isFile()) {
            if (whiteList == null || !whiteList.isWhiteListed(file)) {
                boolean deleted = file.delete();
                SafeModeLog.log(file.getName() + (deleted ? " delete success!" : " delete failed!"));
                return deleted;
            }
        }
        return false;
    }

    /**
     * Recurses into subdirectories, passing down the same whitelist; a whitelisted subdirectory is
     * skipped entirely. Returns false for null or non-directory input or an unreadable listing,
     * and true otherwise, even if some deletions failed.
     */
    private synchronized static boolean deleteDirectory(File file, FileWhiteList whiteFile) {

        if (file != null && file.isDirectory() && file.exists()) {

            File[] files = file.listFiles();

            // listFiles returns null on an I/O error or when the path cannot be listed.
            if (files == null){
                return false;
            }

            for (int i = 0; i < files.length; i++) {

                File f = files[i];

                if (f != null && f.exists()){
                    if (whiteFile != null && whiteFile.isWhiteListed(f)) {
                        SafeModeLog.log("match white list file path: " + f.getAbsolutePath());
                    } else {
                        if (f.isFile()) {
                            boolean deleted = f.delete();
                            SafeModeLog.log(f.getName() + (deleted ? " delete success!" : " delete failed!"));
                        } else if (f.isDirectory()) {
                            deleteDirectory(f,whiteFile);
                        }
                    }
                }
            }

            return true;
        }

        return false;
    }

    public void noop() {

    }
}
