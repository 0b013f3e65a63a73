/*
 * Acts as an audio renderer that exposes its media clock only when its index is 0. Several of
 * these can then be enabled together, because ExoPlayer accepts only one enabled renderer that
 * provides a clock.
 */
package melrelor.player;

import android.content.Context;

import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MediaClock;

public class LimitedAudioRenderer extends MediaCodecAudioRenderer {
    private int index;

    public LimitedAudioRenderer(int index, Context context, MediaCodecSelector mediaCodecSelector) {
        super(context, mediaCodecSelector);
        this.index = index;
    }

    @Override
    public MediaClock getMediaClock() {
        if (index == 0) {
            return super.getMediaClock();
        } else {
            return null;
        }
    }
}
