/*
 * Groups the helpers the update flow needs: paths under the app's files directory, plain file
 * reads and writes, a shared-preference record of the last downloaded APK URL, starting update
 * tasks, handing a finished APK to the system installer, version-string comparison, and small
 * display and toast helpers. startUpdate and startUpdateQuick first ask isSavedApkUrl whether
 * update.apk already belongs to the response's URL and, if so, install it at once instead of
 * building a new task. Most methods take their context from the WdUpdate singleton, so that must
 * be initialised before they are called.
 */
package com.jalnelix.wdupdate.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalnelix.wdupdate.lib.WdUpdate;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Objects;

public class UpdateUtil {

    private static final String updateFileUrlKey = "updateFileUrl";

    
    /**
     * Creates missing parent directories too; the mkdirs result is not checked, so a failure shows
     * up only when a later write fails.
     */
    public static void ensureDir(String dirPath){
        File file = new File(dirPath);
        if (!file.exists()){
            file.mkdirs();
        }
    }

    public static String getFilesDirPath() {
        return WdUpdate.getInstance().getContext().getFilesDir().getAbsolutePath();
    }
    /**
     * 读取文件信息
     */
    public static String readFileText(String dir, String filename) {
        // Returns "" for an empty dir or name and for any read error, so callers cannot tell an
        // empty file from a failure.
        if (TextUtils.isEmpty(dir)||TextUtils.isEmpty(filename)) {
            return "";
        }
        try {
            StringBuffer sb = new StringBuffer();
            File file = new File(dir, filename);
            // FileReader uses the platform default charset and the loop reads 1024 chars at a
            // time.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            int len = 0;
            char[] chars = new char[1024];
            while ((len = reader.read(chars)) != -1) {
                String s = String.valueOf(chars, 0, len);
                sb.append(s);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            UpdateLog.logException(e);
        }
        return "";
    }
    //保存文件到文件
    public static boolean writeFile(String dir, String fileName, byte[] data){
        return writeFileAppendable(dir, fileName, data, false);
    }
    /**
     * dir:目录，必须使用绝对路径，否则无法读取
     * fileName:文件名
     * data:内容
     * allowAppend:是否允许追加写文件
     */
    public static boolean writeFileAppendable(String dir, String fileName, byte[] data, boolean allowAppend){
        // Builds the directory before writing. allowAppend false truncates an existing file. The
        // result is true only when write and flush succeed, and a failing close is ignored.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)){
            UpdateLog.error("can't save data to file，filename or dir is null，please check， dir[" + dir + "]-filename[" + fileName + "]");
            return false;
        }
        ensureDir(dir);
        FileOutputStream stream = null;
        try {
            //使用默认编码写入文件
            File file = new File(dir, fileName);
            stream = new FileOutputStream(file,allowAppend);
            stream.write(data);
            stream.flush();
            return true;
        } catch (Exception e) {
            UpdateLog.logException(e);
        } finally {
            if (stream != null){
                try {
                    stream.close();
                }catch (Exception e){}
            }
        }
        return false;
    }
    public static void saveUpdateFileUrl(Context context, String updateFileUrl){
        if (TextUtils.isEmpty(updateFileUrl)) {
            return;
        }
        // The record lives in a preferences file named after the package, and commit writes it
        // synchronously before returning.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(updateFileUrlKey, updateFileUrl).commit();
    }
    //判断之前是否已经下载好了apk,url一样就认为已经下载完成了
    public static boolean isSavedApkUrl(String updateFileUrl){
        // True only when update.apk exists and the stored URL equals a non-empty updateFileUrl;
        // for example, the same URL with the file deleted gives false.
        File f = getApkFile();
        if (f == null || !f.exists()) return false;
        Context context = WdUpdate.getInstance().getContext();
        String savedUrl = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(updateFileUrlKey, "");
        return !TextUtils.isEmpty(updateFileUrl) && savedUrl.equals(updateFileUrl);
    }
    public static File getApkFile(){
        return new File(getApkDirPath(), "update.apk");
    }
    public static File getUpdateFile(boolean isDeltaUpgrade){
        // The full-APK case resolves to the same file as getApkFile; a delta download goes to
        // update.df in the same directory.
        return new File(getApkDirPath(), isDeltaUpgrade ? "update.df" : "update.apk");
    }

