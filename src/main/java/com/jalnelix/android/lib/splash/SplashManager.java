/*
 * Fetches splash-screen material lists from a remote service, downloads their images and videos
 * into a per-app folder, and picks which one to show at launch. fetchSplash stores the server
 * result both in the static splashResult and as JSON in preferences, deletes files whose materials
 * have ended, and starts downloads into a tmp subfolder that are copied to the final folder once
 * complete. selectSplashData later reads that same state, lazily reloading it from preferences,
 * and returns either a marker for an SDK ad or a material whose file is already on disk. File
 * names are the upper-case MD5 of the URL plus any video extension.
 */
package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.util.Pair;

import com.fenvolin.download.DownloadListener;
import com.fenvolin.download.DownloadOption;
import com.fenvolin.download.FileDownloadManager;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashManager {


    /**
     * 存储数据key
     * */
    private static final String DATA_KEY = "data";

    private static final String TMP_DIR_NAME = "tmp";

    private static final String SECOND_DIR_NAME = "second";

    private static final long ZERO_TIMESTAMP = 0L;

    /**
     * Set only by fetchSplash and read by getSplashDir; until it is set, paths use a fixed default
     * name, so calls made before fetchSplash in a process may look in a different folder.
     */
    private static String folderName;

    /**
     * Maps a temp download path to its final location, e.g. .../second/tmp/ABC.mp4 becomes
     * .../second/ABC.mp4.
     */
    static String stripTmpPath(String tmpPath) {
        return removeTmpFolder(tmpPath);
    }


    /**
     * Stores the current time so that isHotLaunchTimeout can measure the time elapsed since this
     * call.
     */
    public static void recordHotLaunch(Context context) {
        long currentTime = System.currentTimeMillis();
        SplashPrefs.putLong(context, HOT_LAUNCH_DATE_KEY, currentTime);
    }

    /**
     * True only when a positive interval is configured and more than that many seconds have passed
     * since recordHotLaunch; e.g. hotFlashIntervalTime 30 gives a 30000 ms limit. With no stored
     * time the default is now, so the difference is near zero and the result is false.
     */
    public static boolean isHotLaunchTimeout(Context context) {
        long lastLaunchTime = SplashPrefs.getLong(context, HOT_LAUNCH_DATE_KEY, System.currentTimeMillis());
        long timeoutTime = splashResult != null && splashResult.hotFlashIntervalTime > 0 ? (splashResult.hotFlashIntervalTime * 1000L) : ZERO_TIMESTAMP;
        if (timeoutTime <= ZERO_TIMESTAMP) {
            return false;
        }
        return (System.currentTimeMillis() - lastLaunchTime) > timeoutTime;
    }


    private static final String HOT_LAUNCH_DATE_KEY = "hot_launch_date";

    private static Logger logger = LoggerFactory.getLogger("splash");

    private SplashManager() {
    }

    /**
     * Does nothing when the splash config is off. The tmp folder is wiped first so that partial
     * downloads from earlier runs are not taken as finished by the exists check in downloadFile2.
     */
    public static void fetchSplash(final Context context, String folder) {
        if (!isSplashEnabled(context)) {
            return;
        }
        folderName = folder;

        // 清理之前失败的临时下载
        deletePath(getTmpDir(context));

        SplashService service = ThorManager.getInstance().getService(SplashService.class);
        SplashScreenRequest request = new SplashScreenRequest();
        // The request carries the current screen height and the rotation-normalised width from
        // ScreenMetrics.
        request.screenH = getScreenHeight(context);
        request.screenW = getScreenWidth(context);
        service.requestSplashScreen(request, new ThorCallback<SplashResult>() {
            @Override
            public void onSuccess(ThorStatus status, SplashResult data) {
                onSplashResult(status, data);
            }

            // A null result clears both the folder and the stored JSON, but it leaves the
            // in-memory splashResult as it was.
            public void onSplashResult(ThorStatus status, SplashResult result) {
                // 兜底处理
                if (result == null) {
                    clearCachedResult(context);
                    return;
                }
                if (result.isEmpty()) {
                    // 服务端返回0条，清除本地缓存
                    // 兜底处理
                    deleteSplashDir(context);
                } else {
                    // 兜底预处理，renderDataJson为null的情况下，过滤该过滤的条件
                    result.materials.removeAll(Collections.<SplashResult.RenderData>singleton(null));
                    for (SplashResult.RenderData data : result.materials) {
                        if (data.renderDataJson == null) {
                            data.renderDataJson = new SplashResult.RenderDataJson();
                        }
                    }
                }
                // 缓存新splash options
                splashResult = result;
                // 清理有效期过期的文件。
                SplashResult lastSplashResult = loadCachedResult(context);
                // The previous list is still in preferences at this point because the new JSON is
                // written only at the end. The merged old and new materials are therefore checked
                // for expiry before any download starts.
                if (lastSplashResult != null) {
                    List<SplashResult.RenderData> lastData = lastSplashResult.materials;
                    List<SplashResult.RenderData> renderData = splashResult.mergeMaterials(lastData);
                    deleteExpiredMaterials(context, renderData);
                }
                // Downloads run for the new list only. The JSON saved next becomes the cache that
                // the next fetch compares against.
                downloadMaterials(splashResult.materials, context);
                SplashPrefs.putString(context, DATA_KEY, SplashJson.toJson(splashResult));
            }

            @Override
            public void onFailure(ThorException e) {
                // On failure the cached result and files are left untouched.
                logger.e("obtain splash config error:" + e.toString());
            }
        });
    }

    /**
     * Reads only the in-memory result, so it is false until fetchSplash succeeds or
     * selectSplashData loads the cache.
     */
    public static boolean isFlashSplash() {
        if (null == splashResult) {
            return false;
        }
        return splashResult.splashType == 1;
    }

    /**
     * Removes nulls from the given list in place. Any exception stops the walk and leaves later
     * entries unchecked.
     */
    private static void deleteExpiredMaterials(Context context, List<SplashResult.RenderData> materials) {
        if (null != materials) {
            try {
                materials.removeAll(Collections.<SplashResult.RenderData>singleton(null));
                for (SplashResult.RenderData renderData : materials) {
                    deleteExpiredMaterial(renderData, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Only picture and video materials map to a file, on the same path downloadMaterial uses. The
     * file is removed once isInEffectiveTimeOnlyEndTime reports false.
     */
    private static void deleteExpiredMaterial(SplashResult.RenderData renderData, Context context) {
        if (null == renderData) {
            return;
        }
        String url = null;
        if (renderData.isPic()) {
            url = renderData.renderImage;
        } else if (renderData.isVideo()) {
            url = renderData.renderDataJson.url;
        } else {
            return;
        }
        String fileString = buildMaterialPath(context, url, extractVideoSuffix(url));
        if (TextUtils.isEmpty(fileString)) {
            return;
        }
        File file = new File(fileString);
        if (!renderData.isInEffectiveTimeOnlyEndTime() && null != file) {
            deleteRecursively(file);
        }
    }

    /**
     * Any exception while reading or parsing yields null instead of propagating.
     */
    private static SplashResult loadCachedResult(Context context) {
        try {
            return SplashJson.fromJson(SplashPrefs.getString2(context, DATA_KEY), SplashResult.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void deleteSplashDir(Context context) {
        String fileString = getSplashDir(context);
        if (TextUtils.isEmpty(fileString)) {
            return;
        }
        File file = new File(fileString);
        if (null != file && file.exists()) {
            // 当文件夹下没有内容时，才会被删除
            file.delete();
        }
    }

    /**
     * Used when the server returns null: it removes the folder if empty and also the stored JSON,
     * so the next fetch has no previous list to expire.
     */
    private static void clearCachedResult(Context context) {
        deleteSplashDir(context);
        SplashPrefs.remove(context, DATA_KEY);
    }

    private static void deletePath(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        try {
            File file = new File(string);
            deleteRecursively(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a directory tree depth-first with children before their parent, since a
     * non-empty directory cannot be deleted. A missing path returns at once, and the final check
     * retries deletion of anything still present.
     */
    private static void deleteRecursively(File file) {
        if(null != file && !file.exists()){
            return;
        }
        if (null != file && file.isFile()) {
            file.delete();
            return;
        }
        if (null != file && file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFile.length; i++) {
                deleteRecursively(childFile[i]);
            }
            file.delete();
        }
        if( null != file && file.exists() ){
            file.delete();
        }
    }


    /**
     * Mutates the passed list by dropping nulls; here that list is splashResult.materials itself.
     */
    private static void downloadMaterials(List<SplashResult.RenderData> materials, Context context) {
        if (materials == null || materials.isEmpty()) {
            return;
        }
        materials.removeAll(Collections.<SplashResult.RenderData>singleton(null));

        for (SplashResult.RenderData renderData : materials) {
            downloadMaterial(renderData, context);
        }
    }

    /**
     * Expired materials are deleted instead of downloaded. A download starts only when the URL is
     * set and the final file is absent, so repeated fetches reuse completed files; the parent
     * folder is created either way.
     */
    private static void downloadMaterial(SplashResult.RenderData renderData, Context context) {
        if (null == renderData) {
            return;
        }
        String url = null;
        boolean  containsVideo = false;
        if (renderData.isPic()) {
            url = renderData.renderImage;
        } else if (renderData.isVideo()) {
            containsVideo = true;
            url = renderData.renderDataJson.url;
        } else {
            return;
        }
        String fileString = buildMaterialPath(context, url, extractVideoSuffix(url));
        if (TextUtils.isEmpty(fileString)) {
            return;
        }
        File file = new File(fileString);
        if (!renderData.isInEffectiveTimeOnlyEndTime() && null != file) {
            // 删除过期闪屏
            deleteRecursively(file);
            return;
        }
        if (null != file && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (file != null && file.exists()) {
            return;
        }
        downloadMaterialFile(context, url, containsVideo);
    }

    /**
     * Returns the absolute path of the downloaded file for a URL. It returns null if the URL is
     * empty, no folder can be resolved, or the file is not there yet.
     */
    private static String findCachedMaterialPath(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String fileString = null;
        fileString = buildMaterialPath(context, url, extractVideoSuffix(url));
        if (TextUtils.isEmpty(fileString)) {
            return null;
        }
        File file = new File(fileString);
        String path = null;
        if (file != null && file.exists()) {
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * Returns the last "." plus extension match from the fixed list, or an empty string. For
     * example, a/b.mp4?v=1 gives .mp4, while an image URL gives "", so images are stored without
     * an extension.
     */
    public static String extractVideoSuffix(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return "";
        }

        Pattern pattern;
        Matcher matcher;
        String GS = "";
        try {
            String VEDIO_FOMAT = "avi|mpeg|3gp|mp3|mp4";
            String vedioFomat = "[\\.](" + VEDIO_FOMAT + ")";
            pattern = Pattern.compile(vedioFomat);
            matcher = pattern.matcher(urlString);
            while (matcher.find()) {
                GS = matcher.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GS;
    }

    /**
     * The final path is <splash dir>/<MD5 of url><suffix>, or empty when no storage folder can be
     * resolved. The tmp variant below differs only by the tmp subfolder, which removeTmpFolder
     * strips.
     */
    private static String buildMaterialPath(Context context, String url, String videoSuffix) {

        String parentDir = getSplashDir(context);
        if (TextUtils.isEmpty(parentDir)) {
            return "";
        }
        return parentDir + File.separator + md5Upper(url) + videoSuffix;
    }

    private static String buildTmpPath(Context context, String url, String videoSuffix) {
        String tmpDir = getTmpDir(context);
        if (TextUtils.isEmpty(tmpDir)) {
            return "";
        }
        return tmpDir + File.separator + md5Upper(url) + videoSuffix;
    }

    private static String getTmpDir(Context context) {
        if (TextUtils.isEmpty(getSplashDir(context))) {
            return "";
        }
        return getSplashDir(context) + File.separator + TMP_DIR_NAME;
    }

    /**
     * Returns null for empty input. Otherwise every "tmp" plus separator occurrence is removed,
     * which turns a tmp download path into its final path.
     */
    private static String removeTmpFolder(String tmpDir) {
        if (TextUtils.isEmpty(tmpDir)) {
            return null;
        }
        if (tmpDir.contains(TMP_DIR_NAME + File.separator)) {
            return tmpDir.replace(TMP_DIR_NAME + File.separator, "");
        } else {
            return tmpDir;
        }
    }

    /**
     * Prefers app-specific external storage when it is mounted or not removable, and falls back to
     * the cache dir. It returns null if even that is missing, and an empty string if an exception
     * left no path; the result is <base>/<folderName or default>/second.
     */
    private static String getSplashDir(Context context) {
        File dir = null;
        String path = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ||
                    !Environment.isExternalStorageRemovable()) {
                dir = context.getExternalFilesDir(null);
                if (dir == null) {
                    dir = context.getCacheDir();
                    if (dir == null) {
                        return null;
                    }
                }
                path = dir.getAbsolutePath();
            } else {
                path = context.getCacheDir().getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        return path + File.separator + (TextUtils.isEmpty(folderName) ? "WDBuyer" : folderName) +
                File.separator + SECOND_DIR_NAME;
    }

    /**
     * Errors while reading the config count as enabled, so fetchSplash still runs.
     */
    private static boolean isSplashEnabled(Context context) {
        try {
            return SplashConfigHelper.isEnabled(context);
        } catch (Exception e) {
            return true; // 表示开启
        }
    }

    private static String getSplashSwitch(Context context) {
        return SplashConfigHelper.getSwitch(context);
    }

    /**
     * Downloads go to the tmp path first; downloadFile2 moves them into place.
     */
    private static void downloadMaterialFile(Context context, String url, boolean containsVideo) {
        String videoSuffix = extractVideoSuffix(url);
        String tmpPath = buildTmpPath(context, url, videoSuffix);
        downloadFile2(url, tmpPath, containsVideo);
    }

    /**
     * Skips when no path is given or the temp file already exists. On success the temp file is
     * copied to its final path and removed only if the copy returned true; a copy exception
     * deletes the partial final file instead. A failed download deletes the temp file.
     */
    public static void downloadFile2(String url, String filePath, final boolean containsVideo) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        logger.i("url:" + url + "__fileTmpPath" + filePath);
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (null != file && file.exists()) {
            return;
        }
        FileDownloadManager.getInstance().downloadFile(url, filePath, DownloadOption.ALL, new DownloadListener() {
            @Override
            public void onDownload(boolean result, String path) {
                if (result) {
                    try {
                        if (copyFile(path, stripTmpPath(path))) {
                            deletePath(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deletePath(stripTmpPath(path));
                    }
                    logger.i("download success! path is " + path);
                } else {
                    deletePath(path);
                    logger.i("download fail!");
                }
            }
        });
    }

    /**
     * Copies in 1 KB chunks, creating or overwriting the destination. It returns false only when
     * the source is missing or a path is null, and it throws on I/O errors after closing the
     * streams it opened.
     */
    private static boolean copyFile(String tmpString, String string) throws Exception {
        FileOutputStream fileOutputStream;
        FileInputStream fileInputStream;
        File file;
        File tmpFile;
        try {
            tmpFile = new File(tmpString);
            file = new File(string);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!tmpFile.exists()) {
            return false;
        }
        fileOutputStream = new FileOutputStream(file);
        try {
            fileInputStream = new FileInputStream(tmpFile);
            try {
                byte[] bytes = new byte[1024];
                int b;
                while ((b = fileInputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, b);
                    fileOutputStream.flush();
                }
            } finally {
                fileInputStream.close();
            }
        } finally {
            fileOutputStream.close();
        }
        return true;
    }


    /**
     * Shared in-memory result: set by the fetchSplash callback, lazily loaded from preferences in
     * selectSplashData, and read by isFlashSplash and isHotLaunchTimeout.
     */
    private static SplashResult splashResult;

    public static Pair<String, SplashResult.RenderData> getNextSplash(Context context) {
        return getNextSplash(context, false);
    }

    /**
     * from0 is passed on as forceSkipAd, and the call is always treated as a cold launch.
     */
    public static Pair<String, SplashResult.RenderData> getNextSplash(Context context, boolean from0) {
        return selectSplashData(context, from0, false);
    }

    /**
     * Returns a (file path, material) pair, a ("sdkAdFlash", ad entry) pair, or null. The checks
     * run in this order: debug skip, hot-launch priority ad, first ad of a cold launch when no ad
     * has been counted, then the material list in order.
     */
    public static Pair<String, SplashResult.RenderData> selectSplashData(Context context, boolean forceSkipAd, boolean isFromHotLaunch) {
        if (shouldSkipSplash(context)) {
            return null;
        }

        // Recorded before any of the early returns below, so every call that gets past the debug
        // check is counted.
        SplashFlashCounter.recordFlash(context);

        int currentAdFlashCount = SplashFlashCounter.getAdFlashCount(context);
        int currentAdFlashIndex = SplashFlashCounter.getAdFlashIndex(context);
        logger.i("SPLASH-Y getSplashDataSkipAd"
                + ", currentAdFlashCount: "+ currentAdFlashCount
                + " currentAdFlashIndex: " + currentAdFlashIndex
        );
        // Reloads the cache from preferences when no result is held in memory, e.g. when no fetch
        // has completed in this process.
        if (null == splashResult) {
            splashResult = SplashJson.fromJson(SplashPrefs.getString2(context, DATA_KEY), SplashResult.class);
        }
        if(isFromHotLaunch && !forceSkipAd){
            int hotFlashPriorityShowTimes = 0;
            if(null != splashResult){
                hotFlashPriorityShowTimes = splashResult.hotFlashPriorityShowTimes;
            }
            int adFlashShowTimes = 0;
            if(null != splashResult){
                adFlashShowTimes = splashResult.adFlashShowTimes;
            }
            int priorityCount = SplashFlashCounter.getHotLaunchPriorityCount(context);
            logger.i("SPLASH-Y hot launch priority AD FLASH"
                    + ", count: " + priorityCount
                    + " hotFlashPriorityShowTimes: " + hotFlashPriorityShowTimes
                    + " adFlashShowTimes : " + adFlashShowTimes
            );
            // Example: hotFlashPriorityShowTimes 2, adFlashShowTimes 3, a priority count of 1 and
            // an ad count of 2 pass all three checks. A synthetic ad entry is returned and both
            // counters rise.
            if(hotFlashPriorityShowTimes > 0 && priorityCount < hotFlashPriorityShowTimes && currentAdFlashCount < adFlashShowTimes){
                SplashResult.RenderData sdkAdRenderData = new SplashResult.RenderData();
                sdkAdRenderData.renderType = "sdkAdFlash";
                SplashFlashCounter.incrementPriorityFlashCount(context);
                SplashFlashCounter.incrementAdFlashCount(context);
                return new Pair<>("sdkAdFlash", sdkAdRenderData);
            }
        }
        // 直出，否则每日第一次直出
        if(!isFromHotLaunch && currentAdFlashCount <= 0) {
            // On a cold launch with no ad counted yet, any positive adFlashShowTimes yields an ad
            // before the material list is consulted.
            if (null != splashResult && splashResult.adFlashShowTimes > 0 && !forceSkipAd) {
                logger.i("SPLASH-Y everyday first AD FLASH");
                SplashResult.RenderData sdkAdRenderData = new SplashResult.RenderData();
                sdkAdRenderData.renderType = "sdkAdFlash";
                SplashFlashCounter.incrementAdFlashCount(context);
                return new Pair<>("sdkAdFlash", sdkAdRenderData);
            }
        }
        if (null == splashResult || null == splashResult.materials) {
            return null;
        }
        // Iterates over a copy of the list, so its indices stay fixed during the loop.
        List<SplashResult.RenderData> materials = new ArrayList<>();
        materials.addAll(splashResult.materials);
        if (materials.isEmpty()) {
            return null;
        }
        SplashResult.RenderData result = null;
        String targetUrl = "";
        String targetPath = "";
        for (int i = 0; i < materials.size(); ++i) {
            SplashResult.RenderData renderData = materials.get(i);
            // An SDK ad entry is returned only when ads aren't skipped, the ad count is below
            // adFlashShowTimes, and its index is past the stored one. For example, with a stored
            // index of 2, entries at 0 to 2 are passed over and one at 3 is taken and stored.
            if (renderData.isSDKAd()) {
                if (forceSkipAd) {
                    continue;
                }
                if(currentAdFlashCount >= splashResult.adFlashShowTimes){
                    continue;
                }
                if( !(currentAdFlashIndex < i) ){
                    continue;
                }
                SplashFlashCounter.incrementAdFlashCount(context);
                SplashFlashCounter.setAdFlashIndex(context, i);
                return new Pair<>("sdkAdFlash", renderData);
            }

            // A regular material qualifies when it is in its effective period, was not shown
            // today, and its file is already downloaded. The first such entry wins.
            if (renderData.isInEffectiveTime() && !isSameDay(renderData.lastShowTime)) {
                if (renderData.isVideo()) {
                    targetUrl = renderData.renderDataJson.url;
                } else {
                    targetUrl = renderData.renderImage;
                }
                if (TextUtils.isEmpty(targetUrl)) {
                    continue;
                }
                targetPath = findCachedMaterialPath(context, targetUrl);
                if (TextUtils.isEmpty(targetPath) || !new File(targetPath).exists()) {
                    continue;
                }
                result = renderData;
                break;
            }
        }
        // targetUrl may still hold the URL of a rejected entry, so result is checked separately.
        if (TextUtils.isEmpty(targetUrl)) {
            return null;
        }
        if (result == null) {
            return null;
        }
        if (TextUtils.isEmpty(targetPath)) {
            return null;
        }
        // 显示之前更新时间戳数据
        splashResult.updateShowTime(result);
        // Saving right after updateShowTime keeps the stored JSON in step with the in-memory
        // result across restarts.
        SplashPrefs.putString(context, DATA_KEY, SplashJson.toJson(splashResult));
        return new Pair<>(targetPath, result);
    }

    private static final String SPLASH_FOR_QA_KEY = "splash_for_qa";

    /**
     * Only debug builds can skip. The QA flag in the "debug" preferences defaults to true, and
     * setting it to false suppresses the splash.
     */
    private static boolean shouldSkipSplash(Context context) {
        // 供QA在debug时使用
        if (BPluginDebugUtil.isDebug()) {
            String sharePreferenceName = "debug";
            SharedPreferences sharedPreferences = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
            boolean result = sharedPreferences.getBoolean(SPLASH_FOR_QA_KEY, true);
            return !result;
        }
        return false;
    }

    /**
     * Produces the upper-case 32-digit hex MD5 of the UTF-8 bytes, zero-padded by %032x. It
     * returns an empty string for null or empty input, and the input itself if hashing throws.
     */
    public static String md5Upper(String sourceStr) {
        if (sourceStr != null && !sourceStr.equals("")) {
            String result = sourceStr;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(sourceStr.getBytes("UTF-8"));
                result = String.format("%032x", new BigInteger(1, md.digest())).toUpperCase();
            } catch (Exception ignored) {
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * Uses the real size, including system decoration areas, on API 19 and above. Unlike
     * getScreenWidth, this value follows the current rotation and is not cached.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.y;
    }

    public static int getScreenWidth(Context context) {
        return ScreenMetrics.getDisplayWidth(context);
    }

    /**
     * Compares year and day of year, in the default time zone. Zero means
     * never shown.
     */
    public static boolean isSameDay(long timestamp) {
        if(timestamp == 0){
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int day = cal.get(Calendar.DAY_OF_YEAR);
        Calendar calToday = Calendar.getInstance();
        calToday.setTimeInMillis(System.currentTimeMillis());
        int dayToday = calToday.get(Calendar.DAY_OF_YEAR);
        // The year is checked too, so the same calendar day one year earlier doesn't count as
        // today.
        return day == dayToday && cal.get(Calendar.YEAR) == calToday.get(Calendar.YEAR);
    }


}
