package com.jalnelix.live.pull.func.player;

import com.pili.pldroid.player.AVOptions;

/**
 * The player's options for the live screens: a 10-second prepare timeout, live-stream mode and the
 * decoder the device offers.
 */
public final class PlayerOptionsFactory {
    private PlayerOptionsFactory() {
    }

    public static AVOptions create() {
        AVOptions options = new AVOptions();
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_AUTO);
        return options;
    }
}
