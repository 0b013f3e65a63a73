// Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry serves: the player's integer options.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_MEDIACODEC = "mediacodec";

    public static final int MEDIA_CODEC_AUTO = 2;

    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = options.get(key);
        return value == null ? defaultValue : value;
    }
}
