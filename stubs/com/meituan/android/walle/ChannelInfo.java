// Stand-in for Walle's (com.meituan.android.walle) channel info, which no registry serves.
package com.meituan.android.walle;

import java.util.Map;

/**
 * The channel an APK was packed for, and the other values packed with it.
 */
public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
