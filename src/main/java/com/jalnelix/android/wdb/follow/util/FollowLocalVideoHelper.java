package com.jalnelix.android.wdb.follow.util;

import android.content.Context;

import com.jalnelix.android.lib.media.base.util.LocalFileCacheUtil;

/**
 * 本地视频相关Helper
 */
public class FollowLocalVideoHelper {

    /**
     * 根据vid获取本地视频的地址
     *
     * @param context
     * @param vid
     * @return null, 说明本地还没缓存
     */
    public static String getLocalVideoPathByVideoId(Context context, String vid) {
        // The vid is used directly as the cache lookup key. A null result means the video is not
        // cached yet.
        return LocalFileCacheUtil.getInstance(context).getFilePath(vid);
    }
}
