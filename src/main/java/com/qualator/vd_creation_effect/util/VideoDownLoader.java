/*
 * Downloads remote media into an app-private cache directory and copies assets or local files into
 * the same directory, naming each cache file from an MD5 digest of its source string. A
 * process-wide singleton holds a worker pool, a main-thread Handler, a URL-keyed map of live tasks
 * and a SharedPreferences store that mirrors each task's DownloadInfo2. download() returns the
 * final path at once and either reuses a non-empty file, reuses a live task, or submits
 * doDownload. doDownload streams into a ".tmp" sibling, resumes with an HTTP Range request when
 * that file exists, and renames it into place at the end. pause() and cancel() set volatile flags
 * and disconnect the connection so the worker loop exits, and worker callbacks are posted to the
 * main thread.
 */
package com.qualator.vd_creation_effect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * 视频下载器
 * 支持下载进度显示、断点续传、缓存管理
 */
public class VideoDownLoader {
    
    private static final String TAG = "VideoDownLoader";
    /**
     * Subdirectory of Context.getCacheDir() that holds downloads, copied assets and copied local
     * files alike, so clearAll() wipes all three kinds.
     */
    private static final String CACHE_DIR_NAME = "video_cache";
    /**
     * Every key in this preferences file starts with "download_" plus the URL's String.hashCode(),
     * followed by a field suffix such as "_status".
     */
    private static final String PREFS_NAME = "video_downloader_prefs";
    
    // 下载状态枚举
    public enum DownloadStatus {
        INITIATE,   // 初始化状态，未开始下载
        PROGRESS,   // 下载中
        PAUSED,     // 暂停状态
        COMPLETE,   // 下载完成
        ERROR,      // 下载错误
        CANCELED    // 已取消
    }
    
    // 下载信息封装类
    public static class DownloadInfo2 {
        public String url;              // 下载URL
        public String localPath;        // 本地文件路径
        public DownloadStatus status;   // 下载状态
        public int progress;            // 下载进度 (0-100)
        public long downloadedBytes;    // 已下载字节数
        /**
         * Holds -1 when the response has no usable Content-Length, because getContentLength()
         * returns -1 then. For a 206 reply it is the remaining length plus the bytes already on
         * disk.
         */
        public long totalBytes;         // 总字节数
        public String error;            // 错误信息
        
        /**
         * A new info starts in INITIATE with zero counters. localPath and error stay null until
         * the caller or the worker sets them.
         */
        public DownloadInfo2(String url) {
            this.url = url;
            this.status = DownloadStatus.INITIATE;
            this.progress = 0;
            this.downloadedBytes = 0;
            this.totalBytes = 0;
        }
    }
    
    // 下载回调接口
    public interface DownloadListener2 {
        void onStart(String url);
        void onProgress(String url, int progress, long downloadedBytes, long totalBytes);
        void onComplete(String url, String localPath);
        void onError(String url, String error);
        void onCancel(String url);
    }
    
    // 下载任务类
    private static class DownloadTask {
        String url;
        String localPath;
        /**
         * download() and resume() can replace this while a worker runs. Each posted lambda reads
         * it again when it runs on the main thread.
         */
        DownloadListener2 listener;
        DownloadInfo2 info;
        /**
         * Both flags are volatile because the caller thread sets them and the pool thread polls
         * them once per chunk.
         */
        volatile boolean paused = false;
        volatile boolean cancelled = false;
        /**
         * Set by doDownload before connecting, so pause() and cancel() can disconnect it and break
         * a blocked read.
         */
        HttpURLConnection connection;
        
        DownloadTask(String url, String localPath, DownloadListener2 listener) {
            this.url = url;
            this.localPath = localPath;
            this.listener = listener;
            this.info = new DownloadInfo2(url);
            this.info.localPath = localPath;
        }
    }
    
    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * object.
     */
    private static volatile VideoDownLoader instance;
    private final Context context;
    private final File cacheDir;
    private final ExecutorService executor;
    private final Handler mainHandler;
    private final ConcurrentHashMap<String, DownloadTask> tasks;
    private final SharedPreferences prefs;
    
