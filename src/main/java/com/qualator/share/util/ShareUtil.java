/*
 * Holds the share module's global state as static fields, along with the helpers built around that
 * state. initialize stores the application context and derives APP_NAME from the WeChat ID. It
 * then saves the logo URL and the int array into preference files whose names end with APP_NAME.
 * So it must run before readLogoUrl, readRList or the fallback in compressImageToBytes, which all
 * use the stored context. The URL helpers count and rewrite &, ? and # to append tracking
 * parameters, and the image helpers scale, compress and write bitmaps to cache or external
 * storage. Toast, clipboard, network and package checks support the share screens.
 */
package com.qualator.share.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.share.R;
import com.qualator.share.ShareJump;
import com.qualator.share.interfaces.OnFinishShareCallbackListener;
import com.qualator.share.interfaces.OnShareCallbackListener;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareUtil {

    public static final String TAG = "ShareUtil";
    public static final  boolean DEBUG = Boolean.parseBoolean("true");
    public static final Logger logger  = LoggerFactory.getLogger(TAG);

    /**
     * Single static slots: assigning a listener replaces the previous one, and both stay null
     * until the host sets them.
     */
    public static OnFinishShareCallbackListener onFinishShareCallbackListener;
    public static OnShareCallbackListener onShareCallbackListener;

    public static Bitmap wxBitmap;//微信的真正bitmap
    /**
     * Starts as the buyer name and is overwritten by setAppName during initialize; preference file
     * names, the logo file name and toast placement all read its current value.
     */
    public static String APP_NAME = "wdbuyer";//分享界面传标示用的AppName，可以根据微信的APPID获取
    public static String APP_ID_QQ = "";
    public static String APP_ID_WEIXIN = "";
    public static String APP_ID_WEIBO = "";

    /**
     * Default tracking value; initializeShareLog overwrites it together with the key and channel
     * names below, even when given empty or null arguments.
     */
    public static String APP_SHARE_LOG_VALUE = "wdb_share";//分享事件的打点值
    /** 打点传给后台的字段(内容由点击的哪个分享方式决定)*/
    public static String APP_SHARE_LOG_KEY_ID = "id", APP_SHARE_LOG_KEY_FROM = "from",
            APP_SHARE_LOG_KEY_CHANNEL = "channel",APP_SHARE_LOG_KEY_SHARE_RELATIN = "shareRelation" ,
            APP_SHARE_LOG_KEY_SHARE_RELATIN_VALUE = "";
    /**分享的渠道*/
    public static String QQ_LOG = "qq";
    public static String QQ_ZONE_LOG = "kongjian";
    public static String WEIXIN_LOG = "wx";
    public static String WEIXIN_FRIEND_GROUP_LOG = "pengyouquan";
    public static String WEIBO_LOG = "weibo";
    public static String QRCODE_LOG = "QRCode";//二维码

    /** 无网络提示语*/
    public static String NONETWORKTOASTSTR = "网络中断啦";

    /**
     * Twenty zeros until the six-argument initialize replaces it; saveRList persists whatever
     * length it has, but readRList reads back at most twenty entries.
     */
    public static int[] shareR = new int[20];
    public static int[] INIT_ITEMS;

    public static int[] getInitItems() {
        return INIT_ITEMS;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through
     * getInitItems.
     */
    public static void setInitItems(int[] initItems) {
        INIT_ITEMS = initItems;
    }

    public static final String GLOBAL = "global";
    public static final String FENVOLIN = "fenvolin";
    public static final String BANJIA = "banjia";
    public static final String BUYER = "wdbuyer";
    public static final String BRAND = "brand";//品牌
    public static final String CAMPUS = "campus";//校园新媒体
    public static final String SWORD = "sword";//圈人
    public static final String TUWEN = "tuwen";//拍照
    public static final String UNKNOWN = "unknown";
    public static final String SD_PATH = "/sdcard/share/pic/";
    /**
     * Built once when the class loads, from APP_NAME's starting value, so a later setAppName does
     * not change this path.
     */
    public static final String IN_PATH = File.separator + APP_NAME + File.separator + "share" + File.separator;

    /**
     * Stays 0 unless setAppName matches the buyer ID, which sets the transparent dialog colour.
     */
    public static int dialogBackgroundResId = 0;

    public static int getDialogBackgroundResId() {
        return dialogBackgroundResId;
    }

    public static void setDialogBackgroundResId(int dialogBackgroundResId) {
        ShareUtil.dialogBackgroundResId = dialogBackgroundResId;
    }

    /**
     * Null until initialize has run.
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setNotNetWorkToast(String string){
        ShareUtil.NONETWORKTOASTSTR = string;
    }

    public static void initialize(Context appContext , String appLogoUrl , String qqID , String wechatID , String weiboID){
        // Set first because the read helpers use this stored context; the application context is
        // kept rather than the caller's, which may be an Activity.
        ShareUtil.mAppContext = appContext.getApplicationContext();
        // Must run before the two saves, since both preference file names end with APP_NAME.
        ShareUtil.setAppName(wechatID);
        ShareUtil.saveLogoUrl(appContext, appLogoUrl);
        ShareUtil.saveRList(appContext, ShareUtil.shareR);
        APP_ID_QQ = qqID;
        APP_ID_WEIXIN = wechatID;
        APP_ID_WEIBO = weiboID;
    }

    /**
     * 初始化微信、QQ中的AppID和App的名字
     */
    public static void initialize(Context appContext , String appLogoUrl , String qqID , String wechatID , String weiboID , int[] r){
        // Replaced before delegating so that saveRList in the five-argument initialize persists
        // the caller's array instead of the default zeros.
        shareR = r;
        ShareUtil.initialize(appContext, appLogoUrl, qqID, wechatID, weiboID);
    }
    public static void saveLogoUrl(Context context , String appLogoUrl){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shareLibAPP" + APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appLogo", appLogoUrl);
        editor.commit();
    }
    /**
     * Maps the WeChat ID to one of the fixed app names; two different IDs both yield SWORD, and
     * any unmatched or null ID yields UNKNOWN.
     */
    public static void setAppName(String wechatID) {
        if(TextUtils.equals("YOUR_WECHAT_APP_ID_1",wechatID)){
            ShareUtil.APP_NAME = FENVOLIN;
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_2",wechatID)){
            ShareUtil.APP_NAME = BANJIA;
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_3",wechatID)){
            ShareUtil.APP_NAME = GLOBAL;
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_4",wechatID)){
            ShareUtil.APP_NAME = BUYER;
            // Only this branch also changes the dialog background.
            dialogBackgroundResId = R.color.share_dialog_transparent;
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_5",wechatID)){
            ShareUtil.APP_NAME = BRAND;//品牌
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_6",wechatID)){
            ShareUtil.APP_NAME = CAMPUS;
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_7",wechatID)){
            ShareUtil.APP_NAME = SWORD;//圈人
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_8",wechatID)){
            ShareUtil.APP_NAME = SWORD;//圈人Beta版本
        }else if(TextUtils.equals("YOUR_WECHAT_APP_ID_9",wechatID)){
            ShareUtil.APP_NAME = TUWEN;//拍照
        }else{
            ShareUtil.APP_NAME = UNKNOWN;
        }
    }

    /**
     * Reads the file saveLogoUrl wrote, so APP_NAME must still match its value at save time; any
     * exception, including one from a null stored context, yields an empty string.
     */
    public static String readLogoUrl(){
        String url = "";
        try{
            SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("shareLibAPP" + APP_NAME, Context.MODE_APPEND);
            if(sharedPreferences == null){
                url = "";
            }else{
                url = sharedPreferences.getString("appLogo", "");
            }
        }catch(Exception e){
            url = "";
        }
        return url;
    }

    public static void saveRList(Context context , int[] r){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shareDialogR" + APP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for(int i = 0 ; i < r.length; i ++){
            // Each value is stored as a string under its index, e.g. index 2 holding 17 becomes
            // key "2" with value "17".
            editor.putString("" + i, r[i] + "");
        }
        // commit writes synchronously, so a readRList right after initialize sees these values.
        editor.commit();
    }
    /**
     * Reads keys "0" to "19" in order and stops at the first missing or empty one, leaving later
     * slots at 0; e.g. three saved values give {a, b, c, 0, ...}. A non-numeric stored value
     * throws NumberFormatException.
     */
    public static int[] readRList(){
        int[] r = new int[20];
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("shareDialogR" + APP_NAME, Context.MODE_APPEND);
        String str = "";
        for(int i = 0; i < r.length ; i ++){
            str = sharedPreferences.getString("" + i, "");
            if(TextUtils.isEmpty(str)){
                return r;
            }else{
                r[i] = Integer.valueOf(str);
            }
        }
        return r;
    }

    public static String recommendStr = "推荐";


    /*** UT 打点宏定义 ************Start**************/
    public static boolean isVideo = false;//是否是视频分类的页面
    public static boolean isWFR = true;//是否加wfr参数
    /**
     * Set to true by initializeShareLog when appValue is non-empty and never reset to false here.
     */
    public static boolean isUTInit = false;

    /**
     * Volatile so a context stored by initialize on one thread is visible to reads on another.
     */
    public static volatile Context mAppContext = null;

    /**
     * 初始化UT打点参数
     */
    public static void initializeShareLog(String appValue , String qqValue , String qqZoneValue , String wechatValue
            , String friendGroupValue , String weiboValue , String qrCodeValue
            , String idValue , String fromValue , String channelValue){
    	if(!TextUtils.isEmpty(appValue)){
    		isUTInit = true;
    	}
        APP_SHARE_LOG_VALUE = appValue;
        QQ_LOG = qqValue;

        QQ_ZONE_LOG = qqZoneValue;

        WEIXIN_LOG = wechatValue;

        WEIXIN_FRIEND_GROUP_LOG = friendGroupValue;

        WEIBO_LOG = weiboValue;

        QRCODE_LOG =  qrCodeValue;

       APP_SHARE_LOG_KEY_ID = idValue;
       APP_SHARE_LOG_KEY_FROM = fromValue;
       APP_SHARE_LOG_KEY_CHANNEL = channelValue;
    }
    /**-----------------UT End------------------*/

    public static boolean hasNetWork(Context context){
        // Returns true as soon as the system reports an active network; a null context or a
        // missing connectivity service gives false.
        if(context == null){
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to true; isSaveTraffic only reports this flag.
     */
    public static boolean mIsSaveTraffic = true;//是否处于节约流量模式

    /**
     * 流量环境下是否提示用户
     */
    public static boolean isSaveTraffic() {
        return mIsSaveTraffic;
    }

    /**
     * Inflates the custom toast layout and sets its text, then places it by app: the buyer app
     * centres it, while others put it at the bottom, raised by 100 dip converted through
     * DensityUtils.
     */
    public static Toast makeToast(Context context,String message,int duration){
        Toast toast = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        View NetToast2 = inflate.inflate(R.layout.custom_toast, null);
        TextView msgH = (TextView) NetToast2.findViewById(R.id.wording);
        msgH.setText(message);
        toast.setView(NetToast2);
        toast.setDuration(duration);
        if (ShareUtil.APP_NAME.equals(ShareUtil.BUYER)) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0,
            DensityUtils.dip2px(context, 100));
        }
        return toast;
    }

    /**根据规定长度缩放图片尺寸*/
    public static Bitmap scaleBitmapByWidth(Bitmap rawBitmap , int maxWidth){
        // Only shrinks, keeping the aspect ratio with integer math, e.g. 1000x800 with maxWidth
        // 500 gives 500 x (500*800/1000) = 500x400. Narrower bitmaps, or a scaling exception,
        // return the input unchanged.
        if(rawBitmap.getWidth() > maxWidth){
            try{
                return Bitmap.createScaledBitmap(rawBitmap, maxWidth, maxWidth * rawBitmap.getHeight() / rawBitmap.getWidth(), true);
            }catch(Exception e){
                return rawBitmap;
            }
        }
        return rawBitmap;
    }

    /** Convert Bitmap to ByteArray */
    public static byte[] converToByte(Bitmap bitmap){
        // Null in gives null out; otherwise returns full-quality JPEG bytes.
        if(null == bitmap){
            return null;
        }
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 压缩图片
     * @param moments  单位(kb)
     */
        public static byte[] compressImageToBytes(Context contex, Bitmap bitmap, double moments) {
            // Compresses synchronously to JPEG at quality 80, at most 1200x1200 and moments KB,
            // e.g. moments 32 gives a 32768-byte limit. If compression fails, the built-in share
            // icon is encoded instead, so a byte array comes back either way.
            ByteArrayOutputStream outTo = new ByteArrayOutputStream();

            CompressRequest<Bitmap> compressRequest =
                    CompressRequest.from(bitmap)
                            .setCompressOptions(
                                    new JpegCompressOptions.Builder()
                                            .maxImageSize(1200, 1200)
                                            .maxFileSize((int) (moments * 1024.0))
                                            .quality(80)
                                            .build()
                            )
                            .setOutputStream(outTo);
            CompressResult request =
                    VDImageCompress.with(contex).addRequest(compressRequest).compressSingleSync();

            byte[] bytes = null;
            if (request.isSuccess()) {
                bytes = outTo.toByteArray();
            } else {
                //压缩失败使用默认的图片
                BitmapDrawable bitmapDraw = null;
                // The fallback drawable is loaded through the context saved by initialize, not
                // through the contex argument.
                bitmapDraw = (BitmapDrawable) ShareUtil.getAppContext().getResources().getDrawable(R.drawable.share_icon_sina);

                // Drops any partial output from the failed compression before the fallback is
                // written.
                outTo.reset();
                bitmapDraw.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, outTo);
                bytes = outTo.toByteArray();
            }

            return bytes;
        }

    @Nullable
    public static String compressImageToFile(Context context, Bitmap bitmap, double moments) {
        // Prefers the external cache and falls back to the internal cache; if both are null, it
        // returns null without compressing.
        File targetFileDir = context.getExternalCacheDir();
        if (targetFileDir == null) {
            targetFileDir = context.getCacheDir();
        }

        if (targetFileDir != null) {
            // Names the file by the current milliseconds, without extension, under a share
            // subfolder of the chosen cache dir.
            File targetFile = new File(targetFileDir, "share/" + System.currentTimeMillis());
            CompressRequest<Bitmap> compressRequest =
                    CompressRequest.from(bitmap)
                            .setOutPath(targetFile.getAbsolutePath(), true)
                            .setCompressOptions(
                                    new JpegCompressOptions.Builder()
                                            .maxImageSize(2000, 2000)
                                            .maxFileSize((int) (moments * 1024.0))
                                            .quality(80)
                                            .build()
                            );

            // Runs synchronously with the compressor bound to AppUtil's context, with limits of
            // 2000x2000 and moments KB; returns the reported output path on success, else null.
            CompressResult request = VDImageCompress.with(AppUtil.getAppContext()).addRequest(compressRequest).compressSingleSync();
            return request.isSuccess() ? request.getOutputPath() : null;
        }

        return null;
    }

    /**
     * 复制链接
     */
    public static void shareToCopyUrl(Context context, String url) {
        // Empty or null URLs do nothing; otherwise ShareJump adds link parameters, then shareURL
        // appends the copy-link wfr parameter chosen by ShareJump.setWFR unless the URL already
        // contains it.
        if(!TextUtils.isEmpty(url)){
            String purl = ShareJump.addLinkParam(context, url, 7);
            url = ShareUtil.shareURL(purl, ShareJump.setWFR("&wfr=copyURL", "&wfr=BuyercopyURL"));

            // This ClipboardManager's setText replaces the clipboard content with plain text.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(url);
            ShareUtil.makeToast(context, "成功复制链接", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 复制链接
     */
    public static void shareToCopyUrlLog(Context context, String url,String id,String from,String channel,String shareRelation) {
        shareToCopyUrl(context, url);
    }

    public static void savePicture(final Context context, String url,final String savePath,final String mProductID,final String shopName) {
        // Storage is checked before fetching so no download starts when there is nowhere to save;
        // savePictureBitmap checks again because it is public and can be called on its own.
        if(TextUtils.isEmpty(ShareFileUtil.getSdcardPath())){
            ShareUtil.makeToast(context, "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_LONG).show();
        }else {
            // Success hands the bitmap to savePictureBitmap; failure and cancel show the same
            // retry toast.
            WdImageFetchListener fetchListener = new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String sourceUri, Bitmap bitmap) {
                    savePictureBitmap(context, bitmap, savePath, mProductID, shopName);
                }

                @Override
                public void onFetchFailed(String sourceUri) {
                    ShareUtil.makeToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCanceled(String sourceUri) {
                    ShareUtil.makeToast(context, "无法保存图片，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            };

            WdFetcherBuilder.newBuilderWithSource(Uri.parse(url))
                    .setCallBack(fetchListener)
                    .setFetchBehavior(new FetchImgForCallback()).build()
                    .performFetch();
        }
    }
    public static void savePictureBitmap(Context context,Bitmap btp,String savePath,String mProductID,String shopName){
        String pathRoot = ShareFileUtil.getSdcardPath();
        if(TextUtils.isEmpty(pathRoot)){
            ShareUtil.makeToast(context, "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_LONG).show();
        }else{
            String filePath = pathRoot + File.separator + savePath;
            // Slashes in the shop name become dashes so the name cannot add subfolders, e.g. shop
            // "A/B" gives "A-B_" plus the encoded product id plus ".jpg", stored in <sdcard
            // root>/<savePath>.
            String ShopName = shopName.replaceAll("/", "-");
            String imageName = ShopName+"_"+ ShareFileUtil.encodeName(mProductID)+".jpg";
            // Overwrites any existing file of the same name, since this saveFile overload does not
            // append.
            boolean result = saveFile(filePath,imageName,ShareFileUtil .toBytes(btp));
            if(result){
                ShareUtil.makeToast(context, "图片已经保存，请到手机相册【"+savePath+"】中查看", Toast.LENGTH_SHORT).show();
                //设置图库刷新
                File file= new File(filePath,imageName);
                if(file.exists()){
                    Uri uri= Uri.fromFile(file);
                    // Asks the media scanner to index the new file so it shows up in the gallery.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    context.sendBroadcast(intent);
                }
            }else{
                ShareUtil.makeToast(context, "SD卡目前不可用，无法保存，请检查后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean saveFile(String dir, String filename, byte[] data) {
        return saveFile(dir, filename, data, false);
    }

    public static boolean saveFile(String dir, String filename, byte[] data,
                                   boolean append) {
        // An empty or null dir or filename is rejected before the file system is touched.
        if ((TextUtils.isEmpty(dir)) || TextUtils.isEmpty(filename)) {
            logger.e("can't save data to file，filename or dir is null，please check， dir["
                    + dir + "]-filename[" + filename + "]");
            return false;
        }
        // If directory creation fails, opening the stream below throws and the method returns
        // false.
        checkAndMakeDir(dir);

        FileOutputStream outStream = null;
        boolean isSuccess = false;
        try {
            File saveFile = new File(dir, filename);
            outStream = new FileOutputStream(saveFile, append);
            outStream.write(data);
            outStream.flush();
            // Reached only after both write and flush succeed; an error in close does not change
            // the result.
            isSuccess = true;
        } catch (Exception e) {
            logger.e("save data to file error", e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return isSuccess;
    }

    public static void checkAndMakeDir(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    public static String loadString(Context mContext, String key) {
        String str = "";
        if (mContext != null) {
            // Uses a preference file named only APP_NAME, separate from the shareLibAPP and
            // shareDialogR files; a null context returns an empty string.
            SharedPreferences sp = mContext.getSharedPreferences(APP_NAME,
                    Context.MODE_PRIVATE);
            str = sp.getString(key, "");
        }
        return str;
    }

    @SuppressLint("NewApi")
    public static void clearValue(Context mContext, String key) {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(APP_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            // apply writes in the background on API 9 and later; older versions fall back to the
            // blocking commit.
            int version = android.os.Build.VERSION.SDK_INT;
            if (version >= 9) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**需要获取到全局 分享URL的参数，可调用此方法*/
    public static String shareURL(String url){
        if(countStr(url, "&") == 1 && countStr(url, "?") == 0){//链接里面只有1个&&没有?，说明链接还没来得及改成?链接
            url = url.replace("&", "?");
        }
        return url;
    }
    public static String shareURL(String url,String addURL){
        String newPurl = url;
        // A URL that already contains the parameter only gets the ? repair, so repeated calls do
        // not stack it.
        if(url.contains(addURL)){//已经加过相同的参数了，不再重复添加
            newPurl = ShareUtil.shareURL(url);
        }else{
            if(countStr(newPurl, "#") > 0){//#的位置移动到最后
                String[] lastPurl = newPurl.split("#");
                if(lastPurl != null){
                    for(int i = 0; i < lastPurl.length ; i++){
                        if(i == 0){
                            newPurl = lastPurl[0] + addURL;
                            if(lastPurl.length > 1 && !TextUtils.isEmpty(lastPurl[1])){
                            	newPurl = ShareUtil.shareURL(newPurl) + "#" + lastPurl[1];
                            }
                        }
                    }
                    // Final repair pass over the whole string; it changes nothing unless there is
                    // exactly one & and no ?.
                    newPurl = ShareUtil.shareURL(newPurl);
                }
            }else{
                newPurl = newPurl + addURL;
                newPurl = ShareUtil.shareURL(newPurl);
            }
        }
        return newPurl;
    }
    public static int countStr(String str,String strCount) {
        int i = 0;
        // Counts non-overlapping matches by cutting the string after each one, e.g. "a&&b" with
        // "&" gives 2; a null or empty str gives 0.
        if (!TextUtils.isEmpty(str) && str.indexOf(strCount) != -1) {
            while (str.indexOf(strCount) != -1) {
                i++;
                str = str.substring(str.indexOf(strCount) + strCount.length());
            }
        }
        return i;
    }

    public static void appLogoSave(BitmapDrawable bitmapDraw){
        // Writes to <sdcard root>/shareModule/<APP_NAME>, the same spot getAppBitmap reads when
        // given that dir and name.
        saveFile(ShareFileUtil.getSdcardPath() + File.separator + "shareModule",APP_NAME,ShareFileUtil.toBytes(bitmapDraw.getBitmap()));
    }
    /**
     * Returns null when the file is missing or decoding throws; BitmapFactory also returns null
     * for data it cannot decode.
     */
    public static Bitmap getAppBitmap(String dirs , String appName){
        Bitmap bitmap = null;
        try{
            File appFile = new File(dirs,appName);
            if(appFile.exists()){
                bitmap = BitmapFactory.decodeFile(appFile.getAbsolutePath());
            }
        }catch(Exception e){
            bitmap = null;
        }
        return bitmap;
    }

    public static String getHttpURL(String url) {
        url = url.replace("https://", "http://");
        return url;
    }

    public static  String generateFileName(){
        // A random UUID keeps screenshots saved by saveBitmap from overwriting each other.
        return UUID.randomUUID().toString();
    }

    /**
     * 保存分享截图
     */
    public static String saveBitmap(Context context,Bitmap entityBitmap) {
        // Saves as lossless PNG at the external storage root under a UUID name, returning the
        // absolute path, or null on an I/O error.
        String path = getSdcardRoot() + File.separator;
        File file;
        try {
            file = new File(path + generateFileName() + ".png");
            File parentFile = new File(path);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream savedOutputStream = new FileOutputStream(file);
            entityBitmap.compress(Bitmap.CompressFormat.PNG, 100, savedOutputStream);
            savedOutputStream.flush();
            savedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static void delFile(String fileName){
        try{
            if(TextUtils.isEmpty(fileName)){
                return;
            }
            File file = new File(fileName);
            // Only regular files are deleted; directories and missing paths are left as they are,
            // and exceptions are swallowed.
            if(file.isFile()){
                file.delete();
            }
            file.exists();
        }catch(Exception e){

    	}
    }

    public static String getSdcardRoot() {
        // Returns null when external storage is not mounted.
        if (isSdcardReady()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return null;
        }
    }

    public static boolean isSdcardReady() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    //QQ手机客户端是否安装
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is not installed, which maps to false.
            packageManager.getApplicationInfo("com.tencent.mobileqq", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /** 分享内容：标题、描述、图片、跳转链接和打点字段 */
    public static class ShareInfo {
        public String title;
        public String desc;
        public String imageUrl;
        public String jumpUrl;
        public String reportType;
        public String reportMore;
        public String reportId;
        /**
         * Boxed so it can be null when no source page is set.
         */
        public Integer fromPage;

        @Override
        public String toString() {
            // String concatenation prints "null" for any unset field.
            return "ShareInfo{title=" + title + ", desc=" + desc + ", imageUrl=" + imageUrl + ", jumpUrl=" + jumpUrl
                    + ", reportType=" + reportType + ", reportMore=" + reportMore + ", reportId=" + reportId
                    + ", fromPage=" + fromPage + "}";
        }
    }
}
