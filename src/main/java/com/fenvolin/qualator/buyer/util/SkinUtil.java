/*
 * Drives a time-limited, downloadable app theme. checkChangeSkin reads the "changeSkin" remote
 * config. When the current time is inside its window, loadSkinData either reuses the theme JSON
 * already stored in preferences or downloads a zip, extracts it under filePathRoot/<config id>/,
 * stores theme.json and the config, and posts "event_skin_change" through MessageBus. The static
 * configBean, skinBean and jsonConfig hold the state these steps share, and the getters lazily
 * restore it from preferences. skinChange then applies one keyed attribute set from a SkinBean to
 * a WdImageView, TextView or ViewGroup, reading images from the extracted resources folder and
 * falling back to the resource IDs in SkinAttributesDefBean.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.download.DownloadCallback;
import com.fenvolin.download.DownloadManager;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.event.SkinChangeEvent;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.fenvolin.qualator.buyer.model.skin.SkinConfigBean;
import com.jalnelix.android.messager.MessageBus;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class SkinUtil {
    /**
     * configBean and jsonConfig come from the remote config in checkChangeSkin, and skinBean from
     * theme.json. configBean and skinBean go back to null when checkChangeSkin(Context) finds no
     * active theme.
     */
    public static SkinConfigBean configBean = null;
    public static String jsonConfig;
    public static SkinBean skinBean;
    /**
     * Message code sent to handler once a downloaded theme has been stored.
     */
    public static final int SKIN_TYPE_UI_HANDLER_LOAD_SUCCESS = 0;

    /** 存储更换皮肤的shareprefence */
    public static final String SKIN_ZIP_SHAREPRE = "skin_zip_sharepre";
    /** 存储更换皮肤配置信息的shareprefence */
    public static final String SKIN_ZIP_CONFIG = "skin_zip_config";

    public static String TAG = "SkinUtil";
    /**
     * Evaluated once at class initialization from the app context, under the app's internal files
     * directory. If getFileDir returns null then, string concatenation puts the text "null" at the
     * start of the path.
     */
    public static String filePathRoot =
        getFileDir(AppUtil.getAppContext()) + File.separator + "wdbuyer" + File.separator + "wdbskin";

    /**
     * Returns null instead of throwing when context is null.
     */
    private static String getFileDir(Context context) {
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    /** json存放图片目录 */
    public static String pathImageSources = "resources" + File.separator;

    /**
     * Callbacks used by loadSkinData. onCallBack receives a theme that is already stored locally.
     * onSuccess receives the directory a downloaded zip was extracted into, not the zip file
     * itself.
     */
    public interface DownLoadListener {
        /**
         * 处理本地数据 保存到共享变量
         * @param skinBean 从配置中下载响应的皮肤数据
         */
        void onCallBack(SkinBean skinBean);

        /**
         * 下载完成
         */
        void onSuccess(String zipPath);
    }

    /**
     * Runs the check without a listener. When no theme is active, it drops the in-memory beans and
     * both stored preference values, then posts a change event whose skinBean is null.
     */
    public static boolean checkChangeSkin(Context context) {
        boolean reslut = checkChangeSkin(context, null);
        if (!reslut) {
            skinBean = null;
            configBean = null;
            FileUtil.clearValue(context, SKIN_ZIP_SHAREPRE);
            FileUtil.clearValue(context, SKIN_ZIP_CONFIG);
            setSkinMessageEvent();
        }
        return reslut;
    }

    /**
     * Wraps the current static skinBean, possibly null, in a SkinChangeEvent and posts it on the
     * "event_skin_change" channel, so skinBean must be updated before calling this.
     */
    private static void setSkinMessageEvent() {
        SkinChangeEvent skinEvent = new SkinChangeEvent();
        skinEvent.skinBean = skinBean;
        MessageBus.getInstance().post("event_skin_change", skinEvent);
    }

    /**
     * Returns true only when all three hold: the "changeSkin" config exists,
     * AppUtil.isSkinAppVersion accepts the context, and the current time is inside the config's
     * window. configBean is parsed before isChangeSkin so that loadSkinData can compare it with
     * the stored config.
     */
    public static boolean checkChangeSkin(Context context, DownLoadListener listener) {
        JSONObject object = AppConfig.getJsonConfig("changeSkin");
        boolean changeSkin = false;
        if (object != null) {
            jsonConfig = object.toString();
            if (!TextUtils.isEmpty(jsonConfig)) {
                if (AppUtil.isSkinAppVersion(context)) {
                    configBean = FastJsonConverUtil.JsonToObject(object.toString(), SkinConfigBean.class);
                    // optLong yields 0 for a missing key, so a config without endTime can never be
                    // active.
                    long startTime = object.optLong("startTime");
                    long endTime = object.optLong("endTime");
                    String url = object.optString("url");

                    changeSkin = isChangeSkin(context, startTime, endTime, url, listener);
                }
            }

        }
        return changeSkin;
    }

    public static boolean isChangeSkin(Context context, long startTime, long endTime, String url,
            DownLoadListener listener) {
        long currentTime = System.currentTimeMillis();
        boolean change = false;
        // Download destination on the sdcard root. The root directory is created first when it
        // does not exist.
        String srcFilePath = FileUtil.getSdcardRoot() + File.separator + "wdbskin.zip";
        final File temp = new File(FileUtil.getSdcardRoot() + File.separator);
        if (!temp.exists()) {
            temp.mkdirs();
        }

        // Both bounds are exclusive and in epoch milliseconds. With startTime 1000 and endTime
        // 2000, a current time of 1500 loads the theme, while 1000 or 2000 does not. true is
        // returned as soon as loading starts, before any download finishes.
        if (currentTime < endTime && currentTime > startTime) {
            loadSkinData(context, listener, url, srcFilePath);
            change = true;
        }
        return change;
    }

    /**
     * 获取本地皮肤配置类，用于升级判断
     */
    public static SkinConfigBean getConfigBean(Context context) {
        // Lazily restores the config from the SKIN_ZIP_CONFIG preference, and only when nothing is
        // held in memory, so the in-memory value takes precedence.
        if (configBean == null) {
            configBean = FastJsonConverUtil.JsonToObject(FileUtil.loadString(context, SKIN_ZIP_CONFIG),
                SkinConfigBean.class);
        }
        return configBean;
    }

    public static SkinBean getSkinBean(Context context) {
        // Same lazy restore as getConfigBean, this time from the stored theme.json text.
        if (skinBean == null) {
            skinBean = FastJsonConverUtil.JsonToObject(FileUtil.loadString(context, SKIN_ZIP_SHAREPRE), SkinBean.class);
        }
        return skinBean;
    }

    /**
     * 获取存放换肤图片的目录
     */
    public static String getTargetDir(Context context) {
        // Ends with a separator so callers can append relative names directly: for an id of 7 this
        // is filePathRoot + "/7/". Returns null when no config is available.
        return getConfigBean(context) != null
                ? filePathRoot + File.separator + getConfigBean(context).id + File.separator : null;
    }

    /**
     * 加载换肤的文件夹
     * @param context   当前上下文
     * @param listener  UI接口实现类
     * @param url       zip文件url地址
     * @param zipPath   下载之后存放zip目录
     */
    public static void loadSkinData(Context context, final DownLoadListener listener, String url, final String zipPath) {
        // Reads the stored theme JSON and config to choose between reuse and download. configBean
        // must already be set, as checkChangeSkin does, because the condition below dereferences
        // it.
        final String shareJson = FileUtil.loadString(context, SKIN_ZIP_SHAREPRE);
        SkinConfigBean shareConfigBean =
            FastJsonConverUtil.JsonToObject(FileUtil.loadString(context, SKIN_ZIP_CONFIG), SkinConfigBean.class);
        if (!TextUtils.isEmpty(shareJson) && shareConfigBean != null && shareConfigBean.id == configBean.id
                && (shareConfigBean.id != configBean.id || shareConfigBean.version >= configBean.version)) {
            //本地已有同ID且版本不低于配置版本的皮肤，直接使用，不再下载
            if (skinBean == null) {
                // Parses the stored theme only when none is in memory, so a skinBean that is
                // already loaded is kept.
                skinBean = FastJsonConverUtil.JsonToObject(shareJson, SkinBean.class);
            }
            if (listener != null) {
                listener.onCallBack(skinBean);
            }
            setSkinMessageEvent();
        } else {
            // The config is persisted only after the downloaded theme has been stored.
            final String configToSave = jsonConfig;
            // With an empty url nothing is downloaded and no event is posted.
            if (!TextUtils.isEmpty(url)) {
                // The extraction directory is fixed before the download, from the current
                // configBean id.
                final String targetDir = getTargetDir(context);
                downLoadZip(new DownLoadListener() {
                    @Override
                    public void onCallBack(SkinBean skinBean) {

                    }

                    @Override
                    public void onSuccess(String zipPath) {
                        if (!TextUtils.isEmpty(zipPath)) {
                            // zipPath here is the extraction directory that Unzip passes, so
                            // theme.json is read from the top level of the extracted files, for
                            // example filePathRoot/7/theme.json.
                            String themeData = loadFile(zipPath, "theme.json");
                            FileUtil.saveString(context, SKIN_ZIP_SHAREPRE, themeData);
                            if (!TextUtils.isEmpty(configToSave)) {
                                FileUtil.saveString(context, SKIN_ZIP_CONFIG, configToSave);
                            }
                            skinBean = FastJsonConverUtil.JsonToObject(themeData, SkinBean.class);
                            // The event is sent through handler instead of being posted from the
                            // download callback directly.
                            handler.sendEmptyMessage(SKIN_TYPE_UI_HANDLER_LOAD_SUCCESS);
                        }
                    }
                }, url, zipPath, targetDir);
            }
        }
    }

    /**
     * 异步处理UI渲染到主线程
     */
    static Handler handler = new Handler() {
        // new Handler() without a Looper binds to the looper of the thread that initializes
        // SkinUtil, so the event is posted on that thread. Other message codes are ignored.
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case SKIN_TYPE_UI_HANDLER_LOAD_SUCCESS:
                    setSkinMessageEvent();
                    break;

            }
        }

        ;
    };

    /**
     * 读取目录下指定文件的内容
     * @param targetDir         文件所在目录
     * @param targetFileName    文件名称
     */
    public static String loadFile(String targetDir, String targetFileName) {
        // Reads the whole file into memory and decodes it with the platform default charset.
        // Returns null when the file is missing or any read fails.
        try {
            File file = new File(targetDir, targetFileName);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                // available() only sizes the initial buffer; ByteArrayBuffer grows as chunks are
                // appended.
                ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(in.available());
                try {
                    byte[] buffer = new byte[1024 * 4];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        byteArrayBuffer.append(buffer, 0, length);
                    }
                } finally {
                    in.close();
                }
                return new String(byteArrayBuffer.toByteArray());
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 异步下载，解压文件
     * @param listener      回调接口
     * @param url           zip地址
     * @param zipPath       zip存放路径
     * @param targetDir     文件存放路径
     */
    public static void downLoadZip(final DownLoadListener listener, String url, String zipPath,
            final String targetDir) {
        // The listener's onSuccess is reached only when the download reports success with a
        // non-empty path and extraction then runs. A failed download produces no callback.
        DownloadManager.getInstance().download(url, zipPath, new DownloadCallback() {//下载zip文件,解压zip,读取配置文件,调用callBack回调
                @Override
                public void onDownload(boolean result, String srcFilePath) {
                    if (result && !TextUtils.isEmpty(srcFilePath)) {
                        Unzip(listener, srcFilePath, targetDir);
                    }
                }
            });
    }

    /**
     * 解压文件
     * @param srcFilePath   zip文件地址
     * @param targetDir     targetdir文件存放地址
     */
    private static void Unzip(DownLoadListener listener, String srcFilePath, String targetDir) {
        // Extracts every entry into targetDir, which must end with a separator because entry names
        // are appended to it directly. A failure on one entry is printed and the loop moves to the
        // next entry. A failure to open or read the archive itself skips onSuccess.
        try {
            FileInputStream fis = new FileInputStream(srcFilePath);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis));
            try {
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null) {
                    try {
                        if (ze.isDirectory()) {
                            String dirstr = targetDir + ze.getName();
                            dirstr = dirstr.trim();
                            File f = new File(dirstr);
                            // Entries whose canonical path lands outside targetDir, such as a name
                            // starting with ../, are skipped.
                            if (!isInsideDir(f, targetDir)) {
                                continue;
                            }
                            f.mkdir();
                        } else {
                            int size;
                            byte[] buffer = new byte[1024 * 4];
                            String strEntry = ze.getName();
                            File desFile = new File(targetDir + strEntry);
                            if (!isInsideDir(desFile, targetDir)) {
                                continue;
                            }
                            // Parent directories are created here because a file entry can appear
                            // without its directory entries.
                            File dir = new File(desFile.getParent());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(desFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                            try {
                                while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                                    bos.write(buffer, 0, size);
                                }
                                bos.flush();
                            } finally {
                                bos.close();
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                zin.close();
            }
            // Reported with the extraction directory, not the zip path, even when some entries
            // failed.
            listener.onSuccess(targetDir);
        } catch (Exception cwj) {
            cwj.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The appended
     * separator stops a sibling such as /a/bc from matching the base /a/b.
     */
    private static boolean isInsideDir(File file, String dir) throws IOException {
        String base = new File(String.valueOf(dir)).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * 状态对应的图片
     */
    private static final int[] selectUnpressed = new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed };
    /**
     * State sets for the selector built in bitmapToDrawable. A negated attribute requires that
     * state to be off, so UnselectUnpressed matches only a view that is neither selected nor
     * pressed.
     */
    private static final int[] selectPressed = new int[] { android.R.attr.state_selected, android.R.attr.state_pressed };
    private static final int[] pressed = new int[] { android.R.attr.state_pressed };
    private static final int[] UnselectUnpressed =
        new int[] { -android.R.attr.state_selected, -android.R.attr.state_pressed };

    /** 状态文字颜色 */
    private static final int[][] statesTxt =
        new int[][] { new int[] { -android.R.attr.state_selected }, new int[] { android.R.attr.state_selected } };




    /**
     * 设置皮肤文字资源、背景等
     * @param context       上下文
     * @param view          WdImageView、TextView 或 ViewGroup
     * @param attrsDefBean  需要更细的View的公共属性
     * @param skinBean      皮肤Bean
     * @param key           SkinBean key值
     * @param isChange      是否变换
     * @return true 变换成功 ，false 变换失败
     */
    public static boolean skinChange(Context context, View view, SkinAttributesDefBean attrsDefBean, SkinBean skinBean,
            String key, boolean isChange) {
        // Returns false without touching the view when key is empty or no config is known. When
        // isChange is false, or no attributes exist under key, the defaults from attrsDefBean are
        // applied instead. Any exception, for example a malformed color or a null skinBean, also
        // yields false.
        if (TextUtils.isEmpty(key) || getConfigBean(context) == null) {
            return false;
        }

        try {
            SkinBean.SkinAttributesBean attributesBean =
                (SkinBean.SkinAttributesBean) skinBean.getMapAttributes().get(key);
            if (view instanceof WdImageView) {
                if (!isChange || attributesBean == null) {
                    if (attrsDefBean == null) {
                        return false;
                    }
                    ((WdImageView) view).setImageResource(attrsDefBean.iconR);
                } else {
                    if (attrsDefBean.isSelect) {
                        setSelectorIcon(context, (WdImageView) view, attrsDefBean, attributesBean);
                    } else {
                        setIcon(context, (WdImageView) view, attributesBean.img, attrsDefBean.iconR);
                    }
                }
            } else if (view instanceof TextView) {
                if (!isChange || attributesBean == null) {
                    if (attrsDefBean == null) {
                        return false;
                    }
                    ((TextView) view).setText(attrsDefBean.txt);
                    ((TextView) view).setTextColor(context.getResources().getColor(attrsDefBean.txtColorR));
                    // The TextView default path returns false even after applying the defaults,
                    // whereas the ViewGroup default path returns true.
                    return false;
                }
                if (attributesBean != null) {
                    if (attrsDefBean == null) {
                        return false;
                    }
                    if (!TextUtils.isEmpty(attributesBean.txt)) {
                        ((TextView) view).setText(attributesBean.txt);
                    }
                    if (attrsDefBean.isSelect && !TextUtils.isEmpty(attributesBean.txtColor) && !TextUtils
                            .isEmpty(attributesBean.txtColor_s)) {
                        // statesTxt lists unselected before selected, so txtColor applies to the
                        // unselected state and txtColor_s to the selected one. "0x" is rewritten
                        // to "#" so that a value like 0xFF3300 parses as #FF3300.
                        ColorStateList taxtColorStateList = new ColorStateList(statesTxt, new int[] {
                                Color.parseColor(attributesBean.txtColor.replace("0x", "#")),
                                Color.parseColor(attributesBean.txtColor_s.replace("0x", "#")) });
                        ((TextView) view).setTextColor(taxtColorStateList);
                    } else if (!TextUtils.isEmpty(attributesBean.txtColor)) {
                        ((TextView) view).setTextColor(Color.parseColor(attributesBean.txtColor.replace("0x", "#")));
                    }
                }
            } else if (view instanceof ViewGroup) {
                if (!isChange || attributesBean == null) {
                    if (attrsDefBean == null) {
                        return false;
                    }
                    // typeBg 0 selects a color-resource background and 1 a drawable resource; any
                    // other value leaves the background unchanged.
                    if (attrsDefBean.typeBg == 0) {
                        view.setBackgroundColor(context.getResources().getColor(attrsDefBean.layoutBgColorR));
                    } else if (attrsDefBean.typeBg == 1) {
                        view.setBackgroundDrawable(context.getResources().getDrawable(attrsDefBean.layoutBgImgR));
                    }
                    return true;
                }
                // The themed color applies only when bgColor is present; with typeBg 0 and no
                // bgColor, the current background stays.
                if (attrsDefBean.typeBg == 0 && !TextUtils.isEmpty(attributesBean.bgColor)) {
                    view.setBackgroundColor(Color.parseColor(attributesBean.bgColor.replace("0x", "#")));
                } else if (attrsDefBean.typeBg == 1) {
                    setLayoutBg(context, (ViewGroup) view, attributesBean.img, attrsDefBean.layoutBgImgR);
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 设置上部分图标
     * @param context       上下文
     * @param view          WdImageView
     * @param imgName       image名称
     * @param drawableRscID Drawable
     */
    private static void setIcon(Context context, WdImageView view, String imgName, int drawableRscID) {
        // Loads the image from <target dir>resources/<imgName>. An empty name, or a file that does
        // not decode, shows the default resource instead.
        if (!TextUtils.isEmpty(imgName)) {
            String path = getTargetDir(context) + pathImageSources + imgName;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(drawableRscID);
            }
        } else {
            view.setImageResource(drawableRscID);
        }
    }

    /**
     * 设置viewgroup背景
     * @param context       上下文
     * @param viewgroup     viewgroup 需要处理的背景
     * @param imgName       image名称
     * @param drawableRscID Drawable
     */
    private static void setLayoutBg(Context context, ViewGroup viewgroup, String imgName, int drawableRscID) {
        // Unlike setIcon, a missing or undecodable image leaves the background untouched. An empty
        // name uses drawableRscID as a color resource.
        if (!TextUtils.isEmpty(imgName)) {
            String targetDir = getTargetDir(context) + pathImageSources;
            String pathSelect = targetDir + imgName;
            Bitmap bitmapSelect = BitmapFactory.decodeFile(pathSelect);
            if (bitmapSelect != null && !bitmapSelect.isRecycled()) {
                Bitmap tempNormal = bitmapSelect.copy(bitmapSelect.getConfig(), true);
                viewgroup.setBackgroundDrawable(new BitmapDrawable(tempNormal));
            }
        } else {
            viewgroup.setBackgroundColor(context.getResources().getColor(drawableRscID));
        }
    }

    /**
     * 设置　上部分图标
     * @param view              WdImageView
     * @param bean              skinBean
     * @param attrsDefBean      AttributesDefault 默认属性
     */
    private static void setSelectorIcon(Context context, WdImageView view, SkinAttributesDefBean attrsDefBean,
            SkinBean.SkinAttributesBean bean) {
        // A selector needs both img and img_s; if either is empty, only the default icon is shown.
        if (bean == null || TextUtils.isEmpty(bean.img_s) || TextUtils.isEmpty(bean.img)) {
            setDefaultSelectIcon(context, view, attrsDefBean.iconR);
            return;
        }
        StateListDrawable sd = new StateListDrawable();
        // The default icon is set first so the view keeps it if the selector cannot be built.
        setDefaultSelectIcon(context, view, attrsDefBean.iconR);
        // The unselected image must decode for the selector to be used. If img_s fails to decode,
        // the selector still applies, holding only the unselected state.
        if (bitmapToDrawable(context, sd, bean, bean.img)) {
            bitmapToDrawable(context, sd, bean, bean.img_s);
            view.setImageDrawable(sd);
        } else {
            setDefaultSelectIcon(context, view, attrsDefBean.iconR);
        }
    }

    /**
     * 设置 bitmap
     * @param context       上下文
     * @param sd            StateListDrawable
     * @param bean          SkinAttributesBean 动态ｊｓｏｎ的属性
     * @param imgSrc        图片名称
     */
    private static boolean bitmapToDrawable(Context context, StateListDrawable sd, SkinBean.SkinAttributesBean bean,
            String imgSrc) {
        // Adds states according to which name imgSrc is: img_s covers the selected and pressed
        // states, and img covers the idle unselected state. When img and img_s name the same file,
        // the img_s call also adds the unselected state. Returns false only when the file does not
        // decode.
        boolean result = true;
        String targetDir = getTargetDir(context) + pathImageSources;
        String pathSelect = targetDir + imgSrc;
        Bitmap bitmapSelect = BitmapFactory.decodeFile(pathSelect);
        if (bitmapSelect != null && !bitmapSelect.isRecycled()) {
            Bitmap tempNormal = bitmapSelect.copy(bitmapSelect.getConfig(), true);
            BitmapDrawable selectDrawableNormal = new BitmapDrawable(tempNormal);
            if (TextUtils.equals(imgSrc, bean.img_s)) {
                sd.addState(SkinUtil.selectUnpressed, selectDrawableNormal);
                sd.addState(SkinUtil.selectPressed, selectDrawableNormal);
                sd.addState(SkinUtil.pressed, selectDrawableNormal);
                if (TextUtils.equals(bean.img, bean.img_s)) {
                    sd.addState(SkinUtil.UnselectUnpressed, selectDrawableNormal);
                }
            } else {
                sd.addState(SkinUtil.UnselectUnpressed, selectDrawableNormal);
            }
        } else {
            result = false;
        }
        return result;
    }

    private static void setDefaultSelectIcon(Context context, WdImageView view, int defaultResourceId) {
        view.setImageResource(defaultResourceId);
    }
}
