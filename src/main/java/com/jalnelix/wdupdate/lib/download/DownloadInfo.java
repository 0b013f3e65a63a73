/*
 * Observable, serializable record of one download: the URLs to fetch, expected checksums, patch
 * details, progress counters and current status. One factory fills it from an update response with
 * patch support, the other from a plain download source, leaving the patch fields unset. Each
 * setStatus method writes its fields, marks the object changed and notifies observers with this
 * same instance, so observers read the latest state straight off the object. getUpdateStat turns
 * the URL last chosen for downloading into a status code.
 */
package com.jalnelix.wdupdate.lib.download;

import android.text.TextUtils;

import com.jalnelix.wdupdate.lib.R;
import com.jalnelix.wdupdate.lib.WdUpdate;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.DownloadFileUtils;

import java.io.Serializable;
import java.util.Observable;

import melrelor.download.DownloadSource;

public class DownloadInfo extends Observable implements Serializable {
    /**
     * String codes returned by getUpdateStat, distinct from the int states below.
     */
    public static final String UPDATE_STATUS_ERROR = "0";
    public static final String UPDATE_STATUS_APK_SUCCESS = "1";
    public static final String UPDATE_STATUS_PATCH_SUCCESS = "2";
    /**
     * Int states kept in statusType and delivered to observers on each transition.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_ERROR = 3;

    public String apkUrl;
    public long total;
    public long progress;
    public String fileName;
    public String filePath;
    public String apkMd5;
    /**
     * URL chosen for the current attempt, which getUpdateStat compares against patchUrl.
     */
    public String finalUrl;
    public String apkVersion;
    public long apkSize;

    public String patchSize;
    public int updateType;
    public String patchUrl;
    public String patchMd5;
    public String patchSourceMd5;

    public boolean isPatchFirst;

    public int statusType;
    public String msg;
    public String notifyTitle;
    public boolean isSilent;

    /**
     * Copies URLs, checksums, version and size from the response and fixes the file name.
     * notifyTitle is read from the WdUpdate context's resources, so WdUpdate must already hold a
     * context when this runs.
     */
    public static DownloadInfo of(UpdateResponse response, boolean isSilent) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.apkUrl = response.apkUrl;
        downloadInfo.apkMd5 = response.md5;
        downloadInfo.fileName = "update.apk";
        downloadInfo.apkVersion = response.versionName;
        downloadInfo.apkSize = response.apkSize;
        downloadInfo.updateType = response.updateType;
        downloadInfo.patchUrl = response.patchUrl;
        downloadInfo.patchMd5 = response.patchMd5;
        downloadInfo.patchSourceMd5 = response.patchSourceMd5;

        //非静默升级时第一次走差分包 静默升级时第一次走全量包
        downloadInfo.isPatchFirst = !isSilent ? true : false;
        downloadInfo.isSilent = isSilent;
        downloadInfo.statusType = STATUS_START;
        // Non-silent updates start from the patch URL and silent ones from the full APK URL. If
        // the chosen URL is empty, getUpdateStat reports an error until finalUrl is overwritten.
        downloadInfo.finalUrl = !isSilent ? response.patchUrl : response.apkUrl;
        downloadInfo.patchSize = response.patchSize;
        downloadInfo.notifyTitle = WdUpdate.getInstance().getContext().getResources().getString(R.string.LibUpdateToast_IsUpdating);
        return downloadInfo;
    }

    /**
     * Sets only the URL, silent flag and a title from the URL's file name. Every other field keeps
     * its default, so statusType starts at 0, which is STATUS_START.
     */
    public static DownloadInfo of(DownloadSource downloadSource, boolean isSilent) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.apkUrl = downloadSource.getUrl();
        downloadInfo.isSilent = isSilent;
        downloadInfo.notifyTitle = DownloadFileUtils.getFileName(downloadSource.getUrl());
        return downloadInfo;
    }

    public void setStatusStart() {
        this.statusType = STATUS_START;
        // Observable.notifyObservers does nothing unless setChanged was called first, so each
        // status method calls it before notifying.
        setChanged();
        notifyObservers(this);
    }

    /**
     * Leaves total as it was, so the caller must set total separately.
     */
    public void setStatusDownloading(long progress) {
        this.statusType = STATUS_DOWNLOADING;
        this.progress = progress;
        setChanged();
        notifyObservers(this);
    }

    public void setStatusDownloading(long total, long progress) {
        this.statusType = STATUS_DOWNLOADING;
        this.total = total;
        this.progress = progress;
        setChanged();
        notifyObservers(this);
    }

    public void setStatusSuccess() {
        this.statusType = STATUS_SUCCESS;
        setChanged();
        notifyObservers(this);
    }

    public void setStatusError(String msg) {
        this.statusType = STATUS_ERROR;
        this.msg = msg;
        setChanged();
        notifyObservers(this);
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "apkUrl='" + apkUrl + '\'' +
                ", total=" + total +
                ", progress=" + progress +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", apkMd5='" + apkMd5 + '\'' +
                ", finalUrl='" + finalUrl + '\'' +
                ", apkVersion='" + apkVersion + '\'' +
                ", apkSize=" + apkSize +
                ", updateType=" + updateType +
                ", patchUrl='" + patchUrl + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", patchSourceMd5='" + patchSourceMd5 + '\'' +
                ", isPatchFirst=" + isPatchFirst +
                ", statusType=" + statusType +
                '}';
    }

    /**
     * An empty finalUrl gives "0", and a finalUrl equal to a non-empty patchUrl gives "2";
     * anything else gives "1". For example, with patchUrl "p", finalUrl "p" yields "2", but after
     * a fallback sets finalUrl to apkUrl it yields "1".
     */
    public String getUpdateStat() {
        if (TextUtils.isEmpty(finalUrl))
            return UPDATE_STATUS_ERROR;

        if (!TextUtils.isEmpty(finalUrl) &&
                !TextUtils.isEmpty(patchUrl) &&
                finalUrl.equals(patchUrl))
            return UPDATE_STATUS_PATCH_SUCCESS;
        else
            return UPDATE_STATUS_APK_SUCCESS;

    }
}
