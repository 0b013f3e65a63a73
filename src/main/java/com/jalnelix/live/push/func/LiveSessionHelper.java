package com.jalnelix.live.push.func;

import com.qiniu.pili.droid.streaming.MediaStreamingManager;

/**
 * One push session: starts and stops the stream off the main thread; once released (the screen is
 * gone) it starts nothing more and stops what streams.
 */
public class LiveSessionHelper {

    private volatile boolean released;
    private volatile MediaStreamingManager manager;

    public void startStreaming(final MediaStreamingManager streamingManager) {
        if (released || streamingManager == null) {
            return;
        }
        manager = streamingManager;
        LiveTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LiveSessionHelper.this) {
                    if (!released) {
                        streamingManager.startStreaming();
                    }
                }
            }
        });
    }

    public void stopStreaming() {
        final MediaStreamingManager streamingManager = manager;
        if (streamingManager != null) {
            LiveTaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    streamingManager.stopStreaming();
                }
            });
        }
    }

    public void release() {
        released = true;
        final MediaStreamingManager streamingManager = manager;
        manager = null;
        if (streamingManager != null) {
            LiveTaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (LiveSessionHelper.this) {
                        streamingManager.stopStreaming();
                    }
                }
            });
        }
    }
}
