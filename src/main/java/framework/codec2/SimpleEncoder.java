/*
 * Configures the codec with the base class format and flags exactly as given, after the same
 * completeness check as AacEncoder, and runs in MODE_SYNC.
 */
package framework.codec2;

import android.media.MediaCodec;

import framework.util2.MediaFormatUtils;

public class SimpleEncoder extends BaseCodec {

    public SimpleEncoder() {
        super(MODE_SYNC, TYPE_INPUT);
    }

    @Override
    protected void configureCodec(MediaCodec codec) {
        if (!MediaFormatUtils.isComplete(format)) {
            throw new IllegalArgumentException(getName() + " input format is not complete, input format" + format);
        }
        codec.configure(format, null, null, flags);
    }

}
