/*
 * Holds the share library's static configuration together with helpers used around sharing. init
 * stores the application context and resolves currentAppKey from the app id. It then saves the
 * logo and dialog resource ids into SharedPreferences files whose names end in that key, so
 * getAppLogo and loadResourceIds depend on the key staying the same. Image helpers compress
 * bitmaps through VDImageCompress, write temporary files into cache folders, or ask for storage
 * permission and save into the public pictures folder. URL helpers count separators, turn a lone
 * '&' into '?', and rebuild query strings to add or replace parameters. Toasts, when WdShare
 * allows them, are shown on the main thread.
 */
package com.jalnelix.android.wdb.share.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.util.FilePathUtil;
import com.jalnelix.android.lib.imagecompress.base.MediaFileCompatUtil;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.request.AutoCompressOptions;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.business.tool.PermissionHelper;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.interfaces.OnFinishShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * APP有关的工具类
 */
public final class ShareUtil2 {

    /**
     * Values that setAppKeyFromAppId assigns to currentAppKey; APP_WDBUYER also selects the
     * centered toast position in showToast.
     */
    public static final String UNKNOWN_APP = "unknown";
    public static final String APP_FENVOLIN = "fenvolin";
    public static final String APP_BANJIA = "banjia";
    public static final String APP_GLOBAL = "global";
    public static final String APP_WDBUYER = "wdbuyer";
    public static final String APP_BRAND = "brand";
    public static final String APP_CAMPUS = "campus";
    public static final String APP_SWORD = "sword";
    public static final String APP_TUWEN = "tuwen";

    public static final String TAG = "ShareUtil";
    /**
     * Parsed from a constant string, so it is true.
     */
    public static final boolean enabled = Boolean.parseBoolean("true");
    /**
     * Suffix of the SharedPreferences file names used by saveAppLogo, getAppLogo, saveResourceIds
     * and loadResourceIds, and the full file name used by getPref and removePref; changing it
     * after data is saved makes those reads look in a different file.
     */
    public static String currentAppKey = "wdbuyer";

    public static  String appVersion = "";
    public static String appId = "";
    public static String appSource = "";
    /**
     * Defaults for share keys and platform names; setShareConfig overwrites all of them with
     * whatever it is given, including null or empty values.
     */
    public static String shareKey = "wdb_share";
    public static String idKey = "id";
    public static String fromKey = "from";
    public static String channelKey = "channel";
    public static String shareRelationKey = "shareRelation";
    public static String shareTypeKey = "shareType";//shareType key
    public static String shareUrlKey = "shareUrl";//shareUrl key

    public static String shareTitle = "";
    public static String invokeTypeKey = "invokeType";
    public static String sceneKey = "scene";
    public static String sceneAwakeKey = "wdb_share_scene_awake";
    public static String panelTypeKey = "panelType";
    public static String wechatPlatform = "wx";
    public static String wechatMomentsPlatform = "pengyouquan";

    public static String qqPlatform = "qq";
    public static String weiboPlatform = "weibo";
    public static String qzonePlatform = "kongjian";
    public static String qrCodePlatform = "QRCode";
    public static String posterPlatform = "poster";
    public static String wdFriendPlatform = "wdfriend";
    public static String copyPlatform = "copy";
    public static String forwardSharerPlatform = "forwardSharer";
    public static String downloadPicPlatform = "downloadPic";
    public static String networkErrorTip = "网络中断啦";
    // Keys and values of the share panel's click and exposure events.
    public static final String EVENT_SHARE_CLICK = "wdb_share_click";
    public static final String EVENT_SHARE_EXPOSURE = "wdb_share_exposure";
    public static final String KEY_SOURCE = "from";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_PANEL_INDEX = "panelIndex";
    public static final String KEY_SHARE_TYPE = "shareType";
    public static final String KEY_URL = "shareUrl";
    public static final String KEY_PANEL_TYPE = "panelType";
    public static final String SOURCE_SHARE_PANEL = "sharePanel";
    public static final String CHANNEL_CHAT = "chat";
    /** "0" once a share has been started from the panel. */
    public static String shareStatus = "";
    public static Bitmap defaultLogo;
    /**
     * Twenty slots, matching the twenty entries loadResourceIds reads back; initWithResources
     * replaces these with the WdShare arrays before init saves them.
     */
    public static int[] shareDialogResources = new int[20];
    public static int[] shareDialogNewResources = new int[20];
    public static int[] resourceIds;
    public static String recommendLabel = "推荐";

    public static boolean shareFlag = false;

    public static boolean defaultFlag = true;
    /**
     * Set to true by setShareConfig when a non-empty key is passed; nothing here sets it back to
     * false.
     */
    public static boolean hasShareKey = false;//是否有sharekey
    public static OnShareCallbackListener shareCallbackListener;
    public static OnFinishShareCallbackListener finishCallbackListener;

