/*
 * Declares an encoder run through the shared record controls. It reports start, progress, output
 * format changes, each encoded buffer with its MediaCodec buffer info, errors, stop and finish to
 * the one listener set through setCallback.
 */
package melrelor.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface Encoder extends ExtendedControl {

    interface EncoderListener {
        void onStarted(Encoder e);

        void onProgress(Encoder e, long progress);

        void onFormatChanged(Encoder e, MediaFormat format);

        void onError(Encoder e, Exception error);

        void onBufferAvailable(Encoder e, ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onStopped(Encoder e);

        void onFinished(Encoder e);
    }

    void setCallback(EncoderListener listener);

}
