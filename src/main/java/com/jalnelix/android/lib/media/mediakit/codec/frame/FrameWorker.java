package com.jalnelix.android.lib.media.mediakit.codec.frame;

/**
 * The work that CodecMessageHandler runs on its looper, one request a message.
 */
public interface FrameWorker {
    /** Whether input waits to be filled in, so a step loop should start. */
    boolean needsFill();

    /** One step of work; true while more remains. */
    boolean step();

    void start();

    void seek(long microSeconds);

    void flush();

    void destroy();
}
