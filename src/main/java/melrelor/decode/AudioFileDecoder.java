/*
 * Decodes the audio track of a file by passing FrameType.AUDIO to FileDecoder.
 */
package melrelor.decode;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;

/**
 * AudioFileDecoder 是 FileDecoder 的实现类，用于专门解码音频文件.
 */
public class AudioFileDecoder extends FileDecoder {
  public AudioFileDecoder(String path) {
    super(path, FrameType.AUDIO);
  }
}