    /**
     * Returns the array as last passed to setResourceIds; it starts out null.
     */
    public static int[] getResourceIds() {
        return resourceIds;
    }

    public static void setResourceIds(int[] resourceIds) {
        ShareUtil2.resourceIds = resourceIds;
    }

    /**
     * Stays 0 unless set directly or by setAppKeyFromAppId for the wdbuyer id.
     */
    public static int getDialogColorRes() {
        return dialogColorRes;
    }

    public static void setDialogColorRes(int dialogColorRes) {
        ShareUtil2.dialogColorRes = dialogColorRes;
    }
    /**
     * Application context captured by init; getAppLogo, loadResourceIds and the compression
     * fallback read it, so they need init to have run first.
     */
    public static volatile Context appContext = null;
    /**
     * Starts true and is never changed here, so isInitialized returns true even before init.
     */
    public static boolean initialized = true;

    public static int dialogColorRes = 0;
    public static String zeroString = String.valueOf(0);
    public static int defaultValue = 0;
    /** The WeChat mini program type of the next mini program share (0 release, 1 test, 2 preview). */
    public static int counter = 0;

    /**
     * Null until init has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 设置网络错误的提示语
     */
    public static void setNetworkErrorTip(String networkErrorTip) {
        ShareUtil2.networkErrorTip = networkErrorTip;
    }

    /**
     * 初始化入
     */
    public static void init(Context context, String appLogo, String version, String mAppId, String mAppSource) {
        // Keeping the application context means a passed-in Activity is not held by this static
        // field.
        appContext = context.getApplicationContext();
        // The app key must be resolved before the save calls below, because both build their
        // SharedPreferences file name from currentAppKey.
        setAppKeyFromAppId(mAppId);
        saveAppLogo(context, appLogo);
        saveResourceIds(context, shareDialogResources, "shareDialogR");
        saveResourceIds(context, shareDialogNewResources, "shareDialogNewR");
        appVersion = version;
        appId = mAppId;
        appSource = mAppSource;
    }

    /**
     * 初始化入口
     */
    public static void initWithResources(Context context, String appLogo, String version, String mAppId, String mAppSource,
                                         int[] resourceIds) {
        // The arrays are swapped before init, so init saves these WdShare resources rather than
        // the zero-filled defaults.
        shareDialogResources = WdShare.WDB_SHARE_RESOURCE;
        shareDialogNewResources = WdShare.WDB_SHARE_RESOURCE_NEW;
        init(context, appLogo, version, mAppId, mAppSource);
    }

    /**
     * 保存分享需要的App Logo
     */
    public static void saveAppLogo(Context context, String appLogo) {
        // Stored in the file "shareLibAPP" plus the app key, under "appLogo"; commit writes
        // synchronously, so getAppLogo sees the value at once.
        SharedPreferences sp = context.getSharedPreferences("shareLibAPP" + currentAppKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("appLogo", appLogo);
        e.commit();
    }

    /**
     * 把分享图存为临时文件，返回路径；bitmap 为空或写不了时返回 null
     */
    public static String saveAppLogo(Context context, Bitmap bitmap) {
        // A null bitmap returns null without touching storage; otherwise saveBitmapAsPng does the
        // work, and it also yields null when the cache folder is unavailable or writing fails.
        return bitmap == null ? null : saveBitmapAsPng(context, bitmap);
    }

    /**
     * 获取应用Logo
     */
    public static String getAppLogo() {
        // Falls back to the empty string when the file or key is missing, or when any exception is
        // thrown, such as appContext still being null before init.
        String logoUrl = "";
        try {
            SharedPreferences sp = appContext.getSharedPreferences("shareLibAPP" + currentAppKey, Context.MODE_APPEND);
            if (sp == null) {
                return logoUrl;
            }
            logoUrl = sp.getString("appLogo", "");
        } catch (Exception e) {
            //ignored
        }

        return logoUrl;
    }

    /**
     * 保存分享需要的资源id
     */
    public static void saveResourceIds(Context context, int[] resources, String name) {
        // Each array slot is stored under its index as a decimal string, e.g. {7, 9} becomes
        // "0"→"7" and "1"→"9"; loadResourceIds reads them back in the same shape.
        SharedPreferences sp = context.getSharedPreferences(name + currentAppKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        for (int i = 0; i < resources.length; i++) {
            e.putString(i + "", resources[i] + "");
        }
        e.commit();
    }

    /**
     * 获取资源id
     */
    public static int[] loadResourceIds(String name) {
        // Always returns twenty entries. Reading stops at the first missing index, so if five ids
        // were saved, indices 5 to 19 stay 0. A stored value that is not a number makes
        // Integer.valueOf throw.
        int[] resources = new int[20];
        SharedPreferences sp = appContext.getSharedPreferences(name + currentAppKey, Context.MODE_APPEND);
        for (int i = 0; i < 20; i++) {
            String temp = sp.getString(i + "", "");
            if (TextUtils.isEmpty(temp)) {
                break;
            }
            resources[i] = Integer.valueOf(temp);
        }

        return resources;
    }

    /**
     * 设置分享参数
     */
    public static void setShareConfig(String shareKey, String qqPlatform, String qzonePlatform, String wechatPlatform,
                                      String wechatMomentsPlatform, String weiboPlatform, String qrCodePlatform,
                                      String idKey, String fromKey, String channelKey) {
        // hasShareKey only changes to true here; an empty key still replaces shareKey but leaves
        // the flag as it was.
        if (!TextUtils.isEmpty(shareKey)) {
            hasShareKey = true;
        }
        ShareUtil2.shareKey = shareKey;
        ShareUtil2.qqPlatform = qqPlatform;
        ShareUtil2.qzonePlatform = qzonePlatform;
        ShareUtil2.wechatPlatform = wechatPlatform;
        ShareUtil2.wechatMomentsPlatform = wechatMomentsPlatform;
        ShareUtil2.weiboPlatform = weiboPlatform;
        ShareUtil2.qrCodePlatform = qrCodePlatform;
        ShareUtil2.idKey = idKey;
        ShareUtil2.fromKey = fromKey;
        ShareUtil2.channelKey = channelKey;
    }

    /**
     * 判断网络是否可用。
     *
     * @param mContext Application context
     * @return 如果网络可用，则返回true，否则，返回false。
     */
    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any active network counts as available; the state of that network is not checked
            // here.
            return cm != null && cm.getActiveNetworkInfo() != null;
        }
        return false;
    }

