/*
 * Draws pooled GL frames onto a window surface built from a VideoDecoder and passes the codec's
 * output buffers on as copied frames. onStart builds the codec, the surface wrapper and a GL
 * renderer. onStartOnce starts the codec. queue renders each frame with its timestamp and then
 * recycles it. onPump drains output buffers and forwards them through notifyFrame, and format
 * changes go out through notifyFormat. The codec field stays null until onStart, so queue and
 * onPump need onStart to run first. onFinish releases the codec and both renderers.
 */
package melrelor.decode2;

import android.media.MediaFormat;

import com.jalnelix.android.lib.media.mediakit.core.codec.BaseCodec;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecBuffer;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecState;
import com.jalnelix.android.lib.media.mediakit.core.codec.DecoderConfig;
import com.jalnelix.android.lib.media.mediakit.core.codec.VideoDecoder;
import com.jalnelix.android.lib.media.mediakit.core.opengl.FxaaWindowSurface;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTextureRenderer;

public class FrameDecoder extends MediaDecoder<PooledFrame>
        implements BaseCodec.OutputFormatListener {
    private GlTextureRenderer glRenderer;
    private FxaaWindowSurface textureRenderer;
    private VideoDecoder codec;
    private DecoderConfig codecConfig;

    public FrameDecoder(DecoderConfig config) {
        this.codecConfig = config;
    }

    @Override
    protected void onStart() {
        codec = new VideoDecoder(codecConfig);
        codec.setOutputFormatListener(this::onOutputFormat);
        codec.prepare();
        // The window surface wraps the surface the codec exposes, so the frames that queue draws
        // land on the codec's surface.
        textureRenderer = FxaaWindowSurface.create(codec.getOutputSurface());
        glRenderer = new GlTextureRenderer();
    }

    @Override
    protected void onFinish() {
        codec.release();
        glRenderer.releaseSurface();
        textureRenderer.releaseSurface();
    }

    @Override
    public boolean hasOutput() {
        // The field is copied to a local so the null check and the state read see the same codec;
        // before onStart this returns false.
        VideoDecoder decoder = codec;
        return decoder != null && decoder.getState() == CodecState.END;
    }

    @Override
    protected void onStartOnce() {
        codec.start();
    }

    /** No more frames: the encoder finishes its output. */
    public void signalEndOfInput() {
        codec.signalEndOfInput();
    }

    @Override
    public void queue(PooledFrame frame) {
        if (frame == null) {
            return;
        }
        // 先获取帧的GL纹理
        GlTexture texture = frame.getGlFrame();
        // 把纹理传递给GL渲染器
        glRenderer.setTexture(texture);
        // 传递帧的时间戳
        textureRenderer.setPresentationTimeNanos(frame.getMicros() * 1000L);
        // 更新宽高到GL那里
        glRenderer.setWidth(codecConfig.getWidth());
        glRenderer.setHeight(codecConfig.getHeight());
        textureRenderer.drawFrameConditionalBlend(glRenderer);
        // The frame goes back to its pool once drawn, so callers must not touch it after queue
        // returns.
        frame.recycle();
    }

    @Override
    protected void onPump() {
        if (codec.isActive()) {
            codec.fetchOutputBuffer();
            CodecBuffer buffer = codec.peekOutputBuffer();
            if (buffer != null) {
                // The bytes are copied into a frame sized by the buffer info, which lets the codec
                // buffer be released right after notifyFrame; each pump handles at most one
                // buffer.
                OutputFrame2 frame = OutputFrame2.obtain(buffer.getBufferInfo().size);
                frame.setIndex(1);
                frame.copyFrom(buffer.getBuffer(), buffer.getBufferInfo());
                notifyFrame(frame);
                codec.releaseOutput();
            }
        }
    }

    @Override
    public void onOutputFormat(MediaFormat format) {
        notifyFormat(format);
    }

    @Override
    protected boolean onPrepare() {
        return true;
    }
}
