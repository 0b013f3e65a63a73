/*
 * Downloads an APK over HTTP on a background thread, writes it to external storage in chunks,
 * shows progress in a notification and then opens the system installer. downLoadFile runs
 * checkEnviorment on the caller's thread and records the URL in a static set so the same URL
 * cannot start twice. It then starts a thread that calls downLoad, installAPK and deleteOldFile in
 * that order. Subclasses can change the toast text, file name, directory, silence, SD card check
 * and install step through the protected hooks.
 */
package com.fenvolin.qualator.buyer.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.HttpExecManager;
import com.fenvolin.net.request.DefaultRequest;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.thread.UiThread2;
import com.jalnelix.androd.lib.toast.ToastManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DownloadAPK {

    protected static final Logger logger = LogUtil.getLogger();
    public static final int DOWNLOAD_BUFFER = 1024;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private int mNotifyID;
    /**
     * Notification progress is refreshed once every STEP reads, not after each read.
     */
    private static final int STEP = 50;
    private String mUrl;
    /** 记录一下正在下载的url 防止一下启动了多个下载任务 */
    private static final Set<String> mDownloadingUrls = new HashSet<String>(); // APK正在下载的url
    private String mFileName;
    protected Context mContext;

    /**
     * Once the in-memory buffer grows past this many bytes, it is appended to the file and reset.
     */
    public static final int WRITE_FILE_LIMIT = 512 * 1024; //512K
    /**
     * Serves both as the free-space floor in checkDiskSize and as the pool size for the download
     * buffer.
     */
    public static final int BYTE_POOL_SIZE = 1024 * 1024; //1M

    public  DownloadAPK(Context context, String downloadUrl, String description) {
        this.mContext = context;
        this.mUrl = downloadUrl;
    }

    protected String createDownloadToast() {
        return "正准备下载应用……";
    }

    /**
     * Reads mNotifyID, so it must be called after downLoad assigns it; an ID of 123456 gives
     * android_123456.apk.
     */
    protected String createFileName() {
        return "android_"+mNotifyID+".apk";
    }

    protected boolean isSlientDownload() {
        return false;
    }

    /**
     * @return 空间不足时返回true
     */
    protected boolean checkDiskSize(Context context ) {
        boolean isSizeNotEnough = false;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free space is available blocks times block size; 200 free blocks of 4096 bytes give
        // 819200, below 1048576, so this reports too little space.
        if(availableBlocks * blockSize < BYTE_POOL_SIZE){
            isSizeNotEnough = true; //空间不足
        }
        return isSizeNotEnough;
    }

    protected String getDownloadDir(Context context) {
        return FileUtil.getSdcardRoot() + File.separator + "wdbuyer"
                + File.separator + "apk";
    }

    protected boolean shouldCheckSDCard(){
        return true;
    }

    protected void onInstallApk(File apkFile)throws Exception{
        if(apkFile!=null&&apkFile.exists()){
            installOtherApp(apkFile);
        }
    }

    public void downLoadFile() {
        if(checkEnviorment()){
            // The URL is marked before the thread starts, so a second call made while the download
            // runs is refused by checkEnviorment.
            mDownloadingUrls.add(mUrl);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(downLoad(mUrl)) {
                        installAPK();
                    }
                    //检查是否有陈旧的文件需要删除
                    deleteOldFile();
                }
            }).start();
            // The toast is shown right after the thread starts, without waiting for the download.
            showToast(createDownloadToast());
        }
    }

    private boolean checkEnviorment(){
        // Checks run in order, and the first one that fails shows its toast: empty URL, URL
        // already downloading, SD card not ready (only when shouldCheckSDCard is true), then too
        // little free space. The download directory is created before the space check.
        boolean canGo = false;
        if (TextUtils.isEmpty(mUrl)) {
            showToast("下载链接无效，下载失败……");
        } else if (mDownloadingUrls.contains(mUrl)) {
            showToast("该应用正在下载……");
        } else if (shouldCheckSDCard()&&!FileUtil.isSdcardReady()) {
            showToast("SD卡未准备好，请插入SD卡后重试");
        } else {
            File file = new File(getDownloadDir(mContext));
            if (!file.exists()) {
                file.mkdirs();
            }
            if(checkDiskSize(mContext)){
                showToast("磁盘空间不足，请删除部分文件后重试");
            }else{
                canGo = true;
            }
        }
        return  canGo;
    }

    protected boolean hasDownload(){
        return false;
    }

    private boolean downLoad(String uri) {
        boolean canDownload = false;
        if (TextUtils.isEmpty(uri)) {
            return canDownload;
        }
        logger.d("start to download file，url[" + uri + "]");
        // The current time is cut to an int and made non-negative. It serves as the notification
        // ID and, through createFileName, as part of the file name.
        mNotifyID = Math.abs((int) System.currentTimeMillis());
        mFileName = createFileName();
        if (!isSlientDownload()) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setContentTitle(mContext.getResources().getString(R.string.LibUpdateToast_IsUpdating));
            mBuilder.setContentText("0%");
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
            mBuilder.setSmallIcon(mContext.getApplicationInfo().icon);
            mBuilder.setProgress(100, 0, false);
            mNotificationManager.notify(mNotifyID, mBuilder.build());
        }
        //如果文件已经存在，删除旧文件
        File downloadFile = new File(getDownloadDir(mContext), mFileName);
        // A leftover file with the same name is removed first, because the chunks below are
        // written in append mode.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        InputStream inputStream = null;
        PoolingByteArrayOutputStream baos = null;
        try {
            DefaultRequest request = new DefaultRequest(AppUtil.getAppContext(), uri);
            HttpResponse response = HttpExecManager.sendRequest(request);
            HttpEntity httpEntity = response.getEntity();
            // A null entity or a non-200 status only logs an error, and canDownload stays false.
            if (httpEntity == null) {
                logger.e("http entity is null, request:" + uri);
            } else if (response.getStatusLine().getStatusCode() == 200) {
                inputStream = response.getEntity().getContent();
                long length = httpEntity.getContentLength();
                long downloadAmount = 0;
                byte[] inputBuffer = new byte[DOWNLOAD_BUFFER];

                ByteArrayPool bufferPool = new ByteArrayPool(BYTE_POOL_SIZE);
                baos = new PoolingByteArrayOutputStream(bufferPool);
                int readCount;
                int step = 0;
                // Loops until read returns zero or -1.
                while (0 < (readCount = inputStream.read(inputBuffer))) {
                    baos.write(inputBuffer,0, readCount);
                    //写到文件
                    if (baos.size() > WRITE_FILE_LIMIT) {
                        // Written with append set to true, so each flushed chunk extends the file.
                        FileUtil.saveFile(getDownloadDir(mContext), mFileName, baos.toByteArray(),true);
                        baos.reset();
                    }
                    if (!isSlientDownload()) {
                        downloadAmount += readCount;
                        // step is tested before it is incremented, so the notification updates on
                        // reads 0, 50, 100 and so on.
                        if (step++ % STEP == 0) {
                            // Percent of the content length received so far; 512000 of 1024000
                            // bytes gives 50.
                            int progress = (int) ((downloadAmount * 100f) / length);
                            mBuilder.setProgress(100, progress, false);
                            mBuilder.setContentText(String.valueOf(progress) + "%");
                            mNotificationManager.notify(mNotifyID, mBuilder.build());
                        }
                    }
                }
                //写到文件
                FileUtil.saveFile(getDownloadDir(mContext), mFileName, baos.toByteArray(),true);
                if (!isSlientDownload()) {
                    mBuilder.setContentText("下载完成");
                    mBuilder.setProgress(0, 0, false);
                    mNotificationManager.notify(mNotifyID, mBuilder.build());
                    // The final notification is posted and then cancelled straight away.
                    mNotificationManager.cancel(mNotifyID);
                }
                canDownload = true;
                //成功的话，从正在下载的缓存中删除
                mDownloadingUrls.remove(mUrl);
                installAPK();
            } else {
                logger.e("download apk[" + uri + "] error，response code：" + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            logger.e("download apk file error", e);
            canDownload = false;
            // 下载失败删除异常文件
            File file = new File(getDownloadDir(mContext), mFileName);
            if (file.exists()) {
                file.delete();
            }
            if (!isSlientDownload()) {
                mNotificationManager.cancel(mNotifyID);
                // The toast is posted through UiThread2 because this code runs on the download
                // thread.
                UiThread2.post(new Runnable() {
                    public void run() {
                        showToast("下载失败，请稍候重试");
                    }
                });
            }
            //失败了，将这个url从缓存中删除
            mDownloadingUrls.remove(mUrl);
        }finally {
         // Both streams are closed whatever happened above; errors while closing are ignored.
         if (inputStream != null){
             try{
                 inputStream.close();
             }catch (Exception ie){
             }
         }
            if (baos != null) {
                try {
                    baos.close();
                }catch (Exception ie) {}
            }
        }
        return canDownload;
    }

    private void installAPK() {
        // Cancels the progress notification before handing the file to onInstallApk; any exception
        // from that hook is logged, not thrown.
        try{
            if (!isSlientDownload()) {
                mNotificationManager.cancel(mNotifyID);
            }
            File apkFile = new File(getDownloadDir(mContext), mFileName);
            onInstallApk(apkFile);
        }catch (Exception e) {
            logger.e("install download apk file error", e);
        }
    }

    private String createDownloadDescription(String description) {
        return TextUtils.isEmpty(description) ? "示例商城：一个应用正在下载" : description;
    }

    protected void showToast(String message) {
        if (!isSlientDownload()) {
            ToastManager.appDefaultToast(mContext, message);
        }
    }

    /**
     * 调用系统安装程序安装用户指定路径下的apk
     */
    public static void installOtherApp(File apkPath) {
        Intent intents = new Intent(Intent.ACTION_VIEW);
        // From Android N on, the file is shared through a FileProvider content URI whose authority
        // is the package name plus ".apk.fileprovider", with read permission granted, and
        // exceptions there are swallowed. Older versions pass a file URI directly. NEW_TASK is
        // needed because the activity is started from the application context.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intents.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                Uri contentUri = FileProvider.getUriForFile(AppUtil.getAppContext(), AppUtil.getAppContext().getPackageName() + ".apk.fileprovider", apkPath);
                intents.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtil.getAppContext().startActivity(intents);
            } catch (Exception e) {
            }
        } else {
            Uri uri = Uri.fromFile(apkPath);
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.setDataAndType(uri, "application/vnd.android.package-archive");
            AppUtil.getAppContext().startActivity(intents);
        }
    }


    /**
     * 检查是否需要删除之前的历史文件
     */
    private void deleteOldFile() {
        String downloadDir = getDownloadDir(mContext);
        File fileDir = new File(downloadDir);
        if (fileDir.exists()) {
            String[] fileNames = fileDir.list();
            // Each entry in the download directory is passed to the age check.
            for (int i = 0; i < fileNames.length; i++) {
                String fileName = fileNames[i];
                checkAndDeleteOldFile(fileName);
            }
        }
    }

    private void checkAndDeleteOldFile(String fileName) {
        // Only names ending in .apk whose remaining text parses as a long are treated as
        // millisecond timestamps; names that do not parse throw and are skipped by the empty
        // catch.
        if (fileName.endsWith(".apk")) {
            try{
                if (!TextUtils.isEmpty(fileName)) {
                    long fileTime = Long.parseLong(fileName.replaceAll("\\.apk", ""));
                    long deltaTime = System.currentTimeMillis() - fileTime;
                    //大于7天的文件需要删除
                    if (deltaTime > 1000L * 60 * 60 * 24 * 7) {
                        File deleteFile = new File(getDownloadDir(mContext), fileName);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                            logger.e("has delete a older file");
                        }
                    }
                }
            }catch (Exception e) {}
        }
    }
}