    /**
     * 是否已经初始化。
     *
     * @return 如果已经初始化就返回true，否则返回false。
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Created when the class loads and bound to the main looper, so posts from any thread run on
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void showToast(final Context context, final String text, final int duration) {
        // Nothing is shown when WdShare reports that toasts are not needed.
        if(!WdShare.getInstance().isNeedShowToast()){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Builds a toast with a custom view from the share layout, so the text appears in
                // the library's own layout.
                Toast toast = new Toast(context);
                final View view = LayoutInflater.from(context).inflate(R.layout.wdb_share_custom_toast, null);
                TextView txtContent = view.findViewById(R.id.wording);
                txtContent.setText(text);
                toast.setView(view);
                toast.setDuration(duration);
                // The wdbuyer key shows the toast centered; every other key shows it at the
                // bottom, lifted by 100dp.
                if (currentAppKey.equals(APP_WDBUYER)) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dip2px(context, 100));
                }
                toast.show();
            }
        };
        // On the main thread the toast is built and shown at once; from any other thread the same
        // work is queued on mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // If we're on the UI thread, run immediately
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Deprecated
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        // Only shrinks: a width at or below newWidth returns the original. The height keeps the
        // aspect ratio, e.g. 2000x1000 at width 1000 gives 1000x500; any failure also returns the
        // original.
        if (origin.getWidth() > newWidth) {
            try {
                Bitmap result = Bitmap.createScaledBitmap(origin, newWidth,
                        newWidth * origin.getHeight() / origin.getWidth(), true);
                return result;
            } catch (Exception e) {
                return origin;
            }
        }
        return origin;
    }

    /**
     * 格式化数量，一万以上以“万”为单位
     */
    public static String formatCount(long count, boolean showZero) {
        // With showZero false, zero yields an empty string; negatives and values under 10000 are
        // printed as they are.
        if (!showZero && count == 0L) {
            return "";
        }
        if (count < 10000L) {
            return String.valueOf(count);
        }
        // When the remainder below the ten-thousand unit is under 1000, only whole units are
        // shown, e.g. 20500 gives "2万".
        if (count % 10000L < 1000L) {
            return count / 10000L + "万";
        }
        // Otherwise one decimal is kept by truncation: 12345 / 1000 = 12, then 12 * 1.0 / 10.0 =
        // 1.2, giving "1.2万".
        return count / 1000L * 1.0 / 10.0 + "万";
    }