    public static void startUpdate(UpdateResponse update, boolean isManualTriggered){
        //判断是否已经存在，存在则直接安装
        if (isSavedApkUrl(update.apkUrl)) {
            installApp(getApkFile().getAbsolutePath());
            return;
        }

        //显示通知 非手动触发，并且WIFI未连接，那么就展示通知栏
        if (!isManualTriggered && !NetworkUtil.isWifi(WdUpdate.getInstance().getContext())
                && WdUpdate.getInstance().getOpenNotification() != null){
            WdUpdate.getInstance().getOpenNotification().show();
        }

        buildAndShowUpdate(update, isManualTriggered);
    }

    static void startUpdateQuick(UpdateResponse update){
        //判断是否已经存在，存在则直接安装
        if (isSavedApkUrl(update.apkUrl)) {
            installApp(getApkFile().getAbsolutePath());
            return;
        }

        buildAndShowUpdate(update, false);
    }

    public static void buildAndShowUpdate(UpdateResponse update, boolean isManualTriggered){
        // The manual flag picks both the task mode and the strategy: manual checks use
        // ManualUpdateStrategy, automatic ones AutoUpdateStrategy, and either way the response
        // handler processes the result.
        melrelor.update.UpdateTaskBuilder.with(update).manual(isManualTriggered)
                .strategy(isManualTriggered ? new melrelor.strategy.ManualUpdateStrategy() : new melrelor.strategy.AutoUpdateStrategy())
                .handler(new melrelor.update.ResponseUpdateHandler()).build().start();

    }

    public static void showUpdateForUrl(String url){
        melrelor.download.DownloadSource ds = new melrelor.download.DownloadSource(url);
        // Starts from a bare URL instead of a response, always as an automatic task with the URL
        // handler.
        melrelor.update.UpdateTaskBuilder.with(ds).manual(false).strategy(new melrelor.strategy.AutoUpdateStrategy())
                .handler(new melrelor.update.UrlUpdateHandler()).build().start();
    }

    static void startUpdateWithMessenger(Context context, UpdateResponse update,
                                                Messenger handleRequest, boolean isManualTriggered){

        buildAndShowUpdate(update, isManualTriggered);
    }

    public static String getApkDirPath() {
        // Resolves to <filesDir>/apk, the directory getApkFile, getUpdateFile and getApkFilePath
        // all build on.
        return getFilesDirPath() + File.separator + "apk";
    }

    //apk下载完成后维持的位置
    public static String getApkFilePath() {
        return getApkDirPath() + File.separator + "update.apk";
    }

    /**
     * 安装应用
     *
     * @param filePath 文件路径
     */
    public static void installApp(String filePath){
        UpdateLog.info("start installApp path " + filePath);
        File apkFile = new File(filePath);
        installApkFile(apkFile);
    }

