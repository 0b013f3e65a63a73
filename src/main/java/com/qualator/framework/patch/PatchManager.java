/*
 * Applies a stored hot patch at app start. applyHotPatch reads the saved PatchInfo through
 * PatchUtil, then either rolls the patch back, drops it after an app version change, refuses it
 * when not enabled or not dex-optimized, or hands its archive to MultiDex to be prepended to the
 * app ClassLoader. Removal takes two steps: clearHotPatch only sets shouldRemove, and the files
 * are deleted at the next applyHotPatch. PatchInfo is kept as JSON in SharedPreferences.
 */
package com.qualator.framework.patch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.monitor.MonitorLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Export
public class PatchManager {
    private static final String TAG = "patch";
    /**
     * Created on the first getInstance call and kept; the Context given on later calls is ignored.
     */
    private static PatchManager mInstance;
    private Context mContext;
    private PatchInfo mApplyPatchInfo;

    private PatchManager(Context context) {
        mContext = context;
    }

    public static PatchManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new PatchManager(context);
        }
        return mInstance;
    }
    /**
     * 对应用进行热补丁
     */
    public void applyHotPatch(){
        try{
            PatchInfo patchInfo = PatchUtil.getPatchInfo(mContext);
            if(patchInfo == null){
                Log.d(TAG, "There is no patch to apply");
                return;
            }

            // Rollback removes the stored key and deletes the patch directory before any install,
            // so a patch marked by clearHotPatch is not loaded in this run.
            if(patchInfo.shouldRemove){
                PatchUtil.cleanPatchInfo(mContext);
                deleteDirectory(new File(PatchUtil.getInstallDir(mContext, patchInfo)), true);
                Log.d(TAG, "patch rollback");
                return;
            }


            Log.d(TAG, "current patch-" + patchInfo.toString());
            int appCode = getAppVersionCode(mContext);
            // A zero on either side skips the check. Example: patch recorded for 105 and app now
            // 106, so the files and the whole patch preferences file are cleared.
            if (patchInfo.applyVersionCode != 0 && appCode != 0 && appCode != patchInfo.applyVersionCode) {
                Log.d(TAG, "Delete patch because app upgrade");
                deleteDirectory(new File(PatchUtil.getInstallDir(mContext, patchInfo)), true);
                PatchUtil.clearPatchInfo(mContext);
                return;
            }


            if (!patchInfo.enabled||!patchInfo.dexOpted) {
                Log.e(TAG, "can't apply patch, enabled:" + patchInfo.enabled + ",dexOpted:" + patchInfo.dexOpted);
                return;
            }

            //安装dex
            installPatch(mContext, patchInfo);
            // Reached only after every check above passes; otherwise getApplyPatchInfo keeps its
            // previous value.
            mApplyPatchInfo = patchInfo;
        }catch (Throwable t){
            // Any throwable, including reflection errors, is logged and not rethrown, so startup
            // continues.
            Log.e(TAG, "apply hot patch error", t);
        }
    }

    public void clearHotPatch(){
        PatchInfo patchInfo = PatchUtil.getPatchInfo(mContext);
        if (null != patchInfo) {
            patchInfo.shouldRemove = true;
            PatchUtil.savePatchInfo(mContext, patchInfo);
        }
    }

    public PatchInfo getApplyPatchInfo(){
        return mApplyPatchInfo;
    }

    private void installPatch(Context context, PatchInfo patchInfo) {
        //将插件文件转换为File对象
        File patchDex = new File(PatchUtil.getPatchFilePath(context, patchInfo));
        //判断插件文件是否存在
        if (patchDex == null || !patchDex.exists()) {
            Log.e(TAG, "can't apply patch, patch file not exist");
            return;
        }

        File optDir = new File(PatchUtil.getOptDir(context, patchInfo));
        try {
            List<File> files = new ArrayList<File>();
            files.add(patchDex);
            // true prepends the patch ahead of the app's own dex entries, so patched classes
            // shadow the originals.
            MultiDex.installArchiveDexs(context.getClassLoader(), optDir, files, true);
            Log.d(TAG, "apply patch success , patch: " + patchInfo.md5);
        } catch (Exception e) {
            // The failure is reported and logged but not rethrown, leaving the loader as MultiDex
            // left it.
            MonitorLog.logPatchError("install patch error:"+e.getMessage());
            Log.e(TAG, "install patch when app start error", e);
        }
    }

    /**
     * isRecursion false empties the directory but keeps it, true also deletes it. A missing
     * directory counts as success, and failed deletes of children do not change the result.
     */
    private static boolean deleteDirectory(File dir, boolean isRecursion) {
        try {
            if (dir == null || !dir.exists()) return true;
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i], true);
                } else {
                    // delete the file
                    files[i].delete();
                }
            }
            if (isRecursion) {
                // delete current dir
                return dir.delete();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "delete directory error", e);
            return false;
        }
    }

    private static int getAppVersionCode(Context context) {
        // Stays 0 if the package lookup fails, which turns off the version check in applyHotPatch.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "obtain app version error", e);
        }
        return versionCode;
    }

    @Export
    public static class PatchInfo {
        //默认情况下捞取到补丁后应该是可用的
        public boolean enabled = true;
        //补丁的唯一标示
        public String md5;
        //应用此补丁的版本号
        public int applyVersionCode;
        //是否已经优化过
        public boolean dexOpted;
        //移除补丁
        public boolean shouldRemove;

        public String toJson() {
            JSONObject jo = new JSONObject();
            try {
                // A null or empty md5 is stored as "".
                jo.put("md5", TextUtils.isEmpty(md5) ? "" : md5);
                jo.put("enabled", enabled);
                jo.put("applyVersionCode", applyVersionCode);
                jo.put("shouldRemove", shouldRemove);
                jo.put("dexOpted", dexOpted);
            } catch (JSONException e) {
            }
            return jo.toString();
        }

        public static PatchInfo parser(String patchJson) {
            PatchInfo info = null;
            try {
                JSONObject jo = new JSONObject(patchJson);
                info = new PatchInfo();
                info.md5 = jo.optString("md5");
                // optBoolean defaults to false, so JSON without "enabled" parses as disabled even
                // though a new PatchInfo starts enabled; "{}" gives enabled false, md5 "" and
                // version 0.
                info.enabled = jo.optBoolean("enabled");
                info.applyVersionCode = jo.optInt("applyVersionCode");
                info.shouldRemove = jo.optBoolean("shouldRemove");
                info.dexOpted = jo.optBoolean("dexOpted");
            } catch (Exception ex) {
            }

            // Null when the text is not a valid JSON object.
            return info;
        }

        @Override
        public String toString() {
            return ("applyVersionCode:" + applyVersionCode + ",enabled:" + enabled + ", md5:" + md5);
        }
    }

    /**
     * 补丁服务端信息
     */
    @Export
    public static class PatchServerInfo extends PatchInfo {
        /**
         * Not written by toJson, so extras are lost when this object is saved.
         */
        public Bundle extras;
    }
}
