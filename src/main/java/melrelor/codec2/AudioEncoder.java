/*
 * Configures a MediaCodec as an audio encoder. configure first checks that the input format is an
 * audio format. It then fills any missing sample rate, AAC profile, PCM encoding, channel mask,
 * bit rate and maximum input size. Finally it configures the codec in encode mode with no surface
 * and no crypto.
 */
package melrelor.codec2;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import melrelor.image.MediaFormatUtils;

public class AudioEncoder extends BaseCodec implements AudioCodecChannel{

    private static final int DEFAULT_SAMPLE_RATE = 44_100;
    private static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    public AudioEncoder() {
        super(2, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    @Override
    public void configure(MediaCodec mediaCodec) {
        if (!MediaFormatUtils.isAudioFormat(inputFormat)) {
            throw new IllegalArgumentException(getName() + " input format is not complete, input format" + inputFormat);
        }
        // These defaults are written before the reads below, so the buffer-size and bit-rate math
        // sees them.
        MediaFormatUtils.setIntIfAbsent(inputFormat, MediaFormat.KEY_SAMPLE_RATE, DEFAULT_SAMPLE_RATE);
        MediaFormatUtils.setIntIfAbsent(inputFormat, MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);
        MediaFormatUtils.setIntIfAbsent(inputFormat, MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        MediaFormatUtils.setIntIfAbsent(inputFormat, MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_STEREO);
        int channelCount = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_SAMPLE_RATE);
        int pcmBitDepth = MediaFormatUtils.getPcmBitDepth(inputFormat);
        // Input buffer size for 2048 samples per channel; stereo 16-bit gives 2 * 2048 * 16 / 8 =
        // 8192 bytes.
        int pcmSize = channelCount * 2048 * pcmBitDepth / 8;

        // The default bit rate is the uncompressed PCM rate, e.g. 44100 * 2 * 16 = 1,411,200 bits
        // per second.
        MediaFormatUtils.setIntIfAbsent(inputFormat, MediaFormat.KEY_BIT_RATE, sampleRate * channelCount * pcmBitDepth);
        MediaFormatUtils.setIntIfAbsent(inputFormat, MediaFormat.KEY_MAX_INPUT_SIZE, pcmSize);

        mediaCodec.configure(inputFormat, null, null, encodeFlag);
    }

}
