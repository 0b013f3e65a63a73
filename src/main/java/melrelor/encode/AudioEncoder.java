/*
 * Sets up an AAC encoder: the AAC mime type and a 128 * 1024 bit rate go to BaseEncoder, and when
 * the encoder reports a format, onFormatChanged adds defaults for sample rate, AAC profile,
 * channel mask, bit rate and maximum input size.
 */
package melrelor.encode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.MediaCodecFrame;

public class AudioEncoder extends BaseEncoder {

  public static final String AAC_MIME = "audio/mp4a-latm";

  private static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

  private static final int SAMPLE_RATE = 44100;

  private static final int BITRATE = 128 * 1024;

  private static final int MAX_INPUT_SIZE = 12 * 1024;

  public AudioEncoder() {
    super(FrameType.AUDIO, AAC_MIME, BITRATE);
  }

  @Override
  public void onFormatChanged(MediaCodecFrame codec, MediaFormat format) {
    if (!format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
      format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
    }
    if (!format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
      format.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);
    }
    if (!format.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
      format.setInteger(MediaFormat.KEY_CHANNEL_MASK, 16);
    }
    if (!format.containsKey(MediaFormat.KEY_BIT_RATE)) {
      format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
    }
    if (!format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
      format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
    }
  }
}
