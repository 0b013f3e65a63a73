/*
 * Blends frames of a media clip over the incoming image. The constructor builds a single-clip
 * pipeline whose keyframe applies splitFragmentShader over the whole duration, and creates an
 * external OES texture. The first init builds a timeline sized to this filter, gives a
 * DualRenderer a SurfaceTexture on that texture, and starts it. Each draw then latches the newest
 * frame with updateTexImage and binds it beside the base input, and BLEND_FRAGMENT_SHADER combines
 * the two. release frees the renderer and the SurfaceTexture, so a later init builds them again.
 */
package framework.effect;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderData;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import melrelor.media2.MediaFile;
import framework.util2.GlUtils;

public class SurfaceTextureFilter extends BaseFilter implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Screen blend: 1 - (1 - a)(1 - b) can only brighten, so channels of 0.5 and 0.5 give 0.75,
     * and alpha is forced to 1. The clip is sampled with uv.y flipped to 1 - uv.y.
     */
    private static final String BLEND_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +

            "uniform samplerExternalOES inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture;\n" +

            " void main() {\n" +

            "    vec2 uv = textureCoordinate;\n" +
            "    vec4 rgba1 = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    uv.y = 1.0 - uv.y;\n" +
            "    vec4 rgba2 = texture2D(inputImageTexture2, uv);\n" +

            "    gl_FragColor = 1.0 - (1.0 - rgba1) * (1.0 - rgba2);\n" +
            "    gl_FragColor.a = 1.0;\n" +
            "}\n";

    MediaFile imageSource;
    DualRenderer renderer;
    TrimmableClip pipeline;
    SurfaceTexture surfaceTexture;
    /**
     * External OES texture that the SurfaceTexture fills with frames and that draw binds to unit
     * 30.
     */
    int textureId;
    int textureLocation;

    public SurfaceTextureFilter(String path) {
        setFragmentShader(BLEND_FRAGMENT_SHADER);
        imageSource = new MediaFile(path);

        pipeline = new TrimmableClip(imageSource);
        pipeline.setForcedAnimated(true);
        pipeline.setMuted(false);
        pipeline.setPlayMode(2);
        RenderData params = new RenderData();
        params.setFragmentShader(splitFragmentShader);
        Keyframe2<RenderData> renderEntity = new Keyframe2<>();
        renderEntity.setStartTime(0);
        // The keyframe and the trim both span the full source duration, so the split shader
        // applies to the whole clip.
        renderEntity.setEndTime(imageSource.getDuration());
        renderEntity.setRenderData(params);
        pipeline.addKeyframe(renderEntity);
        pipeline.setStartTrim(0);
        pipeline.setEndTrim(imageSource.getDuration());
        textureId = GlUtils.createOesTexture();
    }

    private void initPipeline() {
        // the source frame holds the color in its left half and the alpha in its right half
        float imageRatio = (float) (imageSource.getWidth() / 2) / imageSource.getHeight();
        float ratio = (float) getWidth() / (float) getHeight();
        float dw = getWidth();
        float dh = getHeight();
        // Fits the half-frame inside the filter. For a 1080 by 1920 filter the ratio is 0.5625,
        // which is not above 0.75, so dw stays 1080 and dh becomes 1080 / 0.75 = 1440.
        if (ratio > imageRatio) {
            dw = dh * imageRatio;
        } else {
            dh = dw / imageRatio;
        }

        // In that example the else branch gives 1920 / 1440, about 1.33, which is stored as the
        // clip size.
        float scale = ratio > imageRatio ? getWidth() / dw : getHeight() / dh;
        pipeline.size = scale;

        pipeline.setAspectRatio(imageRatio);
        pipeline.setPlayMode(1);
        Timeline2 context = new Timeline2(getWidth(), getHeight());
        context.getRootNode().addChild(pipeline);
        renderer = new DualRenderer(context);
        renderer.setRunning(true);
        surfaceTexture = new SurfaceTexture(textureId);
        // The buffer uses the same size the timeline was built with.
        surfaceTexture.setDefaultBufferSize(getWidth(), getHeight());
        renderer.setPreviewTexture(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    public void activate() {
        if (renderer != null) {
            renderer.start8();
        }
    }

    public void pause() {
        renderer.stop();
    }

    public void start() {
        renderer.start8();
    }

    @Override
    public void release() {
        super.release();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void init(int program) {
        super.init(program);
        // Only the first init, or the first one after release, builds and starts the pipeline; any
        // other init just looks up the sampler location again for the new program.
        if (renderer == null) {
            initPipeline();
            activate();
        }
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");
    }

    @Override
    public void draw() {
        // Must run before drawing so the OES texture holds the latest frame, and it needs the GL
        // context that owns textureId to be current.
        surfaceTexture.updateTexImage();
        super.draw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE30);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The sampler index 30 must match the GL_TEXTURE30 unit made active above.
        GLES20.glUniform1i(textureLocation, 30);
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Packs the source frame into RGBA. The color comes from the left half, at x halved, and the
     * alpha comes from the blue channel of the matching point in the right half, at x halved plus
     * 0.5.
     */
    private final String splitFragmentShader = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 leftColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n" +
            "    vec4 rightColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y));\n" +
            "    gl_FragColor = vec4(leftColor.rgb, rightColor.b);\n" +
            "}\n";

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
