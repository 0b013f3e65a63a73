/*
 * Decoder set up for the audio track of the file at the given path.
 */
package framework.decode;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;

public class AudioDecoder extends BaseDecoder {
    public AudioDecoder(String path) {
        super(path, FrameType.AUDIO);
    }
}
