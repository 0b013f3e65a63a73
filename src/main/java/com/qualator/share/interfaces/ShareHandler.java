package com.qualator.share.interfaces;

import android.content.Context;

import com.qualator.share.ShareInfo;

/**
 * 一个分享平台。
 */
public interface ShareHandler {

    void setCallback(OnShareCallbackListener callback);

    /** 平台可用(已安装等)时才先下载分享图 */
    boolean isAvailable();

    void share(Context context, ShareInfo shareInfo, int platformId);
}
