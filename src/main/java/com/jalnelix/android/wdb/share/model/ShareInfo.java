package com.jalnelix.android.wdb.share.model;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * 一次分享的内容，由分享页交给 sharer。
 */
public class ShareInfo {
    /** 打点：来源类型、请求 id、业务 id */
    public String type;
    public String reqId;
    public String id;

    public String title;
    public String description;
    public String jumpUrl;
    public String imageUrl;
    public Bitmap image;
    public Bitmap thumbImage;
    public String imagePath;

    public String miniProgramPath;
    public String miniProgramId;
    public boolean withShareTicket;

    public String invokeType;
    public int sharePanelType;
    public HashMap<String, Object> extensionInfo;

    @Override
    public String toString() {
        return "ShareInfo{type=" + type + ", reqId=" + reqId + ", id=" + id + ", title=" + title
                + ", description=" + description + ", jumpUrl=" + jumpUrl + ", imageUrl=" + imageUrl
                + ", imagePath=" + imagePath + ", miniProgramPath=" + miniProgramPath
                + ", miniProgramId=" + miniProgramId + ", withShareTicket=" + withShareTicket
                + ", invokeType=" + invokeType + ", sharePanelType=" + sharePanelType + "}";
    }
}
