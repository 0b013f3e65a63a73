/*
 * Keeps up to 15 string keys mapped to file paths in an in-memory LruCache mirrored to the private
 * SharedPreferences file wdb_video_path, stored as one JSON object under the key path. The single
 * instance loads the saved JSON when it is first created and keeps the Context of its first
 * caller. putFilePath and removeFilePath write the whole cache back after each change, and
 * putFilePath then runs clearCacheFile, which deletes mp4 files in the txrtmp and upload folders.
 */
package com.jalnelix.android.lib.video.base.localcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;

import framework.util.FileUtil;
import framework.util.LogUtil;
import framework.util.PathUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class LocalFileCacheUtil {

    public static final String TAG = LocalFileCacheUtil.class.getSimpleName();

    /**
     * Replaced with a new LruCache each time loadDataFromCache runs.
     */
    private volatile LruCache<String, String> localFileCache;
    private Context mContext;
    private static volatile LocalFileCacheUtil instance;

    /**
     * Capacity of the LruCache: adding a 16th key evicts the least recently used one, and the next
     * save drops it from preferences too.
     */
    public static final int MAX_SIZE = 15;

    private LocalFileCacheUtil(Context context) {
        this.mContext = context;
        loadDataFromCache();
    }

    /**
     * Double-checked creation; the volatile field lets the unlocked read see a fully built
     * instance. The Context passed by later callers is ignored.
     */
    public static LocalFileCacheUtil getInstance(Context context) {
        if (null != instance)
            return instance;
        synchronized (LocalFileCacheUtil.class) {
            if (null == instance) {
                instance = new LocalFileCacheUtil(context);
            }
        }
        return instance;
    }

    /**
     * An empty key gives an empty string, but a key that is not cached gives null; a hit also
     * marks the key as most recently used.
     */
    public String getFilePath(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // An empty cache is refilled from preferences, which removeFilePath keeps up to date.
        if (localFileCache.size() == 0) {
            loadDataFromCache();
        }
        return localFileCache.get(key);
    }

    /**
     * Returns true only when the key already held a non-empty path that this put replaced; a new
     * key returns false even though it is stored. Every successful put saves the cache and then
     * sweeps old files.
     */
    public boolean putFilePath(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        boolean isContains = !TextUtils.isEmpty(localFileCache.put(key, value));
        saveFileCache();
        clearCacheFile();
        return isContains;
    }

    public void removeFilePath(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The removal is written to preferences at once, including when the cache becomes empty.
        localFileCache.remove(key);
        saveFileCache();
        // saveFileCache skips an empty cache, so this explicit empty-object write is what clears
        // the stored copy.
        if (localFileCache.size() == 0 && mContext != null) {
            mContext.getSharedPreferences("wdb_video_path", 0).edit().putString("path", "{}").commit();
        }
    }

    /**
     * 清楚过期的缓存文件
     */
    public void clearCacheFile() {
        try {
            // Clears mp4 files from the txrtmp folder on external storage through FileUtil; any
            // failure here or below is caught and printed, so the sweep never throws to
            // putFilePath.
            FileUtil.clearFiles(Environment.getExternalStorageDirectory() + File.separator + "txrtmp", "mp4");
            String dirPath = PathUtil.getDirPath("upload");
            File dir = new File(dirPath);
            if (!dir.exists()) return;
            if (dir.isFile()) {
                return;
            }
            if (!dir.isDirectory()) {
                return;
            }
            // Only plain files ending in mp4 are checked, and subdirectories are not entered.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.exists() && !file.isDirectory()) {
                        if (shouldDelete(file, "mp4")) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the whole absolute path on underscores and compares the second piece with today's
     * yyyyMMdd. A path like /x/upload/clip_<today>_1.mp4 is kept; clip_old_1.mp4 and
     * clip_<today>.mp4 are deleted, the latter because the piece includes .mp4. A path with no
     * underscore throws on s[1], and the empty catch keeps the file. An underscore in a parent
     * folder makes the compared piece come from the folder part.
     */
    private boolean shouldDelete(File file, String end) {
        String filename = file.getAbsolutePath();
        if (!filename.endsWith(end)) {
            return false;
        }
        try {
            String[] s = filename.split("_");
            String name = s[1];
            Date date = new Date();
            SimpleDateFormat formatSimple = new SimpleDateFormat("yyyyMMdd");
            String formatCurrentDate = formatSimple.format(date);
            if (!formatCurrentDate.equals(name)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds a new cache and fills it from the stored JSON. An empty or unreadable stored string
     * leaves the new cache empty, because the parse error is caught. Keys go in in the JSON's
     * iteration order, so if more than 15 were stored, the first ones read are evicted.
     */
    private void loadDataFromCache() {
        SharedPreferences userPref = mContext.getSharedPreferences("wdb_video_path", Context.MODE_PRIVATE);
        String dataString = userPref.getString("path", "");
        if (TextUtils.isEmpty(dataString) && localFileCache == null) {
            localFileCache = new LruCache<String, String>(MAX_SIZE);
            return;
        }
        localFileCache = new LruCache<String, String>(MAX_SIZE);
        String key = "";
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            Iterator<String> itor = jsonObject.keys();// 遍历jsonObject数据，添加到Map对象
            if (itor == null) {
                return;
            }
            while (itor.hasNext()) {
                key = itor.next();
                String value = jsonObject.getString(key);
                localFileCache.put(key, value);
            }
            LogUtil.log(TAG, "loadDataFromCache__" + localFileCache.snapshot().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据持久化到本地
     */
    public void saveFileCache() {
        // Skips a null Context and an empty cache. commit writes synchronously, along with a
        // last_path_time timestamp, and runs even if building the JSON fails, in which case
        // nothing new is written.
        if (mContext == null || localFileCache.size() == 0)
            return;
        SharedPreferences userPref = mContext.getSharedPreferences("wdb_video_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = userPref.edit();
        try {
            JSONObject jsonObject = new JSONObject(localFileCache.snapshot());
            LogUtil.log(TAG, "saveFileCache__" + jsonObject.toString());
            mEditor.putString("path", jsonObject.toString());
            mEditor.putLong("last_path_time", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEditor.commit();
    }
}