    /**
     * 将Bitmap转换成byte数组
     *
     * @param bitmap 要转换的bitmap
     * @return byte数组
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Full-quality JPEG with no size limit; a null bitmap returns null instead.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 按指定大小压缩bitmap为byte[]
     */
    public static byte[] compressBitmapToBytes(Context context, Bitmap bitmap , double maxSize) {
        // Caps the height at 1200 pixels; maxSize here is in kilobytes.
        return compressBitmapToBytesWithSize(context,bitmap , 1200 , maxSize);
    }
    /**
     * maxSize bounds the output height in pixels and maxSizeKb the byte size, e.g. 32 KB becomes a
     * 32768-byte limit, at JPEG quality 90.
     */
    public static byte[] compressBitmapToBytesWithSize(Context context, Bitmap bitmap,int maxSize , double maxSizeKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        JpegCompressOptions jpegOptions = new JpegCompressOptions.Builder()
                .maxHeight(maxSize).maxFileSize((int) (maxSizeKb * 1024))
                .quality(90).build();

        CompressRequest<Bitmap> request = CompressRequest.from(bitmap)
                .setCompressOptions(jpegOptions).setOutputStream(baos);

        CompressResult result = VDImageCompress.with(context)
                .addRequest(request).compressSingleSync();
        // When compression fails, the stream is reset to drop any partial output and the library's
        // app logo drawable is written instead, so callers still get image bytes; this needs
        // appContext from init.
        if (!result.isSuccess()) {
            BitmapDrawable db = (BitmapDrawable) getAppContext().getResources().getDrawable(R.drawable.wdb_share_app_logo);
            baos.reset();
            db.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }

        return baos.toByteArray();
    }

