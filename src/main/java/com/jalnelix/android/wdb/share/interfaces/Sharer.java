package com.jalnelix.android.wdb.share.interfaces;

import android.content.Context;

import com.jalnelix.android.wdb.share.model.ShareInfo;

/**
 * 一个分享渠道。
 */
public interface Sharer {

    /**
     * @param platform 渠道 id (scene)
     * @return 是否已发起分享
     */
    boolean share(Context context, ShareInfo info, int platform, ShareEnd shareEnd);

    void setOnShareCallbackListener(OnShareCallbackListener callback);

    /**
     * 分享前是否需要先下载 imageUrl 的图片
     */
    boolean isNeedDownloadImage();

    /** 面板上的渠道 id */
    int shareType();

    /** 面板上的图标 */
    int shareRes();

    /** 面板上的名字 */
    String shareName();
}
