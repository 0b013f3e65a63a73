/*
 * Configures a MediaCodec as a video encoder after checking the input format.
 */
package melrelor.codec2;

import android.media.MediaCodec;

import melrelor.image.MediaFormatUtils;

public class VideoEncoder extends BaseCodec {

    public VideoEncoder() {
        super(1, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Rejects an incomplete video format; otherwise configures with the input format as given, no
     * surface and no crypto.
     */
    @Override
    protected void configure(MediaCodec mediaCodec) {
        if (!MediaFormatUtils.isVideoFormat(inputFormat)) {
            throw new IllegalArgumentException(getName() + " input format is not complete, input format" + inputFormat);
        }
        mediaCodec.configure(inputFormat, null, null, encodeFlag);
    }

}