    private VideoDownLoader(Context context) {
        // Keeping the application context means the singleton holds no reference to the Activity
        // or other component that first called it.
        this.context = context.getApplicationContext();
        this.cacheDir = new File(this.context.getCacheDir(), CACHE_DIR_NAME);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The pool is built with a size of 3. Both download() and resume() submit doDownload runs
        // to it.
        this.executor = ShadowExecutors.newFixedThreadPool(3,
                "\u200bcom.qualator.vd_creation_effect.util.VideoDownLoader");
        // Worker callbacks are posted through this handler. The early onError and onComplete calls
        // in download() run directly on the caller's thread instead.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // An entry lives from submission until completion, error or cancel. A paused task stays in
        // the map so resume() can find it.
        this.tasks = new ConcurrentHashMap<>();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Only the context from the first call is used. Contexts passed on later calls are ignored.
     */
    public static VideoDownLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoDownLoader.class) {
                if (instance == null) {
                    instance = new VideoDownLoader(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 开始下载
     */
    public String download(final String url, final DownloadListener2 listener) {
        // A null or empty URL is reported synchronously and null is returned, so callers must
        // handle a null path.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(url, "URL不能为空");
            }
            return null;
        }
        
        // The path depends only on the URL, so repeated calls for one URL return the same path,
        // even while the file is still downloading.
        final String localPath = buildCachePath(url);
        File file = new File(localPath);
        
        // 检查缓存
        if (file.exists() && isCacheValid(url, file)) {
            if (listener != null) {
                listener.onComplete(url, localPath);
            }
            return localPath;
        }
        
        // 检查是否已有任务在下载
        DownloadTask existingTask = tasks.get(url);
        // A running, queued or paused task only has its listener swapped, so the previous listener
        // stops getting callbacks. A paused task is not restarted here.
        if (existingTask != null) {
            // 更新回调
            existingTask.listener = listener;
            return localPath;
        }
        
        // 创建新任务
        final DownloadTask task = new DownloadTask(url, localPath, listener);
        // The task is registered before it is submitted, so pause() and cancel() can reach it
        // while it waits in the queue.
        tasks.put(url, task);
        
        executor.submit(new Runnable() {
            @Override
            public void run() {
                doDownload(task);
            }
        });
        
        return localPath;
    }
    
    /**
     * 暂停下载
     */
    public void pause(String url) {
        // Pausing only marks the task. The worker stops at its next chunk, or when the disconnect
        // makes its blocked read throw, and then saves state instead of reporting an error.
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.paused = true;
            task.info.status = DownloadStatus.PAUSED;
            if (task.connection != null) {
                task.connection.disconnect();
            }
            // 保存任务状态到 SharedPreferences
            saveTaskState(task.info);
        }
    }
    
