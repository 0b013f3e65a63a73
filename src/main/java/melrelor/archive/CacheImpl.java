/*
 * Keeps a disk cache under one root directory: put serializes an object into a file named by its
 * key and get reads it back, while buildCacheDir and getCachedFile hand out per-key
 * subdirectories. Two in-memory indexes, filled by loadIndex from a listing of the root's
 * top-level entries, decide what get and getCachedFile can find, so nothing is found until
 * loadIndex has run; put and buildCacheDir re-run it after writing. A key-to-creation-time map is
 * serialized to a file in the root, and getCachedFile uses it to delete entries past the expiry
 * limit. Most public methods are synchronized on the instance.
 */
package melrelor.archive;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.DebugUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheImpl implements Cache2 {

    private static final String TAG = "CacheImpl";
    /**
     * Root path from CacheFileManager; cache files, subdirectories and the time file all sit
     * directly under it.
     */
    String cacheDir;

    // 作为判断文件夹是否有缓存文件
    private ArrayMap<String, String> cachedFiles = new ArrayMap<>();
    // 作为判断本地是否有文件的缓存
    private ArrayMap<String, String> cachedDirs = new ArrayMap<>();

    /**
     * 文件记录时间
     */
    static String cacheTimeFile = "cache_time";
    /**
     * Key to the System.currentTimeMillis() value when its file was written or its directory
     * created. loadIndex replaces this map with the copy read from cacheTimeFile, so changes must
     * be saved by saveCacheTimes first or they are lost.
     */
    private ConcurrentHashMap<String, Long> cacheTimes = new ConcurrentHashMap<>();

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long DEFAULT_EXPIRE_MS = 7 * 24 * 60 * 60 * 1000L;

    private long lastCleanTime = 0;

    public CacheImpl(Context context) {
        resolveCacheDir();
    }

    private String resolveCacheDir() {
        cacheDir = CacheFileManager.getAutoMaterialPath();
        return cacheDir;
    }

    /**
     * Empties dir recursively; each subdirectory is emptied first because File.delete fails on a
     * non-empty directory. dir itself is kept.
     */
    private void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                    Log.i(TAG, "deleteDir: delete file: " + file.getAbsolutePath());
                } else if (file.isDirectory()) {
                    deleteContents(file);
                    if (file.getName() != cacheDir
                    ) {
                        file.delete();
                        Log.i(TAG, "deleteDir: " + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Only runs when the debug property is true; the indexes and time map are left untouched.
     */
    public void deleteCacheIfDebug() {
        if (DebugUtils.getBoolean("debug.create_sdk_delete_cache", false)) {
            Log.i(TAG, " debug model delete cache ");
            File cacheFile = new File(cacheDir);
            deleteContents(cacheFile);
        }
    }

    /**
     * Throws IOException when no root path is set; a missing root is created. Files map to their
     * own absolute path, directories map to the root's path, which getCachedFile lists to find the
     * child. Entries are only added or overwritten here, and the time file is indexed like any
     * other top-level file.
     */
    public synchronized void loadIndex() throws IOException {
        if (cacheDir == null || cacheDir.isEmpty()) {
            throw new IOException("CacheImp cache dir is empty");
        } else {
            if (DebugUtils.isDebug()) {
                Log.i(TAG, " current cacheDir: " + cacheDir);
            }
            File cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                // 文件夹不存在需要准备创建
                cacheFile.mkdirs();
            } else {
                // 检查缓存文件夹是否有初始化的文件
                if (cacheFile.isDirectory()) {
                    // 文件中有缓存文件夹
                    File[] files = cacheFile.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            // 放入到本地缓存中，等待取出
                            if (file.isFile()) {
                                // 是文件
                                cachedFiles.put(file.getName(), file.getAbsolutePath());
                            } else if (file.isDirectory()) {
                                // 文件夹
                                cachedDirs.put(file.getName(), cacheFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
            ObjectInputStream objectInputStream = null;
            try {
                File file = new File(cacheDir, cacheTimeFile);
                if (!file.exists()) {
                    cacheTimes = new ConcurrentHashMap<>();
                } else {
                    objectInputStream = new ObjectInputStream(new FileInputStream(file));
                    // 存在文件，需要读取里面的内容
                    cacheTimes = (ConcurrentHashMap<String, Long>) objectInputStream.readObject();
                    Log.i(TAG, " cache time map: " + cacheTimes);
                    objectInputStream.close();
                }
            } catch (Exception e) {
                // 读取失败需要记录一份新的
                e.printStackTrace();
                cacheTimes = new ConcurrentHashMap<>();
            } finally {
                // Closing again is harmless on success and covers the path where readObject
                // throws.
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 放入缓存
     */
    @Override
    public synchronized void put(String key, Object object) {
        // Overwrites any earlier value for key. Returns silently on a null key or value and, in
        // release builds, on an unusable root; debuggable builds throw from isCacheValid instead.
        // Write errors are printed, not reported.
        Log.i(TAG, " cache object key: " + key + " object: " + object);
        if (key == null || object == null || !isCacheValid()) {
            return;
        }
        try {
            File file = new File(cacheDir, key);
            Log.i(TAG, " cache file: " + file);
            // 创建输出流
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
                cacheTimes.put(key, System.currentTimeMillis());
                objectOutputStream.writeObject(object);
            }
            // saveCacheTimes persists the stamp and itself calls loadIndex, so afterwards key is
            // in cachedFiles and get can read it.
            saveCacheTimes();
            loadIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole time map, then reloads; loadIndex swaps cacheTimes for the copy just read
     * back. On failure the file stays older than memory.
     */
    private void saveCacheTimes() {
        try {
        File file = new File(cacheDir, cacheTimeFile);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(cacheTimes);
            Log.i(TAG, " write cache time: " + cacheTimes);
        }
        // 重新加载缓存
        loadIndex();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * 缓存是否可用
     */
    private boolean isCacheValid() {
        // In a debuggable app an unusable root throws AndroidRuntimeException rather than
        // returning false.
        boolean isValid = !TextUtils.isEmpty(cacheDir) && new File(cacheDir).exists();
        Log.i(TAG, " cache is valid: " + isValid);
        if (!isValid && ApplicationCompat.isDebuggable()) {
            RuntimeException runtimeException =
                    new AndroidRuntimeException("cacheIsValid===>cacheDir = " + cacheDir);
            throw runtimeException;
        }
        return isValid;
    }

    /**
     * 读取缓存
     */
    @Override
    public synchronized Object get(String key) {
        // Only keys in cachedFiles, i.e. top-level files seen by the last loadIndex, are readable,
        // and no expiry check is made. Any read failure, including a file deleted since indexing,
        // yields null.
        boolean isValid = !TextUtils.isEmpty(key);
        if (!isValid || !cachedFiles.containsKey(key)) {
            return null;
        }

        ObjectInputStream objectInputStream = null;
        try {
            String idxPath = cachedFiles.get(key);
            if (idxPath == null || idxPath.isEmpty()) {
                return null;
            }
            File file = new File(idxPath);
            objectInputStream = new ObjectInputStream(new FileInputStream(file));
            Object object = objectInputStream.readObject();
            if (DebugUtils.isDebug()) {
                Log.i(TAG, " read cache object key: " + key + " read object: " + object);
            }
            objectInputStream.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the named subdirectory, creating it and stamping its time only when it is not
     * already a directory, so an existing one keeps its first stamp. An empty name throws in
     * debuggable apps and otherwise yields the root itself.
     */
    @Override
    public synchronized File buildCacheDir(String uniqueName) {

        boolean isValid = isCacheValid();
        // 检查缓存文件夹是否被删掉了
        if (!isValid) {
            // Reached only in release builds, since isCacheValid throws in debuggable ones.
            cacheDir = resolveCacheDir();
            File cacheFile = new File(cacheDir);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
        }

        // 缓存文件夹可用使用缓存文件夹
        if (!TextUtils.isEmpty(uniqueName)) {
            File cache = new File(cacheDir, uniqueName);
            // 不是已存在的文件夹时，记录时间并创建
            if (!cache.exists() || !cache.isDirectory()) {
                cacheTimes.put(uniqueName, System.currentTimeMillis());
                saveCacheTimes();
                cache.mkdirs();
                // 强制刷新磁盘索引
                try {
                    // saveCacheTimes already ran loadIndex, but before mkdirs; this pass indexes
                    // the new directory so getCachedFile can find it.
                    loadIndex();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return cache;
        }

        if (ApplicationCompat.isDebuggable()) {
            RuntimeException runtimeException =
                    new AndroidRuntimeException("buildCacheDir key = " + uniqueName);
            throw runtimeException;
        }

        return new File(cacheDir);
    }

    /**
     * True only when the key has a stamp older than the limit and its entry still exists and is
     * removed; unstamped keys never expire. Debug builds may override the limit. Example: stamped
     * at t and checked at t + 604,800,001 ms, the age exceeds 604,800,000. A directory is only
     * emptied, not deleted.
     */
    private boolean isExpired(String cacheName) {
        if (cacheTimes == null || cacheTimes.get(cacheName) == null) {
            return false;
        }
        long lastTime = cacheTimes.get(cacheName);
        long expireMs = DEFAULT_EXPIRE_MS;
        if (DebugUtils.isDebug()) {
            expireMs = DebugUtils.getLong("debug.expire_time", DEFAULT_EXPIRE_MS);
        }
        if ((System.currentTimeMillis() - lastTime) > expireMs) {
            // 删除过期文件
            File cacheFile = new File(cacheDir, cacheName);
            if (cacheFile.exists()) {
                Log.i(TAG, " delete expire file: " + cacheFile);
                if (cacheFile.isFile()) {
                    cacheFile.delete();
                } else {
                    deleteContents(cacheFile);
                }
                // With the stamp gone, later calls report the key as not expired.
                cacheTimes.remove(cacheName);
                saveCacheTimes();
                return true;
            }
        }
        return false;
    }

    /**
     * return cacheFile
     */
    @Override
    public synchronized File getCachedFile(String uniqueName) {
        // 已过期（默认7天）的缓存被删除，返回空
        if (isExpired(uniqueName)) {
            return null;
        }
        // Found only if loadIndex saw the name as a top-level directory; the stored path is the
        // root, which is listed for the child of that name.
        if (!cachedDirs.containsKey(uniqueName)) {
            return null;
        }
        // 缓存文件夹被清理了？
        File cachedFile = new File(cachedDirs.get(uniqueName));
        if (!cachedFile.isDirectory()) {
            // 缓存的文件不是文件夹？
            return null;
        }

        File[] files = cachedFile.listFiles();
        for (File file : files) {
            if (file.getName().equals(uniqueName)) {
                if (DebugUtils.isDebug()) {
                    Log.i(TAG, " getCachedFile file: " + file);
                    File[] allFiles = file.listFiles();
                    for (File singleFile : allFiles) {
                        Log.i(TAG, " cached file: " + singleFile.getAbsolutePath());
                    }
                }

                return file;
            }
        }

        return null;
    }

    /**
     * Skips any file named lastAccessTime but deletes the indexed time file; directories are
     * untouched. Indexes are not updated, so get for a deleted key returns null through its
     * exception path.
     */
    @Override
    public synchronized void clearFiles() {
        // 非文件夹，删除所有的文件
        if (cachedFiles != null && cachedFiles.size() > 0) {
            for (String filePath : cachedFiles.values()) {
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (DebugUtils.isDebug()) {
                        Log.i(TAG, "clear cached file: " + file);
                    }
                    if ("lastAccessTime".equals(file.getName())) {
                        continue;
                    }
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Not synchronized; keeps the root and leaves the indexes and time map as they were.
     */
    @Override
    public void clear() {
        if (cacheDir != null) {
            deleteContents(new File(cacheDir));
        }

        if (DebugUtils.isDebug()) {
            File cacheFile = new File(cacheDir);
            if (cacheFile.exists() && cacheFile.isDirectory() && DebugUtils.isDebug()) {
                File[] files = cacheFile.listFiles();
                for (File file : files) {
                    Log.i(TAG, " current file: " + file.getName());
                }
                Log.i(TAG, " cache file: " + cacheFile.getName());
            }
        }
    }

    /**
     * An expired entry is deleted inside getCachedFile and nothing more happens; otherwise the
     * whole subdirectory is removed. Its index entry and stamp are kept.
     */
    @Override
    public void removeCache(String cacheName) {
        File cacheFile = getCachedFile(cacheName);
        if (cacheFile != null && cacheFile.exists() && cacheFile.isDirectory()) {
            deleteDirectory(cacheFile);
        }
    }

    /**
     * 删除操作
     */
    private void deleteDirectory(File dir) {
        if (dir == null) {
            return;
        }
        // Children go first because dir.delete() only succeeds on an empty directory; unlike
        // deleteContents, dir itself is removed.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                    if (DebugUtils.isDebug()) {
                        Log.i(TAG, "deleteEndDir: delete file: " + file.getAbsolutePath());
                    }
                } else if (file.isDirectory()) {
                    deleteDirectory(file);
                }
            }
            boolean success = dir.delete();
            if (DebugUtils.isDebug()) {
                Log.i(TAG, " deleteEndDir success: " + success);
            }
        }
    }
}
