/*
 * Abstract base for a downloadable material: title, icon, asset URL, effect id and local download
 * directory. Subclasses refill an instance from JSON through updateMaterial. convertLocalPath
 * turns relative resource paths into paths under downloadPath and leaves remote links alone.
 * needDownload decides whether anything must be fetched by checking assetUrl and whether
 * downloadPath exists on disk.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.base.util.DebugUtils;

import java.io.File;
import java.io.Serializable;

import melrelor.util4.TemplateUtils;

/**
 * Material 相关信息
 *
 */
public abstract class Material implements Serializable {
    protected static final String TAG = "Material";
    private static final long serialVersionUID = -4829509959534421357L;
    protected String title = null;
    protected String icon = null;

    protected String assetUrl = null;
    /**
     * -1 marks an instance whose id was never set.
     */
    protected long effectId = -1;
    protected String downloadPath;

    public Material() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        // A null or empty icon yields "", so callers always get a non-null string.
        if (TextUtils.isEmpty(icon)) {
            return "";
        }
        return convertLocalPath(icon);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    /**
     * Implementations parse json and copy its fields into this instance.
     */
    public abstract void updateMaterial(String json);

    /**
     * 颜色字符串标准化
     */
    protected String convertToColorString(String colorString) {
        return TemplateUtils.normalizeColor(colorString);
    }

    /**
     * 资源路径转换，如果相对路径，转换为绝对路径。如果是服务器端链接，则不变。
     * downloadPath如果存在，返回参数，否则返回拼接后的路径
     */
    protected String convertLocalPath(String downloadPath) {
        // The parameter shadows the field, so this.downloadPath below is the base directory. Null
        // and any string starting with "http" (which includes "https") come back unchanged.
        if (downloadPath == null || downloadPath.startsWith("http")) {
            return downloadPath;
        }

        if (downloadPath != null) {
            File file = new File(downloadPath);
            // A path that already exists on disk is taken as final and is not joined again.
            if (file.exists()) {
                if (DebugUtils.isDebug()) {
                    Log.i(TAG, " already convert: " + file.getAbsolutePath());
                }
                return downloadPath;
            }
        }

        // The join happens only if the base directory exists. A separator is added unless the base
        // ends with "/", so base "/sdcard/m" and "a.png" give "/sdcard/m/a.png". If the base is
        // missing, the input is returned as is.
        if (downloadPath != null && this.downloadPath != null) {
            File file = new File(this.downloadPath);
            if (file.exists()) {
                if (this.downloadPath.endsWith("/")) {
                    return this.downloadPath + downloadPath;
                }


                return this.downloadPath + File.separator + downloadPath;
            }
        }
        return downloadPath;
    }


    /**
     * With no asset URL there is nothing to fetch, so the result is false. Otherwise it is true
     * when the local path is unset or not on disk.
     */
    public boolean needDownload() {
        if (assetUrl == null || assetUrl.isEmpty()) {
            Log.i(TAG, "asset url is empty");
            return false;
        } else {
            return (downloadPath == null || !new File(downloadPath).exists());
        }
    }
}
