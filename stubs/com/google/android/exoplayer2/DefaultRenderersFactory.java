// Stand-in for ExoPlayer 2.11's DefaultRenderersFactory (com.google.android.exoplayer2); decoders and renderers are not rebuilt.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

public class DefaultRenderersFactory implements RenderersFactory {
    /** Whether extension renderers are used: EXTENSION_RENDERER_MODE_OFF (0), _ON (1) or _PREFER (2). */
    public @interface ExtensionRendererMode {
    }

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    /** The audio renderers of a player, in the order the player uses them. */
    public Renderer[] createRenderers(Handler eventHandler, AudioRendererEventListener audioListener) {
        ArrayList<Renderer> out = new ArrayList<>();
        buildAudioRenderers(context, EXTENSION_RENDERER_MODE_OFF, MediaCodecSelector.DEFAULT, null, false, false,
                new AudioProcessor[0], eventHandler, audioListener, out);
        return out.toArray(new Renderer[0]);
    }

    protected void buildAudioRenderers(Context context, @ExtensionRendererMode int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector,
                                       DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       boolean playClearSamplesWithoutKeys, boolean enableDecoderFallback,
                                       AudioProcessor[] audioProcessors, Handler eventHandler,
                                       AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        out.add(new MediaCodecAudioRenderer(context, mediaCodecSelector));
    }
}
