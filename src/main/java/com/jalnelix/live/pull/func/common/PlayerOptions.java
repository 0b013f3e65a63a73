package com.jalnelix.live.pull.func.common;

import com.pili.pldroid.player.AVOptions;

/**
 * The player's options for a recorded live's playback: a 10-second prepare timeout, not a live
 * stream, the decoder the device offers.
 */
public final class PlayerOptions {
    private PlayerOptions() {
    }

    public static AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 0);
        options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_AUTO);
        return options;
    }
}