    /**
     * 恢复下载
     */
    public void resume(String url, DownloadListener2 listener) {
        DownloadTask task = tasks.get(url);
        // Only a paused task still in the map is resubmitted. doDownload then reopens the
        // connection with a Range header taken from the .tmp file length.
        if (task != null && task.paused) {
            task.paused = false;
            // The cancel flag is cleared too, so a stale flag cannot stop the resumed run.
            task.cancelled = false;
            task.listener = listener;
            task.info.status = DownloadStatus.PROGRESS;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    doDownload(task);
                }
            });
        } else {
            // 没有暂停中的任务，重新下载
            download(url, listener);
        }
    }
    
    /**
     * 取消下载
     */
    public void cancel(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.cancelled = true;
            task.info.status = DownloadStatus.CANCELED;
            if (task.connection != null) {
                task.connection.disconnect();
            }
            
            // 删除临时文件
            String tempPath = task.localPath + ".tmp";
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                boolean deleted = tempFile.delete();
                Log.d(TAG, "删除临时文件 " + tempPath + " " + (deleted ? "成功" : "失败"));
            }
            
            // Once the entry is gone, a later download() for this URL creates a fresh task instead
            // of reusing this one.
            tasks.remove(url);
            removeTaskState(url);
            
            if (task.listener != null) {
                // onCancel comes only from here. The worker returns silently on cancel, so the
                // listener gets no onError for the aborted read.
                mainHandler.post(() -> task.listener.onCancel(url));
            }
        }
    }
    
    /**
     * 获取下载信息
     */
    public DownloadInfo2 getTaskInfo(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            // Returns the live object the worker mutates, so its fields can change after return.
            // Otherwise it returns a persisted snapshot, or null.
            return task.info;
        }
        // 尝试从 SharedPreferences 恢复
        return restoreTaskState(url);
    }
    
    /**
     * 获取缓存路径
     */
    public String getCachedPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String localPath = buildCachePath(url);
        File file = new File(localPath);
        // Downloads write to the .tmp sibling until they finish, so the final path normally exists
        // only after a completed rename or copy.
        if (file.exists() && isCacheValid(url, file)) {
            return localPath;
        }
        return null;
    }
    
    /**
     * 将 assets 中的文件复制到缓存目录
     * 
     * @param assetPath assets 中的文件路径（相对路径）
     * @return 缓存文件的绝对路径，如果复制失败返回 null
     */
    public String copyAssetToCache(String assetPath) {
        // Runs synchronously on the caller's thread.
        if (TextUtils.isEmpty(assetPath)) {
            Log.e(TAG, "Assets 路径不能为空");
            return null;
        }
        
        // 生成缓存文件路径
        String cachePath = buildAssetPath(assetPath);
        File cacheFile = new File(cachePath);
        
        // 如果缓存文件已存在且有效，直接返回
        if (cacheFile.exists() && cacheFile.length() > 0) {
            Log.d(TAG, "Assets 文件已存在于缓存: " + cachePath);
            return cachePath;
        }
        
        // 确保缓存目录存在
        File parentDir = cacheFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        
        // 从 assets 复制文件到缓存
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            outputStream = new FileOutputStream(cacheFile);
            
            byte[] buffer = new byte[8192];
            int bytesRead;
            long totalBytes = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            outputStream.flush();
            
            Log.d(TAG, "Assets 文件拷贝成功: " + assetPath + " -> " + cachePath + " (" + totalBytes + " bytes)");
            return cachePath;
        } catch (IOException e) {
            Log.e(TAG, "Assets 文件拷贝失败: " + assetPath, e);
            // 如果失败，删除可能创建的部分文件
            if (cacheFile.exists()) {
                // The partial file is removed because a later call would otherwise accept any
                // non-empty file as a valid copy.
                cacheFile.delete();
            }
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭输入流失败", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭输出流失败", e);
                }
            }
        }
    }
    
    /**
     * 将本地文件路径复制到缓存目录
     * 
     * @param sourceFilePath 源文件路径
     * @return 缓存文件的绝对路径，如果复制失败返回 null
     */
    public String copyFileToCache(String sourceFilePath) {
        // Runs synchronously on the caller's thread and returns null on any failure.
        if (TextUtils.isEmpty(sourceFilePath)) {
            Log.e(TAG, "文件路径不能为空");
            return null;
        }
        
        File sourceFile = new File(sourceFilePath);
        
        // 如果源路径已经在缓存目录中，直接返回
        try {
            // Canonical paths resolve symlinks and ".." segments before the prefix test. A match
            // returns the caller's original string unchanged.
            String cacheDirPath = cacheDir.getCanonicalPath();
            String sourcePath = sourceFile.getCanonicalPath();
            if (sourcePath.startsWith(cacheDirPath)) {
                Log.d(TAG, "文件已在缓存目录内: " + sourceFilePath);
                return sourceFilePath;
            }
        } catch (IOException e) {
            // If canonicalization fails, the method falls through and copies the file into the
            // cache.
            Log.w(TAG, "检查路径失败: " + e.getMessage());
        }
        
        // 生成缓存文件路径
        String cachePath = buildFilePath(sourceFilePath);
        File cacheFile = new File(cachePath);
        
        // 如果缓存文件已存在且有效，直接返回
        if (cacheFile.exists() && cacheFile.length() > 0) {
            Log.d(TAG, "文件已存在于缓存: " + cachePath);
            return cachePath;
        }
        
        // 确保缓存目录存在
        File parentDir = cacheFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        
        // 复制文件到缓存
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // 可读时直接读取文件，否则通过 ContentResolver 读取
            if (sourceFile.exists() && sourceFile.canRead()) {
                inputStream = new FileInputStream(sourceFile);
            } else {
                Uri uri = Uri.fromFile(sourceFile);
                inputStream = context.getContentResolver().openInputStream(uri);
            }
            
            // ContentResolver.openInputStream can return null, which is handled here without
            // creating a cache file.
            if (inputStream == null) {
                Log.e(TAG, "无法打开文件: " + sourceFilePath);
                return null;
            }
            
            outputStream = new FileOutputStream(cacheFile);
            
            byte[] buffer = new byte[8192];
            int bytesRead;
            long totalBytes = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
            outputStream.flush();
            
            Log.d(TAG, "文件拷贝成功: " + sourceFilePath + " -> " + cachePath + " (" + totalBytes + " bytes)");
            return cachePath;
        } catch (Exception e) {
            Log.e(TAG, "文件拷贝失败: " + sourceFilePath, e);
            // 如果失败，删除可能创建的部分文件
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭输入流失败", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭输出流失败", e);
                }
            }
        }
    }
    
    /**
     * 构建文件路径（用于本地文件）
     */
    private String buildFilePath(String filePath) {
        // Prefixes "file_" to the digest-based name, keeping these copies apart from URL and asset
        // entries in the shared directory.
        String fileName = "file_" + md5FileName(filePath);
        return new File(cacheDir, fileName).getAbsolutePath();
    }
    
    /**
     * 从文件路径生成 MD5 文件名
     */
    private String md5FileName(String filePath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The 16-byte MD5 becomes 32 lowercase hex characters. "%02x" formats a negative byte
            // as its unsigned value, so a byte of -1 becomes "ff".
            byte[] hash = digest.digest(filePath.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            String fileName = sb.toString();
            // 保留文件扩展名
            int lastDot = filePath.lastIndexOf('.');
            // The extension is kept when the last dot is past index 0 and not the final character.
            // For example "/x/song.m4a" gives ".m4a", while "notes." gives ".mp3".
            String extension = (lastDot > 0 && lastDot < filePath.length() - 1) 
                    ? filePath.substring(lastDot) : ".mp3";
            return fileName + extension;
        } catch (Exception e) {
            // Reached only if digesting throws, for example when no MD5 provider exists. The name
            // then falls back to the string's hashCode.
            return "file_" + String.valueOf(filePath.hashCode()) + ".mp3";
        }
    }
    
    /**
     * 删除指定 URL 的缓存文件
     * 
     * @param url 要删除缓存的 URL
     */
    public boolean clearCache(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        
        // 先取消正在进行的下载任务（如果有的话）
        cancel(url);
        
        boolean deleted = false;
        
        // 删除缓存文件
        String cachedPath = getCachedPath(url);
        if (cachedPath != null) {
            File file = new File(cachedPath);
            if (file.exists()) {
                deleted = file.delete();
                Log.d(TAG, "删除缓存文件: " + cachedPath + " " + (deleted ? "成功" : "失败"));
            }
        }
        
        // 删除临时文件（如果存在）
        String cacheFileName = buildCacheFileName(url);
        File tempFile = new File(cacheDir, cacheFileName + ".tmp");
        if (tempFile.exists()) {
            boolean tempDeleted = tempFile.delete();
            Log.d(TAG, "删除临时文件: " + tempFile.getAbsolutePath() 
                    + " " + (tempDeleted ? "成功" : "失败"));
        }
        
        // 清除 SharedPreferences 中的任务状态
        removeTaskState(url);
        
        Log.d(TAG, "已清除 URL 缓存: " + url);
        // Reports only whether the finished file was deleted. Removing the temp file or state does
        // not count.
        return deleted;
    }
    
    /**
     * 清除缓存
     */
    public void clearAll() {
        // 先取消所有正在进行的下载任务
        for (String url : tasks.keySet()) {
            cancel(url);
        }
        
        // 删除所有缓存文件
        if (cacheDir.exists()) {
            // The directory itself is deleted and then recreated. deleteRecursively stops at the
            // first failure, which can leave some files behind.
            deleteRecursively(cacheDir);
            cacheDir.mkdirs();
        }
        
        // 清除 SharedPreferences 记录
        prefs.edit().clear().apply();
        
        Log.d(TAG, "已清除所有下载任务和缓存文件");
    }
    
    /**
     * 执行下载任务
     */
    private void doDownload(DownloadTask task) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            task.info.status = DownloadStatus.PROGRESS;
            // State is saved as PROGRESS before any network work, so getTaskInfo() can see the
            // task after a restart.
            saveTaskState(task.info);
            
            if (task.listener != null) {
                mainHandler.post(() -> task.listener.onStart(task.url));
            }
            
            URL url = new URL(task.url);
            // openConnection() does not connect yet. The request goes out at getResponseCode(),
            // after the Range header is set.
            task.connection = (HttpURLConnection) url.openConnection();
            task.connection.setRequestMethod("GET");
            // Connect timeout is 10 s and read timeout 30 s. An expired timeout throws into the
            // catch below and ends as ERROR.
            task.connection.setConnectTimeout(10000);
            task.connection.setReadTimeout(30000);
            
            // 支持断点续传
            File targetFile = new File(task.localPath);
            // 确保目标文件所在的目录存在
            File targetDir = targetFile.getParentFile();
            if (targetDir != null && !targetDir.exists()) {
                targetDir.mkdirs();
            }
            File tempFile = new File(task.localPath + ".tmp");
            long downloadedBytes = 0;
            
            // A leftover .tmp means resume. With 3,000,000 bytes on disk the header becomes
            // "bytes=3000000-".
            if (tempFile.exists()) {
                downloadedBytes = tempFile.length();
                task.connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                task.info.downloadedBytes = downloadedBytes;
            } else if (targetFile.exists() && isCacheValid(task.url, targetFile)) {
                task.info.status = DownloadStatus.COMPLETE;
                task.info.progress = 100;
                task.info.downloadedBytes = targetFile.length();
                task.info.totalBytes = targetFile.length();
                removeTaskState(task.url);
                tasks.remove(task.url);
                
                if (task.listener != null) {
                    mainHandler.post(() -> task.listener.onComplete(task.url, task.localPath));
                }
                return;
            }
            
            int responseCode = task.connection.getResponseCode();
            // Only 200 and 206 are accepted. Any other code throws, which marks ERROR and deletes
            // the .tmp.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP错误代码: " + responseCode);
            }
            
            // getContentLength() is an int and returns -1 when the length is unknown or larger
            // than Integer.MAX_VALUE.
            long totalBytes = task.connection.getContentLength();
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // A 206 body holds only the rest of the file, so the bytes on disk are added back.
                // For example, 3,000,000 plus 7,000,000 gives 10,000,000.
                totalBytes += downloadedBytes;
            } else if (downloadedBytes > 0) {
                // 服务端未按 Range 返回，从头重新下载
                downloadedBytes = 0;
                task.info.downloadedBytes = 0;
            }
            task.info.totalBytes = totalBytes;
            
            inputStream = task.connection.getInputStream();
            // The stream opens in append mode only when resuming. Otherwise it truncates the .tmp.
            outputStream = new FileOutputStream(tempFile, downloadedBytes > 0);
            
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Re-read from info so the reset above takes effect.
            downloadedBytes = task.info.downloadedBytes;
            // Starting at -1 makes the first chunk always post a progress callback.
            int lastPostedProgress = -1;
            long lastSavedBytes = downloadedBytes;
            
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (task.cancelled) {
                    inputStream.close();
                    outputStream.close();
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    return;
                }
                
                // 检查暂停状态
                if (task.paused) {
                    // 暂停时保存当前状态
                    saveTaskState(task.info);
                    inputStream.close();
                    outputStream.close();
                    return;
                }
                
                outputStream.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;
                task.info.downloadedBytes = downloadedBytes;
                
                if (totalBytes > 0) {
                    // The math is done in long to avoid overflow. For example, 5,000,000 × 100 /
                    // 10,000,000 gives 50.
                    task.info.progress = (int) ((downloadedBytes * 100) / totalBytes);
                } else {
                    task.info.progress = 0;
                }
                
                // Progress is posted when the percentage changes. When the total is 0 or -1, every
                // chunk is posted.
                if (task.listener != null && (totalBytes <= 0 || task.info.progress != lastPostedProgress)) {
                    final int progress = task.info.progress;
                    lastPostedProgress = progress;
                    final long finalDownloaded = downloadedBytes;
                    final long finalTotal = totalBytes;
                    // 使用 final 局部变量确保在 lambda 表达式中可以正确捕获
                    mainHandler.post(() -> task.listener.onProgress(task.url, progress, finalDownloaded, finalTotal));
                }
                
                // 定期保存下载状态（每1MB保存一次）
                if (downloadedBytes - lastSavedBytes >= 1024 * 1024) {
                    lastSavedBytes = downloadedBytes;
                    saveTaskState(task.info);
                }
            }
            
            // Both streams are closed before the rename, so all bytes are on disk when the file
            // moves.
            inputStream.close();
            outputStream.close();
            
            // These checks catch a flag set after the last chunk was read.
            if (task.cancelled) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                return;
            }
            
            // 如果任务被暂停，保存状态并退出
            if (task.paused) {
                saveTaskState(task.info);
                return;
            }
            
            // 下载完成，移动文件
            try {
                // 删除可能存在的旧文件
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                
                // 移动临时文件到最终位置
                boolean success = tempFile.renameTo(targetFile);
                if (!success) {
                    // 如果 renameTo 失败，尝试复制后删除
                    success = copyFile(tempFile, targetFile);
                    if (success) {
                        tempFile.delete();
                    }
                }
                
                if (!success) {
                    throw new IOException("无法将临时文件移动到最终位置: " 
                            + tempFile.getAbsolutePath() + " -> " 
                            + targetFile.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e(TAG, "移动临时文件失败: " + e.getMessage(), e);
                // 清理临时文件
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // The failure is rethrown to the outer catch, which marks ERROR and notifies the
                // listener.
                throw new IOException("文件移动失败: " + e.getMessage(), e);
            }
            
            task.info.status = DownloadStatus.COMPLETE;
            task.info.progress = 100;
            // Persisted state and the map entry are dropped, so a later download() finds the file
            // through the cache check.
            removeTaskState(task.url);
            tasks.remove(task.url);
            
            Log.d(TAG, "视频下载完成并移动到最终位置: " + task.localPath);
            
            if (task.listener != null) {
                mainHandler.post(() -> task.listener.onComplete(task.url, task.localPath));
            }
            
        } catch (Exception e) {
            // A read interrupted by cancel() or pause() is not an error.
            if (task.cancelled) {
                return;
            }
            // A pause that disconnected mid-read lands here and keeps its .tmp for resume().
            if (task.paused) {
                saveTaskState(task.info);
                return;
            }
            Log.e(TAG, "下载失败: " + task.url, e);
            task.info.status = DownloadStatus.ERROR;
            task.info.error = e.getMessage();
            // The two-argument remove only drops the entry if it still maps to this task. A newer
            // task for the same URL started after cancel stays.
            tasks.remove(task.url, task);
            // 清除 SharedPreferences 中的任务状态
            removeTaskState(task.url);
            // 清理临时文件
            File tempFile = new File(task.localPath + ".tmp");
            if (tempFile.exists()) {
                tempFile.delete();
                Log.d(TAG, "清理临时文件: " + tempFile.getAbsolutePath());
            }
            if (task.listener != null) {
                final Exception finalError = e;
                // The exception message can be null, and the listener then receives null.
                mainHandler.post(() -> task.listener.onError(task.url, finalError.getMessage()));
            }
        } finally {
            // The streams may already be closed above. Closing them again here covers the
            // exception paths.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭输入流失败", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭输出流失败", e);
                }
            }
            if (task.connection != null) {
                // The connection is disconnected on every exit path, including the cached early
                // return.
                task.connection.disconnect();
            }
        }
    }
    
    /**
     * 构建缓存文件路径（用于网络 URL）
     */
    private String buildCachePath(String url) {
        // The cache path used for network URLs. It is the same path clearCache() rebuilds for the
        // temp file.
        String fileName = buildCacheFileName(url);
        return new File(cacheDir, fileName).getAbsolutePath();
    }
    
    /**
     * 从 URL 生成缓存文件名
     */
    private String buildCacheFileName(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            String fileName = sb.toString();
            // 保留文件扩展名
            int lastDot = url.lastIndexOf('.');
            String extension = (lastDot > url.lastIndexOf('/') && lastDot < url.length() - 1) 
                    ? url.substring(lastDot) : ".mp4";
            // 移除URL中的查询参数
            int queryIndex = extension.indexOf('?');
            if (queryIndex > 0) {
                extension = extension.substring(0, queryIndex);
            }
            return fileName + extension;
        } catch (Exception e) {
            // Used only if digesting throws. hashCode() can be negative, so this name may begin
            // with a minus sign.
            return String.valueOf(url.hashCode()) + ".mp4";
        }
    }
    
    /**
     * 构建 assets 文件在缓存目录中的路径
     */
    private String buildAssetPath(String assetPath) {
        // The "assets_" prefix keeps asset copies apart from URL downloads and local-file copies
        // in the shared directory.
        String fileName = "assets_" + buildAssetFileName(assetPath);
        return new File(cacheDir, fileName).getAbsolutePath();
    }
    
    /**
     * 从 assets 路径生成缓存文件名
     */
    private String buildAssetFileName(String assetPath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(assetPath.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            String fileName = sb.toString();
            // 保留文件扩展名
            int lastDot = assetPath.lastIndexOf('.');
            // The extension rule is the same as md5FileName's, but the default is ".mp4".
            String extension = (lastDot > 0 && lastDot < assetPath.length() - 1)
                    ? assetPath.substring(lastDot) : ".mp4";
            return fileName + extension;
        } catch (Exception e) {
            // Fallback name built from the asset path's hashCode, used only if digesting throws.
            return "asset_" + String.valueOf(assetPath.hashCode()) + ".mp4";
        }
    }
    
    /**
     * 检查缓存是否有效
     */
    private boolean isCacheValid(String url, File file) {
        // 简单检查：文件存在且大小大于0
        return file.exists() && file.length() > 0;
    }
    
    /**
     * 保存任务状态到 SharedPreferences
     */
    private void saveTaskState(DownloadInfo2 info) {
        SharedPreferences.Editor editor = prefs.edit();
        // URLs with equal hashCode share these keys. restoreTaskState() compares the stored URL to
        // reject such mismatches.
        String key = "download_" + info.url.hashCode();
        editor.putString(key + "_url", info.url);
        editor.putString(key + "_localPath", info.localPath);
        editor.putString(key + "_status", info.status.name());
        editor.putInt(key + "_progress", info.progress);
        editor.putLong(key + "_downloadedBytes", info.downloadedBytes);
        editor.putLong(key + "_totalBytes", info.totalBytes);
        // The error is written only when set, so an older error stays stored until
        // removeTaskState() runs.
        if (info.error != null) {
            editor.putString(key + "_error", info.error);
        }
        // apply() writes asynchronously, so a crash right after can lose the latest snapshot.
        editor.apply();
    }
    
    /**
     * 从 SharedPreferences 恢复任务状态
     */
    private DownloadInfo2 restoreTaskState(String url) {
        String key = "download_" + url.hashCode();
        String savedUrl = prefs.getString(key + "_url", null);
        // Returns null when nothing is stored or the stored URL is a different one with the same
        // hash.
        if (savedUrl == null || !savedUrl.equals(url)) {
            return null;
        }
        
        DownloadInfo2 info = new DownloadInfo2(url);
        info.localPath = prefs.getString(key + "_localPath", null);
        String statusName = prefs.getString(key + "_status", DownloadStatus.INITIATE.name());
        try {
            info.status = DownloadStatus.valueOf(statusName);
        } catch (IllegalArgumentException e) {
            // An unknown stored status name falls back to INITIATE instead of throwing.
            info.status = DownloadStatus.INITIATE;
        }
        info.progress = prefs.getInt(key + "_progress", 0);
        info.downloadedBytes = prefs.getLong(key + "_downloadedBytes", 0);
        info.totalBytes = prefs.getLong(key + "_totalBytes", 0);
        info.error = prefs.getString(key + "_error", null);
        
        return info;
    }
    
    /**
     * 从 SharedPreferences 删除任务状态
     */
    private void removeTaskState(String url) {
        // Removes all seven field keys that saveTaskState() can write for this URL.
        SharedPreferences.Editor editor = prefs.edit();
        String key = "download_" + url.hashCode();
        editor.remove(key + "_url");
        editor.remove(key + "_localPath");
        editor.remove(key + "_status");
        editor.remove(key + "_progress");
        editor.remove(key + "_downloadedBytes");
        editor.remove(key + "_totalBytes");
        editor.remove(key + "_error");
        editor.apply();
    }
    
    /**
     * 复制文件
     * @param source 源文件
     * @param target 目标文件
     * @return 是否成功
     */
    private boolean copyFile(File source, File target) {
        if (!source.exists()) {
            return false;
        }
        
        // Try-with-resources closes both streams even on failure. The target is overwritten, not
        // appended.
        try (InputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "复制文件失败: " + source.getAbsolutePath() + " -> " + target.getAbsolutePath(), e);
            return false;
        }
    }
    
    /**
     * 递归删除目录
     */
    private boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            // list() returns null on an I/O error, and the directory delete is then tried
            // directly.
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursively(new File(file, child))) {
                        // Stops at the first child that cannot be deleted, leaving the rest and
                        // its parent in place.
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }
    
    /**
     * 关闭下载器，清理资源
     */
    public void shutdown() {
        // Running downloads are not interrupted and keep going. getInstance() still returns this
        // object, but its pool no longer takes new work.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // Clearing the map means pause(), cancel() and getTaskInfo() no longer reach tasks that
        // are still running.
        tasks.clear();
    }
}