    /**
     * 安装应用
     *
     * @param apkFile 文件
     */
    public static void installApkFile(File apkFile) {
        // A missing file shows a toast and starts no installer.
        if (apkFile == null || !apkFile.exists()){
            UpdateLog.error("file not exist");
            showToast("文件下载失败，请稍候重试");
            return;
        }

        DownloadFileUtils.makeAccessible(apkFile.getParentFile());
        DownloadFileUtils.makeAccessible(apkFile);

        Uri uri = Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                uri = FileProvider.getUriForFile(WdUpdate.getInstance().getContext(),
                        WdUpdate.getInstance().getContext().getPackageName() + ".wdupdate.fileprovider",
                        apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is required because startActivity is called on a context that is not
                // necessarily an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UpdateLog.info("call system service installApp");
                WdUpdate.getInstance().getContext().startActivity(intent);
            }catch (Exception e){
                UpdateLog.logException(e);
            }
        }else{
            // Below N the plain file URI is passed straight to the installer, with no exception
            // handling around startActivity.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UpdateLog.info("call system service installApp");
            WdUpdate.getInstance().getContext().startActivity(intent);
        }
    }

    public static <T> T requireNonNull(T obj){
        // Throws NullPointerException on null and otherwise returns the same object.
        return Objects.requireNonNull(obj);
    }

    /**
     * 获取程序VersionName
     * @param context ctx
     * @return String
     */
    public static final String getAppVersionName(Context context) {

        // Gives "" for a null context and "unknown" when the package lookup fails.
        if (context == null) {
            return "";
        }
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // 代理方法未声明该受检异常，这里显式标出以便捕获
            if (false) {
                throw new PackageManager.NameNotFoundException();
            }
            packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(pm, context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("error", "obtain app version error: "+ e);
            return "unknown";
        }
        return versionName;
    }

    /**
     * 选择更高的更新
     * @param source source
     * @param another another
     * @return
     */
    public static UpdateResponse pickNewerResponse(UpdateResponse source, UpdateResponse another){
        // Compares dot-separated numbers segment by segment over source's parts and picks the
        // larger at the first difference; equal versions pick another. Example: "1.2.3" against
        // "1.3" differs at the second segment, 2 < 3, so another wins. Segments that do not parse
        // are logged and skipped, and an empty version loses to a non-empty one.
        UpdateResponse newer = source;
        String sourceVer = source.versionName;
        String anotherVer = another.versionName;
        if (TextUtils.isEmpty(sourceVer) && TextUtils.isEmpty(anotherVer)) return source;
        if (TextUtils.isEmpty(sourceVer)) return another;
        if (TextUtils.isEmpty(anotherVer)) return source;

        UpdateResponse stubRes = null;
        String[] strArr = sourceVer.split("\\.");
        String[] anotherArr = anotherVer.split("\\.");
        for (int j = 0; j < strArr.length; j++) {
            try {
                int sourceInt = Integer.parseInt(strArr[j]);
                int anotherInt = Integer.parseInt(anotherArr[j]);
                if (sourceInt != anotherInt) {
                    stubRes = sourceInt > anotherInt ? source : another;
                    break;
                }

                if (j == strArr.length -1){
                    stubRes = another;
                }
            }catch (Exception e){
                UpdateLog.logException(e);
            }
        }

        if (stubRes != null) newer = stubRes;

        return newer;
    }

    public static boolean isVersionNewer(String sourceVersion, String targetVersion){
        if (TextUtils.isEmpty(sourceVersion) || TextUtils.isEmpty(targetVersion)) return false;

        // Example: "1.10" against "1.9" first differs at index 1 and 10 > 9 gives true. "1.2.1"
        // against "1.2" runs off the shorter array, so the longer one is newer and gives true;
        // equal strings give false.
        String[] verArr1 = sourceVersion.split("\\.");
        String[] verArr2 = targetVersion.split("\\.");
        int i = 0;
        for (; i < verArr1.length && i < verArr2.length; i++) {
            if (!verArr1[i].equals(verArr2[i])) break;
        }

        if (i < verArr1.length && i < verArr2.length) {
            // Segments that differ only as text, such as "01" and "1", compare equal as numbers,
            // so the result is false.
            Integer diff = Integer.valueOf(verArr1[i]).compareTo(Integer.valueOf(verArr2[i]));
            return diff > 0;
        }else{
            return verArr1.length > verArr2.length;
        }
    }

    public static boolean isWifiConnected(){
        ConnectivityManager cm = (ConnectivityManager)WdUpdate.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no network, which counts as not Wi-Fi.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static class DisplayUtil {

        public static int dipToPx(Context context, float dip){
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel; density
            // 2.75 and 10 dip gives 27.5 + 0.5, so 28.
            return (int)(dip * scale + 0.5f);
        }

        public static int pxToDip(Context context, float px){
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (px / scale + 0.5f);
        }

        public static int pxToSp(Context context, float px){
            // scaledDensity includes the user's font-size setting, so sp conversions differ from
            // dip ones when that setting is not default.
            final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            return (int) (px / scaledDensity + 0.5f);
        }

        public static int spToPx(Context context, float sp){
            final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            return (int) (sp * scaledDensity + 0.5f);
        }

    }

    public static int getScreenHeight(Activity context)
    {
        WindowManager windowManager = (WindowManager) context .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Uses the deprecated Display.getHeight, which reports the default display's height in
        // pixels.
        @SuppressWarnings("deprecation")
        int height = display.getHeight();
        return height;
    }
    public static int getScreenWidth(Activity context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Uses the deprecated Display.getWidth, which reports the default display's width in
        // pixels.
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        return width;
    }

    public static void showToast(final String message){
        // Toasts are shown on the main thread, so calls from other threads are posted there
        // through ThreadUtil and this call returns before the toast appears.
        if (Looper.myLooper() != Looper.getMainLooper()){
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WdUpdate.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Toast.makeText(WdUpdate.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
