/*
 * Receives each frame's previous and current timestamps and its dropped-frame count.
 */
package com.fenvolin.lib.analysis.fps;

public interface IFrameDataCallback {
    void doFrame(long lastFrameTimeInNs, long frametimeInNs, int dropped);
}
