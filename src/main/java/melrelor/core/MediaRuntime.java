package melrelor.core;

import framework.codec.CodecUtils;

/**
 * Starts the media runtime of the process: reads the device's codec list once, so the encoders
 * and decoders that the media kit picks later are known up front.
 */
public final class MediaRuntime {
    private static volatile boolean started;

    private MediaRuntime() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        CodecUtils.loadCodecInfos();
        started = true;
    }
}
