package com.jalnelix.wdupdate.lib.update;

import java.io.Serializable;

/**
 * The update check's answer. updateType: 0 no update, 1 recommended, 2 forced.
 */
public class UpdateResponse implements Serializable {
    public String versionName;
    public String title;
    public String description;
    public String imgUrl;
    public int updateType;
    public String apkUrl;
    public long apkSize;
    public String md5;
    public String patchUrl;
    public String patchMd5;
    public String patchSourceMd5;
    public String patchSize;

    @Override
    public String toString() {
        return "UpdateResponse{versionName='" + versionName + "', updateType=" + updateType
                + ", apkUrl='" + apkUrl + "', patchUrl='" + patchUrl + "'}";
    }
}
