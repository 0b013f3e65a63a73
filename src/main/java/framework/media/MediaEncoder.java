/*
 * Adds to the record controls a listener that gets start, stop and release events, progress
 * values, output format changes, errors, and each encoded buffer with its BufferInfo.
 */
package framework.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface MediaEncoder extends Recorder {
    void setCallback(EncoderListener listener);

    interface EncoderListener {
        void onStart(MediaEncoder encoder);

        void onProgress(MediaEncoder encoder, long us);

        void onFormatChanged(MediaEncoder encoder, MediaFormat format);

        void onError(MediaEncoder encoder, Exception e);

        void onBuffer(MediaEncoder encoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);

        void onStop(MediaEncoder encoder);

        void onRelease(MediaEncoder encoder);
    }
}