    /**
     * 压缩bitmap，并转为临时文件。
     *
     * @return path 本地图片地址
     */
    @Deprecated
    public static String compressBitmapToFile(Context context, Bitmap bitmap, double maxSize) {
        // Prefers the external cache and falls back to the internal cache; null is returned only
        // when neither exists.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if(dir==null){
            return null;
        }
        // Each output file is named by the current time in milliseconds, inside a share cache
        // subfolder.
        File f = new File(dir, "wdbuyer_share_cache/" + System.currentTimeMillis());
        // Limits the image to 2000x2000 and the file to maxSize kilobytes at quality 80; a failed
        // compression returns null.
        CompressRequest<Bitmap> request = CompressRequest.from(bitmap)
                .setOutPath(f.getAbsolutePath(), true)
                .setCompressOptions(new JpegCompressOptions.Builder()
                        .maxImageSize(2000, 2000)
                        .maxFileSize((int) (maxSize * 1024)).quality(80).build());
        CompressResult result = VDImageCompress.with(AppUtil.getAppContext())
                .addRequest(request).compressSingleSync();
        String filePath = null;
        if (result.isSuccess()) {
            filePath = result.getOutputPath();
        }
        return filePath;
    }

    /**
     * 从网络获取图片并保存到图库
     */
    public static void shareImageFromUrl(final Context context, final String url, final String folder, final String checkMD5Url, final String checkMD5Id) {
        // Same as fetchImageAndSave, but with no completion callback.
        fetchImageAndSave(context, url, folder, checkMD5Url, checkMD5Id, null);
    }

    public static void fetchImageAndSave(final Context context, final String url, final String folder,
                                  final String checkMD5Url, final String checkMD5Id, ShareEnd shareEnd) {
        // A successful fetch hands the bitmap to the permission-guarded gallery save, which calls
        // shareEnd itself; failure and cancel show the same retry toast and end the share here.
        WdImageFetchListener callback = new WdImageFetchListener() {
            @Override
            public void onFetchSuccess(String url, Bitmap result) {
                saveBitmapToGalleryWithCallback(context, result, folder, checkMD5Url, checkMD5Id , shareEnd);
            }

            @Override
            public void onFetchFailed(String url) {
                showToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT);
                if(shareEnd!=null){
                    shareEnd.end();
                }
            }

            @Override
            public void onCanceled(String url) {
                showToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT);
                if(shareEnd!=null){
                    shareEnd.end();
                }
            }
        };
        // The fetch is started through the image library's fetcher; the outcome arrives through
        // the listener above.
        WdFetcherBuilder.newBuilderWithSource(Uri.parse(url)).setCallBack(callback)
                .setFetchBehavior(new FetchImgForCallback()).build().performFetch();
    }

    public static void saveRemoteImage(final Context context, final String url, final String folder,
                                final String checkMD5Url, final String checkMD5Id, final ShareEnd shareEnd) {
        // Storage permission is requested first. Every outcome, whether granted, denied or never
        // ask again, ends by calling shareEnd when one is given, so the caller's waiting state is
        // released.
        new PermissionHelper.Builder()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                .neverAskTip(true, "请在设置中开启存储空间权限，以正常保存图片")
                .build()
                .prepare(context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        File mPictureDir = PermissionHelper.getExternalPictureDir();
                        if (mPictureDir == null) {
                            showToast(context, "存储目前不可用，无法保存，请检查后重试", Toast.LENGTH_SHORT);
                            if(shareEnd!=null){
                                shareEnd.end();
                            }
                        } else {
                            final String picDir = mPictureDir.getAbsolutePath() + File.separator + folder;
                            // Slashes in the id are replaced so they cannot create subfolders. The
                            // name is the id, an underscore, the MD5 of the check URL and the time
                            // in milliseconds, e.g. "a/b" gives "a-b_<md5><millis>.jpg".
                            String fileName = checkMD5Id.replaceAll("/", "-");
                            fileName += "_" + CacheUtil2.md5(checkMD5Url);
                            fileName += System.currentTimeMillis() + ".jpg";
                            File file = new File(picDir, fileName);
                            // The download is handed to ImageSaveUtil; its success, failure and
                            // cancel callbacks each end the share, while progress updates are
                            // ignored.
                            ImageSaveUtil.downloadImageAsync(context, url, file.getPath(),true,new ImageSaveUtil.DownloadCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    showToast(context, "图片已经保存，请到手机相册中查看", Toast.LENGTH_SHORT);
                                    if(shareEnd!=null){
                                        shareEnd.end();
                                    }
                                }

                                @Override
                                public void onProgress(float progress) {

                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    showToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT);
                                    if(shareEnd!=null){
                                        shareEnd.end();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    showToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT);
                                    if(shareEnd!=null){
                                        shareEnd.end();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied() {
                        if(shareEnd!=null){
                            shareEnd.end();
                        }
                    }

                    @Override
                    public void onNeverAskAgain() {
                        if(shareEnd!=null){
                            shareEnd.end();
                        }
                    }
                });
    }

    /**
     * 保存到图库
     */
    public static void saveBitmapToGallery(final Context context,final Bitmap bitmap, final String folder,
                                           final String checkMD5Url, final String checkMD5Id){
        // Convenience overload with no completion callback.
        saveBitmapToGalleryWithCallback(context,bitmap,folder,checkMD5Url,checkMD5Id,null);
    }
    public static void saveBitmapToGalleryWithCallback(final Context context, final Bitmap bitmap, final String folder,
                                                       final String checkMD5Url, final String checkMD5Id, final ShareEnd shareEnd) {
        new PermissionHelper.Builder()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                .neverAskTip(true, "请在设置中开启存储空间权限，以正常保存图片")
                .build()
                .prepare(context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // A null pictures folder means external storage cannot be used; the share
                        // still ends below.
                        File mPictureDir = PermissionHelper.getExternalPictureDir();
                        if (mPictureDir == null) {
                            showToast(context, "存储目前不可用，无法保存，请检查后重试", Toast.LENGTH_SHORT);
                        } else {
                            final String picDir = mPictureDir.getAbsolutePath() + File.separator + folder;
                            String savePath;
                            // The file name is built the same way as in saveRemoteImage, so saves
                            // of the same id and URL differ only by their timestamp.
                            String fileName = checkMD5Id.replaceAll("/", "-");
                            fileName += "_" + CacheUtil2.md5(checkMD5Url);
                            fileName += System.currentTimeMillis() + ".jpg";

                            // The bitmap is encoded by CacheUtil2 and written through
                            // saveBytesToFile, which chooses MediaStore or a plain stream by
                            // Android version and path.
                            if (ShareUtil2.saveBytesToFile(picDir, fileName, CacheUtil2.toPngBytes(bitmap))) {
                                savePath = picDir;
                                showToast(context, "图片已经保存，请到手机相册中查看", Toast.LENGTH_SHORT);
                                File file = new File(savePath, fileName);
                                if(file.exists()) {
                                    // A media scanner broadcast asks the system to index the new
                                    // file so it shows up in the gallery.
                                    Uri uri = Uri.fromFile(file);
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                    context.sendBroadcast(intent);
                                }
                            } else {
                                showToast(context, "存储目前不可用，无法保存，请检查后重试", Toast.LENGTH_SHORT);
                            }
                        }
                        // Reached after every branch of the granted path, so the callback fires
                        // once whether or not the write succeeded.
                        if(shareEnd!=null){
                            shareEnd.end();
                        }
                    }

                    @Override
                    public void onDenied() {
                        if(shareEnd!=null){
                            shareEnd.end();
                        }
                    }

                    @Override
                    public void onNeverAskAgain() {
                        if(shareEnd!=null){
                            shareEnd.end();
                        }
                    }
                });
    }

    /**
     * 保存缓存文件
     */
    public static boolean saveBytesToFile(String directory, String fileName, byte[] bytes) {
        // Overwrites any existing file instead of appending to it.
        return saveBytesToFileWithMode(directory, fileName, bytes, false);
    }
    public static boolean saveBytesToFileWithMode(String directory, String fileName, byte[] bytes, boolean append) {
        // An empty folder or file name logs an error and returns false without touching storage.
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            LogUtil.getLogger().e("can't save data to file，filename or dir is null，please check， dir[" + directory + "]-filename[" + fileName + "]");
            return false;
        }

        File targetDir = new File(directory);
        // Missing folders are created. The result of mkdirs is not checked; a write that then
        // fails is caught below and returns false.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File f = new File(directory, fileName);
        // On Android 10 and later, paths outside the app's private storage are written through a
        // content Uri from MediaFileCompatUtil; the append flag is used only in the plain
        // FileOutputStream branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FilePathUtil.isPrivateFile(AppUtil.getAppContext(), f.getAbsolutePath())) {
            // Android10 及以上，公共目录的文件通过 MediaStore Uri 写入
            Uri uri = MediaFileCompatUtil.Query.imageContentUri(AppUtil.getAppContext(), f.getAbsolutePath());
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(ApplicationCompat.getApplicationContext().getContentResolver().openOutputStream(uri));
                // True is returned only after both write and flush succeed; the finally block
                // closes the stream either way.
                bos.write(bytes);
                bos.flush();
                return true;
            } catch (Exception e) {
                LogUtil.getLogger().e( "save data to file error", e);
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        //ignored
                    }
                }
            }
        } else {
            FileOutputStream out = null;
            try {
                // With append true, bytes are added to the end of an existing file; with false,
                // the file is truncated first.
                out = new FileOutputStream(f, append);
                out.write(bytes);
                out.flush();
                return true;
            } catch (Exception e) {
                LogUtil.getLogger().e( "save data to file error", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        //ignored
                    }
                }
            }
        }
        // Reached only when an exception was caught in either branch.
        return false;
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as it is.
     */
    public static void ensureDirectory(String folder) {
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
    }

    /**
     * 获取SP中存储的值
     */
    public static String getPref(Context context, String key) {
        if (context != null) {
            // Reads from the preferences file named by currentAppKey; a null context or a missing
            // key yields an empty string.
            return context.getSharedPreferences(currentAppKey, Context.MODE_PRIVATE).getString(key, "");
        }
        return "";
    }

    /**
     * 删除SP中存储的值
     */
    public static void removePref(Context context, String key) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(currentAppKey, Context.MODE_PRIVATE).edit();
            editor.remove(key);
            // apply writes in the background where it is available; older releases fall back to
            // the blocking commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * 如果URL中只有一个&且没有?，把&修改为?
     */
    public static String normalizeQueryUrl(String url) {
        return countOccurrences(url, "&") == 1 && countOccurrences(url, "?") == 0 ? url.replace("&", "?") : url;
    }

    @Deprecated
    public static String appendToUrl(String url, String toBeLinked) {
        // If the text is already present, nothing is appended and the URL is only normalized.
        if (url.contains(toBeLinked)) {
            return normalizeQueryUrl(url);
        }
        if (countOccurrences(url, "#") > 0) { // Fragment 部分的?与&不应计算在常规参数内
            String[] str = url.split("#");
            for (int i = 0; i < str.length; i++) {
                if (i == 0) {
                    url = str[0] + toBeLinked;
                    if (str.length > 1 && !TextUtils.isEmpty(str[1])) {
                        url = normalizeQueryUrl(url) + "#" + str[1];
                    }
                }
            }
        } else {
            url += toBeLinked;
        }

        // An empty fragment is dropped along with its '#'. Such URLs, like those without a '#',
        // are normalized only here.
        return normalizeQueryUrl(url);
    }

    /**
     * 计算字符串包含的某个字符的个数
     */
    public static int countOccurrences(String text, String occurrence) {
        // Null or empty text gives 0.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        int pos = text.indexOf(occurrence);
        if (pos == -1) {
            return 0; // 1、等于-1表示在给定的字符串中没有该字符
        }

        int count = 0;
        // Each pass cuts the text just after the match it found, so matches are counted without
        // overlap, e.g. "a&b&c" gives 2 and "aaa" with "aa" gives 1.
        while (text.indexOf(occurrence) != -1) { // 2、不等于-1时表示在给定的字符串中有该字符出现
            ++count;
            text = text.substring(text.indexOf(occurrence) + occurrence.length());
        }
        return count;
    }

    /**
     * Returns null when the file is missing, cannot be decoded, or any exception is thrown.
     */
    public static Bitmap loadBitmapIfExists(String folder, String fileName) {
        try {
            File f = new File(folder, fileName);
            if (f.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
            //ignored
        }
        return null;
    }

    public static void setAppKeyFromAppId(String appId) {
        // Each recognized id maps to one app key, and anything else, including null, maps to
        // "unknown"; two ids both map to APP_SWORD. Only the wdbuyer id also sets the transparent
        // dialog color, and no branch resets it.
        if (TextUtils.equals("YOUR_WECHAT_APP_ID_1", appId)) {
            currentAppKey = APP_FENVOLIN;
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_2", appId)) {
            currentAppKey = APP_BANJIA;
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_3", appId)) {
            currentAppKey = APP_GLOBAL;
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_4", appId)) {
            currentAppKey = APP_WDBUYER;
            setDialogColorRes(R.color.wdb_share_dialog_transparent);
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_5", appId)) {
            currentAppKey = APP_BRAND;
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_6", appId)) {
            currentAppKey = APP_CAMPUS;
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_7", appId)) {
            currentAppKey = APP_SWORD;
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_8", appId)) {
            currentAppKey = APP_SWORD;
        } else if (TextUtils.equals("YOUR_WECHAT_APP_ID_9", appId)) {
            currentAppKey = APP_TUWEN;
        } else {
            currentAppKey = UNKNOWN_APP;
        }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 把bitmap保存为PNG临时文件，返回文件路径
     */
    public static String saveBitmapAsPng(Context context, Bitmap bitmap) {
        // 获取路径，如果取不到，没有文件生成，返回null
        File appFile = PermissionHelper.getAppExternalCacheDir("wdbuyer_share_cache",true);
        // Null is returned when the cache folder is unavailable or does not exist, so no file is
        // created.
        if (appFile == null || !appFile.exists()) {
            return null;
        }
        File file;
        try {
            // A random UUID name keeps separate saves from overwriting each other.
            file = new File(appFile + File.separator + randomUuid() + ".png");
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value, so 100 does not change the size.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // An IOException while opening or writing returns null.
            e.printStackTrace();
            return null;
        }
        // The path is returned only if the file is present after the write.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * QQ分享，需要大小在5M以内
     */
    public static String compressImageForQq(Context context, String path) {
        try {
            // Outputs go to a subfolder of the external cache, which is created when missing.
            File mediaDir = new File(context.getExternalCacheDir(), "qq_share_compress");
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }

            File file = new File(path);
            String outPath;
            // 源文件存在时沿用其文件名
            if(file.exists()){
                // An existing source keeps its name with a prefix and an extra .jpg, e.g. "a.png"
                // becomes "compress_a.png.jpg"; a missing source gets a UUID name.
                outPath = new File(mediaDir,"compress_" +file.getName()).getAbsolutePath() + ".jpg";
            }else {
                outPath = new File(mediaDir,"compress_" +UUID.randomUUID().toString()).getAbsolutePath() + ".jpg";
            }

            // Size is capped just under 5 MiB: 1024 * 1024 * 5 - 10 = 5242870 bytes, at quality
            // 95.
            CompressRequest<File> request = CompressRequest.from(file)
                    .setCompressOptions(
                            new AutoCompressOptions.Builder()
                            .maxFileSize(1024 * 1024 * 5 - 10)
                            .quality(95).build())
                    .setOutPath(outPath,true);

            CompressResult compressResult = VDImageCompress.with(context.getApplicationContext())
                    .addRequest(request).compressSingleSync();
            // Returns the compressed path on success; a failure or any exception gives null.
            if (compressResult.isSuccess()) {
                return compressResult.getOutputPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteFile(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            File file = new File(path);
            // Only regular files are deleted; folders and missing paths are left alone, and errors
            // are swallowed.
            if (file.isFile()) {
                file.delete();
            }
            file.exists();
        } catch (Exception e) {
            //ignored
        }
    }

    public static boolean isQqInstalled(Context context) {
        try {
            // Checks for the app by looking up the application info of a fixed package name; a
            // NameNotFoundException means it is not installed.
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 添加分享关系
     */
    public static String setShareRelation(String sourceUrl, String shareRelation) {
        // Parameters are parsed by Urls, any existing share_relation is replaced by the new value,
        // and the URL is rebuilt from the original scheme, host, encoded path and encoded
        // fragment.
        ArrayMap<String, String> params = Urls.getParams(sourceUrl);// 获取参数

        // 更新，里面已经存在的参数
        if (params.size() > 0) {
            String relationValue = params.get("share_relation");
            if (!TextUtils.isEmpty(relationValue)) { // 如果原有字符串中含有，则去掉
                params.remove("share_relation");
            }
        }

        params.put("share_relation", shareRelation); // 替换
        return Urls.generateUrl(Urls.getScheme(sourceUrl), Urls.getHost(sourceUrl),
                Uri.parse(sourceUrl).getEncodedPath(), params, Uri.parse(sourceUrl).getEncodedFragment()); // 生成url

    }

    public static String addWfrParam(String url, String wfr) {
        // Adds or replaces the wfr query parameter through appendQueryParam; an empty wfr leaves
        // the URL unchanged.
        String wfrKey = "wfr";
        return appendQueryParam(url, wfrKey, wfr);
    }

    public static String appendQueryParam(String url, String key, String value) {
        // Any empty argument returns the URL unchanged.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(url)) {
            return url;
        }

        // Values come back still encoded; an existing entry for the key is replaced by the new
        // value.
        ArrayMap<String, String> params = parseQueryParams(url);// 获取参数
        // 更新，里面已经存在的参数
        if (params.size() > 0) {
            String valueStr = params.get(key);
            if (!TextUtils.isEmpty(valueStr)) { // 如果原有字符串中含有，则去掉
                params.remove(key);
            }
        }

        params.put(key, value); // 添加字段

        // 重拼接
        Uri.Builder builder = new Uri.Builder().scheme(Urls.getScheme(url)).encodedAuthority(Urls.getHost(url))
                .encodedPath(Uri.parse(url).getEncodedPath()).encodedFragment(Uri.parse(url).getEncodedFragment());
        for (Map.Entry<String, String> item : params.entrySet()) {
            builder.appendQueryParameter(Uri.decode(item.getKey()), Uri.decode(item.getValue()));
        }

        String urlResult = builder.build().toString();
        // Records the URL before and after the change through ShareLogger.
        ShareLogger.logChange(url, urlResult);
        return urlResult;
    }

    /**
     * Returns an empty map, never null, when the URL or its query is empty; values stay
     * percent-encoded.
     */
    public static ArrayMap<String, String> parseQueryParams(String url) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                SimpleArrayMap<String, String> map = parseQuery(uri.getEncodedQuery(), false);
                if (map != null) {
                    params.putAll(map);
                }
            }
        }
        return params;
    }

    /**
     * Returns null for an empty query. Only pairs that split into exactly two parts on '=' are
     * kept, so "x=1&y&z=a=b" keeps only x, and an empty value such as "a=" is dropped too. A
     * repeated key keeps its last value.
     */
    private static SimpleArrayMap<String, String> parseQuery(String query, boolean decode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        String[] split = query.split("&");
        if (!CollectionUtil.isEmpty(split)) {
            for (int i = 0; i < split.length; i++) {
                String[] strings = split[i].split("=");
                if (!CollectionUtil.isEmpty(strings) && (strings.length == 2)) {
                    if (decode) {
                        try {
                            String value = strings[1];
                            if (!TextUtils.isEmpty(value)) {
                                // Before decoding, a '%' not followed by two hex digits becomes
                                // "%25" so URLDecoder does not fail, and '+' becomes "%2b" so it
                                // decodes to a plus sign rather than a space.
                                value = value.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2b");
                            }
                            params.put(strings[0], URLDecoder.decode(value, "utf-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        params.put(strings[0], strings[1]);
                    }
                }
            }
            return params;
        }
        return null;
    }



    /**
     * True on API level 24 and above.
     */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 是否公共媒体文件(所有人都能访问)
     */
    public static boolean isPublicStorageFile(File file) {
        // Null or missing files count as not public; paths containing "Android/data" count as
        // app-private.
        if (file != null && file.exists()) {
            //包含/Android/data路径认为是私有文件(也就是应用内沙盒文件)
            return !file.getPath().contains("Android/data");
        }
        return false;
    }

    private static boolean isExternalStorageMounted(Context context) {
        // A null context is reported as not mounted.
        if (context == null) {
            return false;
        }
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * 应用文件沙盒存储目录
     */
    public static File getAppFilesDir(Context context) {
        if (isExternalStorageMounted(context)) {
            // Uses the external app files folder when storage is mounted, building the
            // Android/data path by hand if the system returns null; otherwise it uses the internal
            // files folder, creating it if missing.
            File externalFilesDir = context.getExternalFilesDir("");
            if (externalFilesDir == null) {
                externalFilesDir = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files");
            }
            return externalFilesDir;
        } else {
            File internalFileDir = context.getFilesDir();
            if (!internalFileDir.exists()) {
                internalFileDir.mkdir();
            }
            return internalFileDir;
        }
    }

    public static boolean isBase64ImageData(String value) {
        // The whole value must start with "data:image/" and contain ";base64" somewhere after
        // that.
        return !TextUtils.isEmpty(value) && Pattern.matches("^(data:image/).*(;base64).*?$", value);
    }

    public static Bitmap decodeBase64Image(String value) {
        try {
            // Decodes only the segment between the first and second comma. A value with no comma,
            // a null value or bad Base64 is caught and yields null, and data that BitmapFactory
            // cannot decode also yields null.
            String[] split = value.split(",");
            byte[] data = Base64.decode(split[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeNonAsciiChars(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = source.toCharArray();
        for (char aChar : chars) {
            // Each char above 127 is percent-encoded on its own through Uri.encode as UTF-8, while
            // ASCII is kept as it is, e.g. "a中" becomes "a%E4%B8%AD".
            if (aChar > 127) {
                String encodeStr = String.valueOf(aChar);
                stringBuilder.append(Uri.encode(encodeStr));
            } else {
                stringBuilder.append(aChar);
            }
        }
        return stringBuilder.toString();
    }

}
