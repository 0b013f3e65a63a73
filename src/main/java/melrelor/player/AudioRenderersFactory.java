/*
 * Replaces the default audio renderers with a configurable number of LimitedAudioRenderer
 * instances, each given its position in the list as its index. Only index 0 supplies the playback
 * clock, so the extra renderers play in step with the first. AudioTrackSelector then gives each of
 * these renderers its own audio track group, which lets several audio streams play at the same
 * time.
 */
package melrelor.player;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

public class AudioRenderersFactory extends DefaultRenderersFactory {

    /**
     * Read only when the player builds its renderers, so a change through the setter affects only
     * renderers built afterwards.
     */
    public int rendererCount;
    /**
     * Holds the renderers from the most recent build; it is cleared before each build so the lists
     * never pile up.
     */
    private final List<LimitedAudioRenderer> renderers = new ArrayList<>();
    private final List<AudioSink> audioSinks = new ArrayList<>();

    public AudioRenderersFactory(int rendererCount, Context context) {
        super(context);
        this.rendererCount = rendererCount;
    }

    public int getRendererCount() {
        return rendererCount;
    }

    public void setRendererCount(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    /**
     * Adds rendererCount renderers in order and no other audio renderer. For example, a count of 2
     * adds renderers 0 and 1 to out, and only renderer 0 exposes a media clock. A count of zero or
     * less adds no audio renderers.
     */
    @Override
    protected void buildAudioRenderers(Context context, @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode, MediaCodecSelector mediaCodecSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys, boolean enableDecoderFallback, AudioProcessor[] audioProcessors, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        renderers.clear();
        for (int i = 0; i < rendererCount; i++) {
            LimitedAudioRenderer audioRenderer = new LimitedAudioRenderer(i, context, MediaCodecSelector.DEFAULT);
            out.add(audioRenderer);
            renderers.add(audioRenderer);
        }
    }

}
