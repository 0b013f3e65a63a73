/*
 * Downloads face-group zips through a FileLoader whose disk cache sits in FaceManager's cache
 * folder. Each download either installs the unpacked group or saves the zip as "<name>.zip". Every
 * ZipDownloadListener and unzip task records FaceManager's panel scope token when it is made. If
 * the token has changed by the time the work runs, the work fails instead of writing files.
 * Downloads and unzips run on FaceManager's download thread, and unzip results are posted to its
 * main handler. Progress, success and failure reach callers through FaceZipStateListener.
 */
package com.fenvolin.lib.im.emoji.loader;

import android.content.Context;

import com.fenvolin.lib.file.loader.Configuration;
import com.fenvolin.lib.file.loader.DefaultConfigurationFactory;
import com.fenvolin.lib.file.loader.FileLoader;
import com.fenvolin.lib.file.loader.LoadingErrorReason;
import com.fenvolin.lib.file.loader.LoadingFile;
import com.fenvolin.lib.file.loader.LoadingListener;
import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.cache.disk.impl.UnlimitedDiscCache;
import com.fenvolin.lib.file.loader.cache.disk.impl.ext.LruDiskCache;
import com.fenvolin.lib.file.loader.cache.disk.naming.Md5FileNameGenerator;
import com.fenvolin.lib.file.loader.download.BaseFileDownloader;
import com.fenvolin.lib.file.loader.util.QueueProcessingType;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.util.ImLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FaceZipLoadManager {
    
    private static FaceZipLoadManager manager;
    private FileLoader mFileLoader;
    private FaceZipStateListener mCallback;
    private String loaderCachePath;
    private DiskCache mFaceDiskCache;
    
    /**
     * Built with the application context from IMHelper, so the loader exists as soon as the
     * singleton does.
     */
    private FaceZipLoadManager() {
        initFileLoader(IMHelper.getInstance().getAppContext());
    }
    
    public static FaceZipLoadManager getInstance() {
        if (manager == null) {
            synchronized (FaceZipLoadManager.class) {
                if (manager == null) {
                    manager = new FaceZipLoadManager();
                }
            }
        }
        return manager;
    }
    
    /**
     * Runs again whenever downloadZipFile finds that the cache folder has moved. loaderCachePath
     * records the folder this loader was built for.
     */
    public void initFileLoader(Context context) {
        File folder = new File(FaceManager.getInstance().getCacheDirPath());
        DiskCache diskCache = null;
        try {
            diskCache = new LruDiskCache(folder, new Md5FileNameGenerator(), 0L, 500);
        } catch (Exception e) {
            diskCache = null;
            
        }
        // If the LRU cache throws while being built, an unlimited cache on the same folder is used
        // instead.
        if (diskCache == null) {
            diskCache = new UnlimitedDiscCache(folder);
        }
        mFaceDiskCache = diskCache;
        Configuration config =
                new Configuration.Builder().setDownloadExecutor(DefaultConfigurationFactory
                        .createExecutor(4, 5, QueueProcessingType.FIFO)).setDiskCache(diskCache)
                        .setDownloader(new BaseFileDownloader(context, 10 * 1000, 50 * 1000))
                        .build();
        mFileLoader = new FileLoader(config);
        loaderCachePath = folder.getAbsolutePath();
    }
    
    /**
     * Handles one download. Code 1001 is used for every download failure, and the group name is
     * carried through to success.
     */
    public class ZipDownloadListener implements LoadingListener {
        private boolean isUnzip;
        private String faceGroupName;
        private FaceZipStateListener listener;
        private final String scope;
        
        public ZipDownloadListener(boolean isUnzip, String faceGroupName,
                FaceZipStateListener listener) {
            // Taken on the thread that starts the download, so a panel change during the download
            // can be detected.
            this.scope = FaceManager.getInstance().getPanelSnapshot().getScopeToken();
            this.isUnzip = isUnzip;
            this.faceGroupName = faceGroupName;
            this.listener = listener;
        }
        
        @Override
        public void onLoadingStarted(String imageUri) {
            ImLog.debug("Face:download zip file begin~");
            if (listener != null) {
                listener.onProgress(FaceManager.getInstance().getIntValue(10) + 30);
            }
        }
        
        @Override
        public void onLoadingFailed(String imageUri, LoadingErrorReason failReason) {
            if (failReason != null) {
                if (failReason.getException() != null) {
                    ImLog.debug("Face:download zip file fail:"
                            + failReason.getException().toString());
                }
            }
            if (listener != null) {
                listener.onFail(1001);
            }
        }
        
        @Override
        public void onLoadingCompleted(String imageUri, LoadingFile loadedFile) {
            // A scope token that changed during the download means the result is dropped and the
            // download reported as failed.
            if (!scope.equals(FaceManager.getInstance().getPanelSnapshot().getScopeToken())) {
                if (listener != null) {
                    listener.onFail(1001);
                }
                return;
            }
            ImLog.debug("Face:download zip file success");
            
            if (listener != null) {
                listener.onProgress(FaceManager.getInstance().getIntValue(10) + 72);
            }
            if (loadedFile.hasFile() == false) {
                if (listener != null) {
                    listener.onFail(1001);
                }
                return;
            }
            if (loadedFile.hasFile()) {
                // When isUnzip is set, the file goes to the scoped install path. Otherwise it is
                // moved to "<cache>/<name>.zip" and success is reported with false, meaning not
                // unpacked.
                if (isUnzip) {
                    File oldFile = loadedFile.getFile();
                    unzipFile(oldFile, faceGroupName, listener, scope);
                } else {
                    File oldFile = loadedFile.getFile();
                    oldFile.renameTo(new File(FaceManager.getInstance().getCacheDirPath()
                            + faceGroupName + ".zip"));
                    if (listener != null) {
                        listener.onSuccess(false, faceGroupName);
                    }
                }
                
            }
        }
        
        @Override
        public void onLoadingCanceled(String imageUri) {
            if (listener != null) {
                listener.onFail(1001);
            }
        }
    }
    
    public void downloadZipFile(final String faceGroupName, final String loadUrl,
            final boolean isUnzip, final FaceZipStateListener listener) {
        
        final FileLoader scopedLoader;
        // Runs under the same lock as the unzip task, so the loader is never rebuilt while an
        // install is checking scope or writing.
        synchronized (FaceManager.getInstance()) {
            if (!(new File(FaceManager.getInstance().getCacheDirPath()).getAbsolutePath()
                    .equals(loaderCachePath))) {
                initFileLoader(IMHelper.getInstance().getAppContext());
            }
            // The task uses the loader that matched the cache folder when the request was made,
            // even if a later call rebuilds mFileLoader.
            scopedLoader = mFileLoader;
        }
        final ZipDownloadListener downloadListener =
                new ZipDownloadListener(isUnzip, faceGroupName, listener);
        FaceManager.getInstance().executeTaskInDownLoadThread(new Runnable() {
            
            @Override
            public void run() {
                if (mFileLoader == null) {
                    ImLog.debug("Face:in downloadZipFile fail,fileLoader is null");
                    if (listener != null) {
                        listener.onFail(1001);
                    }
                    return;
                }
                // A null URL fails with 1001 without starting a download.
                if (loadUrl != null) {
                    ImLog.debug("Face: in downloadZipFile to load:" + loadUrl);
                    scopedLoader.load(loadUrl, downloadListener);
                } else {
                    if (listener != null) {
                        listener.onFail(1001);
                    }
                }
            }
        });
    }
    
    public void downloadZipFile(String faceGroupName, String loadUrl, boolean isUnzip) {
        downloadZipFile(faceGroupName, loadUrl, isUnzip, null);
    }
    
    /**
     * Unpacks a zip saved earlier by a download without isUnzip. The scope token is taken when
     * this is called.
     */
    public void unzipFile(final String faceGroupName, final FaceZipStateListener listener) {
        String zipFilePath =
                FaceManager.getInstance().getCacheDirPath() + faceGroupName + ".zip";
        File oldFile = new File(zipFilePath);
        unzipFile(oldFile, faceGroupName, listener);
    }
    
    private void unzipFile(File zipFile, String faceGroupName, FaceZipStateListener listener) {
        unzipFile(zipFile, faceGroupName, listener, FaceManager.getInstance().getPanelSnapshot()
                .getScopeToken());
    }
    
    /**
     * The scope check and the install run together under FaceManager's lock, so a panel change
     * cannot land between them. On failure the listener gets progress 98 and then onFail(1002).
     * With a null listener no result is reported.
     */
    private void unzipFile(final File zipFile, final String faceGroupName,
            final FaceZipStateListener listener, final String scope) {
        FaceManager.getInstance().executeTaskInDownLoadThread(new Runnable() {
            
            @Override
            public void run() {
                ImLog.debug("Face:begin to unzip file...");
                boolean sucess = false;
                
                synchronized (FaceManager.getInstance()) {
                    sucess =
                            scope.equals(FaceManager.getInstance().getPanelSnapshot()
                                    .getScopeToken())
                                    && realUnzipFile(zipFile, faceGroupName);
                }
                final boolean state = sucess;
                FaceManager.getInstance().getMainHandler().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (state == false && listener != null) {
                            listener.onProgress(98);
                            listener.onFail(1002);
                            ImLog.debug("Face:unzip file fail");
                        } else if (state && listener != null) {
                            listener.onSuccess(true, faceGroupName);
                        }
                        
                    }
                });
                
            }
        });
    }
    
    private void unzipFile(File zipFile, String faceGroupName) {
        unzipFile(zipFile, faceGroupName, null);
    }
    
    /**
     * Only letters, digits, '_' and '-' are allowed, so the name cannot contain separators or dots
     * that would point outside the cache folder.
     */
    private boolean realUnzipFile(File zipFile, String faceGroupName) {
        if (faceGroupName == null || !faceGroupName.matches("[A-Za-z0-9_-]+")) {
            return false;
        }
        File destination = new File(FaceManager.getInstance().getCacheDirPath(), faceGroupName);
        // The install is handed two callbacks: one that checks a folder by parsing its
        // emoji_group.json, and one that lets FaceManager commit the folder under the group name.
        return SafeFaceZip.install(zipFile, destination,
                file -> FaceInfoLoadManager.getInstance().validateDirectory(file, faceGroupName),
                file -> FaceManager.getInstance().commitInstalledDirectory(file, faceGroupName));
    }
    
    private boolean renameDirFile(String sourceFolder, String targetFolder) {
        String folderPath = FaceManager.getInstance().getCacheDirPath();
        File newDir = new File(folderPath + sourceFolder);
        return newDir.renameTo(new File(folderPath + targetFolder));
    }
    
    private void dirChecker(String path, String dirName) {
        File f = new File(path + dirName);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
    
    /**
     * Deletes each group's unpacked folder "<cache>/<name>/", not its ".zip" file. Names with no
     * folder are skipped.
     */
    public void clearZipFile(List<String> faceGroupNames) {
        String folderPath = FaceManager.getInstance().getCacheDirPath();
        Iterator<String> iterator = faceGroupNames.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            String faceGroupFolder = folderPath + next + "/";
            File facesZIP = new File(faceGroupFolder);
            if (facesZIP.exists()) {
                deleteFile(facesZIP);
            }
        }
    }
    
    public void clearZipFile(String faceGroupName) {
        List<String> list = new ArrayList<String>();
        list.add(faceGroupName);
        clearZipFile(list);
    }
    
    /**
     * Deletes depth first: a folder's children are deleted before the folder, because File.delete
     * fails on a folder that still has entries.
     */
    private void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                        deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                    }
                }
                file.delete(); // 删除文件夹
                
            }
        }
    }
    
    /**
     * In this class, onSuccess gets true after an unpacked install and false after saving the zip
     * only, with the group name as the single result. onFail gets 1001 for download problems and
     * 1002 for unzip problems.
     */
    public interface FaceZipStateListener {
        
        public void onSuccess(boolean downAndUnzipSucess, String... results);
        
        public void onFail(int error);
        
        void onProgress(int percent);
        
    }
}
