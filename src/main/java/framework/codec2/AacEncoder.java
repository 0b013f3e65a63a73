/*
 * Configures a MediaCodec to encode 16-bit PCM into AAC-LC, using the format and flags held by the
 * BaseCodec parent. An incomplete format is rejected before any key is written. Then fixed keys
 * are set, bit rate and maximum input size are derived from the channel count and bit depth, and
 * the same format is passed to configure with no surface and no crypto.
 */
package framework.codec2;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import framework.util2.MediaFormatUtils;

public class AacEncoder extends BaseCodec implements AudioController {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_COUNT = 2;

    public AacEncoder() {
        super(MODE_ASYNC, TYPE_INPUT);
    }

    @Override
    public void configureCodec(MediaCodec codec) {
        if (!MediaFormatUtils.isComplete(format)) {
            throw new IllegalArgumentException(getName() + " input format is not complete, input format" + format);
        }
        // Sample rate, profile, PCM encoding and channel mask are overwritten whatever the caller
        // set; the channel mask follows the channel count. The channel count is kept from the
        // input format.
        MediaFormatUtils.setInt(format, MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        MediaFormatUtils.setInt(format, MediaFormat.KEY_AAC_PROFILE, CodecProfileLevel.AACObjectLC);
        MediaFormatUtils.setInt(format, MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        // A count of 1 gives the mono mask; any other count, including one above 2, gives the
        // stereo mask.
        MediaFormatUtils.setInt(format, MediaFormat.KEY_CHANNEL_MASK,
                MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT) == 1
                        ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);

        int channelCount = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE);
        int bitDepth = MediaFormatUtils.getBitDepth(format);

        // Room for 2048 samples per channel: stereo at 16 bits gives 2048 * 2 * 16 / 8 = 8192
        // bytes.
        int maxInputSize = (1024 * 2) * channelCount * bitDepth / 8;
        // With the 44100 set above, stereo 16-bit input gives 44100 * 2 * 16 = 1,411,200 bits per
        // second, the uncompressed PCM rate.
        int bitRate = sampleRate * channelCount * bitDepth;
        MediaFormatUtils.setInt(format, MediaFormat.KEY_BIT_RATE, bitRate);
        MediaFormatUtils.setInt(format, MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        codec.configure(format, null, null, flags);
    }

}
