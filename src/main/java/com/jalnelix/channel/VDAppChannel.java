/*
 * Public entry point that forwards each call to the package-private ChannelResolver, where loading
 * and caching happen. The two getters here also lock this class around the resolver's own lock,
 * while getChannelInfo takes only the resolver's lock through getChannel.
 */
package com.jalnelix.channel;

import android.content.Context;

import com.meituan.android.walle.ChannelInfo;

/**
 * 获取APP渠道及buildNum
 * <p>
 * 渠道号的读取顺序为：
 * 1. 通过Walle获取渠道信息，没有时读取META-INF/channel.data获取渠道信息；
 * 2. 在AndroidManifest.xml内meta-data标签获取渠道号，格式：<meta-data
 * android:name="KD_CHANNEL" android:value="${KD_CHANNEL}" />;
 * 3, 以上全部读取失败，使用默认渠道号{@link ChannelResolver#DEFAULT_CHANNEL}
 * <p>
 * buildNum的读取规则：
 * 1. 从Walle渠道信息或META-INF/channel.data文件读取， 如果存在的话；
 * 2. 在AndroidManifest.xml内meta-data标签获取buildNum，格式：<meta-data
 * android:name="KD_BUILD_NUM" android:value="${KD_BUILD_NUM}" />;
 * 3, 以上全部读取失败，使用默认buildNum{@link ChannelResolver#DEFAULT_BUILD_NUM}
 */
public final class VDAppChannel {
    public static synchronized String getChannel(Context context) {
        return ChannelResolver.getChannel(context);
    }

    /**
     * Returns null when Walle reports no channel info.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        return ChannelResolver.getChannelInfo(context);
    }

    public static synchronized String getBuildNum(Context context) {
        return ChannelResolver.getBuildNum(context);
    }
}
