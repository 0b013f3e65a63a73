/*
 * Encoder fed with GL texture ids and their timestamps.
 */
package framework.recording;

import framework.media.MediaEncoder;

public interface VideoFrameSink extends MediaEncoder {
    void queueFrame(int textureId, long timestamp);
}
