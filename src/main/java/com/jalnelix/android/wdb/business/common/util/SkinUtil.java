/*
 * Drives a time-limited app skin. A remote config entry named "changeSkin" supplies a time window,
 * the supported app versions and a zip URL. While the window is open, the zip is downloaded and
 * unpacked into a folder named after the config id, and its theme.json is parsed into the shared
 * skinBean. That state lives in static fields and is also kept in FileUtil storage under two keys,
 * so a later check with the same id and version reuses the stored theme instead of downloading it
 * again. Each change, including clearing the skin, is announced as an "event_skin_change" message,
 * and views then call skinChange to apply an attribute set by flag or to restore their local
 * defaults.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.download.DownloadListener;
import com.fenvolin.download.FileDownloadManager;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.messager.WDMessager;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.jalnelix.android.wdb.business.common.model.SkinChangeEvent;
import com.fenvolin.qualator.buyer.model.skin.SkinConfigBean;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class SkinUtil {

    /**
     * Config parsed from the remote entry, or rebuilt from storage by getConfigBean; its id names
     * the unpack folder, and its id and version decide whether a download is needed.
     */
    public static SkinConfigBean configBean = null;
    /**
     * Parsed theme.json of the active skin; null means no skin is in effect.
     */
    public static SkinBean skinBean;
    /**
     * Raw text of the last remote config. It is written to storage only after a download succeeds,
     * so a failed download leaves the old stored config in place.
     */
    public static String jsonConfig;
    public static String TAG = "SkinUtil";

    /**
     * Storage key for the raw config JSON whose id and version loadSkinData compares with
     * configBean.
     */
    public static final String SKIN_ZIP_CONFIG = "skin_zip_config";
    /**
     * Storage key for the theme.json text of the unpacked skin.
     */
    public static final String SKIN_ZIP_SHAREPRE = "skin_zip_sharepre";

    /**
     * 文件保存地址根目录
     */
    public static String filePathRoot = getFileDir(AppUtil.getAppContext()) + File.separator + "wdbuyer" + File.separator + "wdbskin";

    /**
     * 图片资源文件名
     */
    public static String  pathImageSources = "resources" + File.separator;

    /**
     * Created with no Looper argument, so it delivers on the Looper of the thread that initialized
     * this class; the load-success signal from the download callback is turned into the change
     * event there.
     */
    static Handler  handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SKIN_TYPE_UI_HANDLER_LOAD_SUCCESS){
                setSkinMessageEvent();
            }
        };
    };

    public static final int SKIN_TYPE_UI_HANDLER_LOAD_SUCCESS = 0;
    /**
     * 获取应用文件路径
     */
    private static String getFileDir(Context context) {
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }


    /**
     * Runs the check without a listener. When no skin applies (no config entry, an unsupported app
     * version, or a time outside the window), it wipes both static fields and both stored keys,
     * then posts an event whose skinBean is null so that listeners can restore their defaults.
     */
    public static boolean checkChangeSkin(Context context){
        boolean flag = checkChangeSkin(context,null);

        if (!flag) {
            skinBean = null;
            configBean = null;

            FileUtil.clearValue(context,SKIN_ZIP_SHAREPRE);
            FileUtil.clearValue(context,SKIN_ZIP_CONFIG);

            setSkinMessageEvent();
        }
        return flag;
    }


    private static void setSkinMessageEvent() {
        SkinChangeEvent event = new SkinChangeEvent();
        event.skinBean = skinBean;
        WDMessager.getInstance().post("event_skin_change", event);
    }

    /**
     * 检测
     */
    public static boolean checkChangeSkin(Context context ,DownLoadListener  listener) {
        JSONObject o = ConfigUtil.getConfig("changeSkin");
        if (o != null) {
            jsonConfig = o.toString();
            // The version gate runs before parsing, so an unsupported app version leaves
            // configBean as it was.
            if (!TextUtils.isEmpty(jsonConfig) && isSkinAppVersion(context)) {
                configBean = FastJsonConverUtil.JsonToObject(o.toString(), SkinConfigBean.class);
                // optLong yields 0 for a missing key, so a config without endTime never opens the
                // window.
                long startTime = o.optLong("startTime");
                long endTime = o.optLong("endTime");
                String url = o.optString("url");
                return isChangeSkin(context,startTime, endTime, url,listener);
            }

        }
        return false;
    }



    /**
     * 是否 在换肤中
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param url       zip 下载地址
     * @return true 要进行换肤操作
     */
    public static boolean isChangeSkin(Context context ,long startTime, long endTime, final String url, DownLoadListener listener) {
        long now = System.currentTimeMillis();
        final String saveFilePath = filePathRoot + File.separator + "wdbskin.zip";
        // Creates the root folder first, so the parent of the zip path exists before the download
        // starts.
        File file = new File(filePathRoot + File.separator);

        if (!file.exists()) {
            file.mkdirs();
        }
        // Both bounds are exclusive: a now equal to startTime or endTime counts as outside. A true
        // result means the window is open, not that the skin has finished loading.
        if (now < endTime && now > startTime) {
            loadSkinData(context,listener,url,saveFilePath);
            return true;
        }

        return false;
    }

    /**
     * Whether a skin is in effect now: checkChangeSkin drops the skin when its window is over, and
     * loadSkinData sets it once its files are in place.
     */
    public static boolean isChangeSkin() {
        return skinBean != null;
    }

    /**
     * Rebuilds the config from the stored JSON when the field is null, so views can be skinned
     * after a restart before the remote check has run.
     */
    public static SkinConfigBean getConfigBean(Context context){
        if (configBean == null){
            String config = FileUtil.loadString(context, SKIN_ZIP_CONFIG);
            configBean = FastJsonConverUtil.JsonToObject(config, SkinConfigBean.class);
        }

        return configBean;
    }


    /**
     * Like getConfigBean, this falls back to the stored theme.json text when nothing is in memory.
     */
    public static SkinBean getSkinBean(Context context){
        if (skinBean == null){
            String config = FileUtil.loadString(context, SKIN_ZIP_SHAREPRE);
            skinBean = FastJsonConverUtil.JsonToObject(config, SkinBean.class);

        }

        return skinBean;
    }

    /**
     * 获取 zip 解压的资源 文件夹
     */
    public static  String getTargetDir(Context context){
        // The path is filePathRoot, then the config id, then a trailing separator; for example, id
        // 12 gives .../wdbuyer/wdbskin/12/. The trailing separator lets Unzip and the image
        // loaders append names directly. The result is null when no config is known.
        return  getConfigBean(context) != null ?filePathRoot + File.separator + getConfigBean(context).id + File.separator : null;
    }


    /**
     * Needs configBean already set by checkChangeSkin, because its id and version are compared
     * with the stored config.
     */
    public static void loadSkinData(final Context context, final DownLoadListener listener, final String url, final String saveFilePath) {
        String s = FileUtil.loadString(context, SKIN_ZIP_SHAREPRE);
        SkinConfigBean skinConfigBean = FastJsonConverUtil.JsonToObject(FileUtil.loadString(context, SKIN_ZIP_CONFIG), SkinConfigBean.class);

        //没有缓存配置、id 不同或版本较低时重新下载
        if (TextUtils.isEmpty(s) || skinConfigBean == null || skinConfigBean.id != configBean.id || (skinConfigBean.id == configBean.id && skinConfigBean.version < configBean.version)) {
            // The new config is stored only after the downloaded theme has been stored.
            final String configToSave = jsonConfig;

            // If a download is needed but the url is empty, nothing happens: there is no callback
            // and no event. The caller's listener is not used on this branch; the anonymous
            // listener below stores the results instead.
            if (!TextUtils.isEmpty(url)) {
                // The folder is fixed now from the current configBean, so the zip unpacks under
                // the id that triggered the download.
                final String targetDir = getTargetDir(context);
                downLoadZip(new DownLoadListener() {
                    @Override
                    public void onSuccess(String themeJsonPath) {

                        // themeJsonPath is the unpack folder, and theme.json is read from its top
                        // level. The theme text and the config are stored before skinBean is set
                        // and the event is queued, so a later check finds both keys and skips the
                        // download.
                        if (!TextUtils.isEmpty(themeJsonPath)) {
                            String json = loadFile(themeJsonPath, "theme.json");
                            FileUtil.saveString(context, SKIN_ZIP_SHAREPRE, json);
                            if (!TextUtils.isEmpty(configToSave)) {
                                FileUtil.saveString(context, SKIN_ZIP_CONFIG, configToSave);
                            }
                            skinBean = FastJsonConverUtil.JsonToObject(json, SkinBean.class);
                            // Sent through the handler, so the event is posted on the handler's
                            // thread rather than directly from this callback.
                            handler.sendEmptyMessage(SKIN_TYPE_UI_HANDLER_LOAD_SUCCESS);
                        }
                    }

                    @Override
                    public void onCallBack(SkinBean bean) {

                    }
                }, url, saveFilePath, targetDir);

            }

        } else {
            // The stored theme matches the current config id and version, so it is reused: it is
            // parsed only if memory holds none, and the event is posted at once.
            if (skinBean == null) {
                skinBean = FastJsonConverUtil.JsonToObject(s, SkinBean.class);
            }

            if (listener != null) {
                listener.onCallBack(skinBean);
            }
            setSkinMessageEvent();

        }

    }


    /**
     * Reads the whole file into a String using the platform default charset. It returns null if
     * the file is missing or any read error occurs. available() only sizes the first buffer, which
     * grows as chunks are appended.
     */
    public static String loadFile(String path, String fileName) {
        String result = null;

        try {
            File f = new File(path, fileName);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                ByteArrayBuffer baf = new ByteArrayBuffer(fis.available());
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                try {
                    while ((len = fis.read(buffer)) != -1) {
                        baf.append(buffer, 0, len);
                    }
                } finally {
                    fis.close();
                }
                result = new String(baf.toByteArray());
            }
        } catch (Exception ex) {

        }
        return result;
    }
    /**
     * 下载换肤包
     */
    public static void downLoadZip(final DownLoadListener listener,
                                   String downloadUrl, String saveFilePath, final String targetDir) {
        // Unzip runs only when the download manager reports success with a non-empty path; on
        // failure the listener is never called.
        FileDownloadManager.getInstance().downloadFile(downloadUrl, saveFilePath, new DownloadListener() {
            @Override
            public void onDownload(boolean bool, String filePath) {
                //取得返回状态，判断是否成功
                //取到文件返回地址，进行自己的操作
                if (bool && !TextUtils.isEmpty(filePath)) {
                    Unzip(listener, filePath, targetDir);
                }

            }
        });
    }

    /**
     * @param filePath  下载文件地址
     * @param targetDir 解压文件地址
     */
    private static void Unzip(DownLoadListener listener, String filePath, String targetDir) {
        FileInputStream fins;
        try {
            // Each entry is written to targetDir followed by the entry name, so targetDir must end
            // with a separator.
            fins = new FileInputStream(filePath);
            int BUFFER = 1024 * 4;
            ZipInputStream zins = new ZipInputStream(new BufferedInputStream(fins));
            try {
                //解压目录的规范路径，用于拒绝写到目录之外的条目
                String rootPath = new File(targetDir + "").getCanonicalPath() + File.separator;
                ZipEntry ze;
                // A failure on one entry is printed and skipped, and the remaining entries still
                // unpack.
                while ((ze = zins.getNextEntry()) != null) {
                    try {
                        if (ze.isDirectory()) {
                            String dirstr = targetDir + ze.getName();
                            dirstr = dirstr.trim();
                            File f = new File(dirstr);
                            if (!f.getCanonicalPath().startsWith(rootPath)) {
                                continue;
                            }
                            // This uses mkdir rather than mkdirs; the parents of file entries are
                            // created separately below.
                            f.mkdir();
                        } else {
                            byte[] buffer = new byte[4096];
                            String name = ze.getName();
                            File realFile = new File(targetDir + name);
                            if (!realFile.getCanonicalPath().startsWith(rootPath)) {
                                continue;
                            }
                            // Archives without directory entries still unpack, because each file
                            // creates its own missing parent folders.
                            File fileParent = new File(realFile.getParent());
                            if (!fileParent.exists()) {
                                fileParent.mkdirs();
                            }
                            FileOutputStream fileOutputStream = new FileOutputStream(realFile);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER);
                            try {
                                int count = -1;
                                // Reads only the current entry; read returns -1 at the end of that
                                // entry.
                                while ((count = zins.read(buffer, 0, buffer.length)) != -1) {
                                    bufferedOutputStream.write(buffer, 0, count);
                                }
                                bufferedOutputStream.flush();
                            } finally {
                                bufferedOutputStream.close();
                            }
                        }
                    } catch (Exception cex) {
                        cex.printStackTrace();
                    }
                }
            } finally {
                zins.close();
            }
            // Reached after all entries, even if some were skipped or failed. An error opening the
            // zip or walking its entries skips this call.
            listener.onSuccess(targetDir);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * UI换肤功能
     *
     * @param view
     * @param def      默认属性值
     * @param map      服务返回属性值
     * @param flag     标识
     * @param isChange 是否换肤
     */
    public static boolean skinChange(Context context, final View view, SkinAttributesDefBean def, SkinBean map, String flag, boolean isChange) {

        // Returns true when a skin or a default was applied. It returns false when nothing was
        // done, when a TextView was restored to its defaults, or on any exception, such as a
        // malformed color string.
        if (TextUtils.isEmpty(flag)) return false;
        if (getConfigBean(context) == null){
            return false;
        }
        try {
            // A flag with no attribute set makes the view fall back to its defaults even when
            // isChange is true; a null map ends in the catch and returns false.
            SkinBean.SkinAttributesBean skinAttributes = (SkinBean.SkinAttributesBean) map.getMapAttributes().get(flag);
            //本地default 属性
            if (view instanceof WdImageView) {
                if (isChange && skinAttributes != null) {
                    // With isSelect, the icon follows the selected and pressed states. Otherwise
                    // it shows one skin image, or def.iconR when the skin names none.
                    if (def.isSelect) {
                        setSelectorIcon(context,(WdImageView) view, def, skinAttributes);
                    } else {
                        setIcon(context, (WdImageView) view, skinAttributes.img, def.iconR);
                    }

                } else {//不换肤还原默认
                    if (def == null) return false;
                    ((WdImageView) view).setImageResource(def.iconR);
                    return true;
                }

            } else if (view instanceof TextView) {
                if (isChange && skinAttributes != null) {
                    if (skinAttributes != null) {
                        if (def == null) return false;
                        if (!TextUtils.isEmpty(skinAttributes.txt)) {
                            ((TextView) view).setText(skinAttributes.txt);
                        }

                        if (def.isSelect && !TextUtils.isEmpty(skinAttributes.txtColor) && !TextUtils.isEmpty(skinAttributes.txtColor_s)) {
                            // statesTxt pairs index 0 (not selected) with txtColor and index 1
                            // (selected) with txtColor_s. Replacing 0x lets Color.parseColor
                            // accept a value such as 0xFF3366 as #FF3366.
                            ColorStateList stateList = new ColorStateList(statesTxt, new int[]{Color.parseColor(skinAttributes.txtColor.replace("0x", "#")), Color.parseColor(skinAttributes.txtColor_s.replace("0x", "#"))});
                            ((TextView) view).setTextColor(stateList);
                        } else if (!TextUtils.isEmpty(skinAttributes.txtColor)) {
                            ((TextView) view).setTextColor(Color.parseColor(skinAttributes.txtColor.replace("0x", "#")));
                        }
                    }

                } else {
                    if (def == null) return false;
                    ((TextView) view).setText(def.txt);
                    ((TextView) view).setTextColor(context.getResources().getColor(def.txtColorR));
                    return false;
                }
            } else if (view instanceof ViewGroup) {
                if (isChange && skinAttributes != null) {
                    // typeBg 0 means a solid color and 1 an image from the skin folder; a color
                    // type with an empty bgColor leaves the background unchanged.
                    if (def.typeBg == 0 && !TextUtils.isEmpty(skinAttributes.bgColor)) {
                        view.setBackgroundColor(Color.parseColor(skinAttributes.bgColor.replace("0x", "#")));
                    } else if (def.typeBg == 1) {
                        setLayoutBg(context,(ViewGroup) view, skinAttributes.img, def.layoutBgImgR);
                    }
                } else {
                    if (def == null) return false;
                    if (def.typeBg == 0) {
                        view.setBackgroundColor(context.getResources().getColor(def.layoutBgColorR));

                    } else if (def.typeBg == 1) {
                        view.setBackgroundDrawable(context.getResources().getDrawable(def.layoutBgImgR));
                    }
                    return true;
                }

            }

            return true;
        } catch (Exception e) {

        }


        return false;
    }


    /**
     * 设置图标
     */
    private static void setIcon(Context context, WdImageView view, String imgPath, int resId) {
        if (!TextUtils.isEmpty(imgPath)) {
            view.load("file://" + getTargetDir(context) + pathImageSources + imgPath);

        } else {
            view.setImageResource(resId);

        }
    }

    /**
     * 设置布局背景
     */
    private static void setLayoutBg(Context context,ViewGroup view, String imgPath, int resId) {
        if (!TextUtils.isEmpty(imgPath)) {
            String filePath = getTargetDir(context) + pathImageSources;
            // The decoded bitmap is copied as mutable before it is wrapped; if decoding fails, the
            // background stays as it was.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath + imgPath);
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
                BitmapDrawable driver = new BitmapDrawable(newBitmap);
                view.setBackgroundDrawable(driver);
            }
        } else {
            // Without an image name, resId is read as a color resource.
            view.setBackgroundColor(context.getResources().getColor(resId));
        }
    }


    /**
     * State sets for the skinned selector; a negative attribute id means that state must be off.
     */
    private static final int[] selectUnpressed = new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed};
    private static final int[] selectPressed = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    private static final int[] pressed = new int[]{android.R.attr.state_pressed};
    private static final int[] UnselectUnpressed = new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed};
    private static final int[][] statesTxt = new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}};


    /**
     * def.iconR is shown first, so the view keeps an image if the skin images fail. img is added
     * first and img_s after it. If img fails to decode, the default stays; if only img_s fails,
     * the drawable holds just the unselected entry.
     */
    private static void setSelectorIcon(Context context,WdImageView imageView, SkinAttributesDefBean def, SkinBean.SkinAttributesBean skin) {
        if (skin != null && !TextUtils.isEmpty(skin.img_s) && !TextUtils.isEmpty(skin.img)) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            setDefaultSelectIcon(context,imageView, def.iconR);
            boolean success = bitmapToDrawable(context,stateListDrawable, skin, skin.img);
            if (success) {
                bitmapToDrawable(context,stateListDrawable, skin, skin.img_s);
                imageView.setImageDrawable(stateListDrawable);
            } else {
                setDefaultSelectIcon(context,imageView, def.iconR);
            }
            return;
        }
        setDefaultSelectIcon(context,imageView, def.iconR);

    }

    /**
     * 本地图片固化成drawable
     */
    private static boolean bitmapToDrawable(Context context,StateListDrawable stateListDrawable, SkinBean.SkinAttributesBean skin, String imgName) {
        // Adds img_s for the selected and pressed sets, and plain img for the set that is neither
        // selected nor pressed. When both names are equal, the one image also fills the unselected
        // set. Returns false only if the file cannot be decoded.
        boolean flag = true;
        String filePath = getTargetDir(context) + pathImageSources;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath + imgName);
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap selectBitmap = bitmap.copy(bitmap.getConfig(), true);
            BitmapDrawable selectedDrawable = new BitmapDrawable(selectBitmap);

            if (TextUtils.equals(imgName, skin.img_s)) {
                stateListDrawable.addState(selectUnpressed, selectedDrawable);
                stateListDrawable.addState(selectPressed, selectedDrawable);
                stateListDrawable.addState(pressed, selectedDrawable);
                if (TextUtils.equals(skin.img, skin.img_s)) {
                    stateListDrawable.addState(UnselectUnpressed, selectedDrawable);
                }
            } else {
                stateListDrawable.addState(UnselectUnpressed, selectedDrawable);
            }
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * 设置默认图标
     */
    private static void setDefaultSelectIcon(Context context,WdImageView imageView, int imgId) {
        imageView.setImageResource(imgId);
    }


    /**
     * 判断当前版本是否在配置版本之内
     * 当前版本没有配置该字段 默认可以换
     * @return true 可以换肤
     */

    public static boolean isSkinAppVersion(Context context) {
        String versionStr = getAppVersion(context);
		JSONObject object  = ConfigUtil.getConfig("changeSkin");
		if (object != null) {
			String lowVersion = object.optString("supportLowVersion");
			String highVersion = object.optString("supportHighVersion");
			// Both bounds are inclusive, and an empty bound is open. For example, with a current
			// version of 2.3.1 and a range of 2.0 to 3.0: against 2.0, the second part 3 > 0 gives
			// 0; against 3.0, the first part 2 < 3 gives 1; so the result is true. A missing
			// config entry returns false.
			if ((TextUtils.isEmpty(lowVersion) || compareVersion(versionStr,
					lowVersion) != 1)
					&& (TextUtils.isEmpty(highVersion) || compareVersion(versionStr,
							highVersion) != 0)) {
				return true;
	
			} 
            return false;
		}
        return false;
    }

    /**
     * Returns the versionName of this package, or null without a context or when the package
     * lookup fails.
     */
    public final static String getAppVersion(Context context) {
        String appVersion = null;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                appVersion = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        return appVersion;
    }




    /**
     *   本地version>远程version，返回0
     *	    本地version<远程version，返回1
     *	    本地version=远程version，返回2
     */
    public static int compareVersion(String version1, String version2) {
        // Compares dot-separated parts numerically from the left, looping over the parts of
        // version1 and skipping empty parts. If all compared parts match, a version1 with fewer
        // parts counts as lower: 1.2 against 1.2.1 gives 1, and 1.2 against 1.2 gives 2. Any
        // exception, such as a non-numeric part or a null argument, yields 0.
        try {
            String[] versionArr1 = version1.split("\\.");
            String[] versionArr2 = version2.split("\\.");
            for (int i = 0; i < versionArr1.length; i++) {
                if (!TextUtils.isEmpty(versionArr1[i]) && !TextUtils.isEmpty(versionArr2[i])) {
                    if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
                        return 0;
                    } else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
                        return 1;
                    }
                }
            }

            if (versionArr1.length < versionArr2.length) {
                return 1;
            }
            return 2;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * onSuccess receives the unpack folder after Unzip; onCallBack receives the stored skin when
     * no download was needed.
     */
    public interface  DownLoadListener {
        void onSuccess(String unZipJsonPath);

        void onCallBack(SkinBean skinBean);
    }
}
