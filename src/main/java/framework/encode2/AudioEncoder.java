/*
 * AAC encoder that fills in any missing sample rate, profile, channel mask, bit rate and maximum
 * input size when the codec reports its format. Keys that are already present are left unchanged.
 */
package framework.encode2;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.HardwareCodecFrame;

public class AudioEncoder extends BaseEncoder {
    public static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    private static final int SAMPLE_RATE = 44100;
    /**
     * 131072 bits per second, also passed to the base as the encoder's bit rate.
     */
    private static final int BIT_RATE = 128 * 1024;
    /**
     * 12288 bytes per input buffer when the format does not set one.
     */
    private static final int MAX_INPUT_SIZE = 12 * 1024;

    public AudioEncoder() {
        super(FrameType.AUDIO, MIME_TYPE, BIT_RATE);
    }

    @Override
    public void onFormatChanged(HardwareCodecFrame codec, MediaFormat outputFormat) {
        if (!outputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        }
        if (!outputFormat.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);
        }
        if (!outputFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
            // Mono is assumed when the format gives no channel mask.
            outputFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        }
        if (!outputFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        }
        if (!outputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
        }
    }
}
