/*
 * Plays a video file through the media kit's timeline renderer into an OES SurfaceTexture and
 * screen-blends those frames over the filter's input texture. The constructor builds the clip with
 * a keyframe whose shader packs the left half's colour and the right half's blue channel into one
 * frame. onInit builds the timeline, renderer and SurfaceTexture the first time or after
 * onRestore, and onDraw latches the newest frame and binds it on unit 30. onRestore tears down the
 * renderer so a later onInit rebuilds it, while onDestroy also frees the OES texture.
 */
package melrelor.effect;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.FilterParams;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import melrelor.image.GlUtils;
import melrelor.media2.MediaFile;

public class ExternalSurfaceFilter extends BaseFilter implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Screen blend of the two inputs, 1 - (1 - a)(1 - b), with y flipped for the video sample and
     * alpha forced to 1.
     */
    private static final String BLEND_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + " void main() {\n"
            + "    vec2 uv = textureCoordinate;\n"
            + "    vec4 rgba1 = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    uv.y = 1.0 - uv.y;\n"
            + "    vec4 rgba2 = texture2D(inputImageTexture2, uv);\n"
            + "    gl_FragColor = 1.0 - (1.0 - rgba1) * (1.0 - rgba2);\n"
            + "    gl_FragColor.a = 1.0;\n"
            + "}\n";
    /**
     * Reads each output pixel from both halves of the source: rgb from the left half and the right
     * half's blue channel written as alpha.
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
    MediaFile inputSource;
    TrimmableClip pipeline;
    DualRenderer renderer;
    SurfaceTexture surfaceTexture;
    int textureId;
    int textureLocation2;

    public ExternalSurfaceFilter(String path) {
        setFragmentSource(BLEND_FRAGMENT_SHADER);

        inputSource = new MediaFile(path);
        pipeline = new TrimmableClip(inputSource);
        pipeline.setEnabled(true);
        pipeline.setMuted(false);
        pipeline.setFillMode(2);
        FilterParams params = new FilterParams();
        params.setFragmentShader(splitFragmentShader);
        Keyframe2<FilterParams> keyframe = new Keyframe2<>();
        keyframe.setIndex(0);
        keyframe.setTimestamp(inputSource.getVideoDurationMs());
        keyframe.setParams(params);
        pipeline.addKeyframe(keyframe);
        pipeline.setLayer(0);
        pipeline.setDurationMs(inputSource.getVideoDurationMs());

        // Created once here and reused by every SurfaceTexture that setupRenderChain makes; it is
        // freed only in onDestroy.
        textureId = GlUtils.createOesTexture();
    }

    private void setupRenderChain() {
        // The aspect uses half the source width because the split shader folds two halves into one
        // frame, halved with integer division. Example: a 1920x1080 source gives 960/1080 ≈ 0.889,
        // and a 1080x1920 screen (ratio 0.5625) takes the else branch, scale = 1920 / (1080 /
        // 0.889) ≈ 1.58.
        float inputRatio = (float) (inputSource.getWidth() / 2) / inputSource.getHeight();
        float screenRatio = (float) getScreenWidth() / getScreenHeight();

        float scale;
        if (screenRatio > inputRatio) {
            scale = getScreenWidth() / (getScreenHeight() * inputRatio);
        } else {
            scale = getScreenHeight() / (getScreenWidth() / inputRatio);
        }


        pipeline.setScaleX(scale);
        pipeline.setScaleY(scale);
        pipeline.setAspectRatio(inputRatio);
        pipeline.setFillMode(1);

        Timeline2 timeline = new Timeline2(getScreenWidth(), getScreenHeight());
        timeline.getRootNode().addChild(pipeline);

        renderer = new DualRenderer(timeline);
        renderer.setRunning(true);

        // Bound to the OES texture so the renderer's output lands in textureId, with a buffer
        // matching the screen size.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(getScreenWidth(), getScreenHeight());
        renderer.setPreviewTexture(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    public void startRendering() {
        if (renderer != null) {
            renderer.start8();
        }
    }

    public void pauseRendering() {
        renderer.stop();
    }

    public void resumeRendering() {
        renderer.start8();
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // Nulling renderer makes the next onInit call setupRenderChain again with a fresh
        // SurfaceTexture.
        if (renderer != null) {
            renderer.stop();
            surfaceTexture.release();
            renderer = null;
        }
    }

    @Override
    public void onInit(int programHandle) {
        super.onInit(programHandle);
        if (renderer == null) {
            setupRenderChain();
            startRendering();
        }
        textureLocation2 = GLES20.glGetUniformLocation(programHandle, "inputImageTexture2");
    }

    @Override
    public void onDraw() {
        // Latches the most recent video frame into the OES texture; this must run on the thread
        // that owns the GL context.
        surfaceTexture.updateTexImage();
        super.onDraw();
        // 设置第2个纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE30);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId); // 先开启再绑定
        // The sampler value 30 must match the GL_TEXTURE30 unit activated above.
        GLES20.glUniform1i(textureLocation2, 30);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            renderer.stop();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        GlUtils.deleteTexture(textureId);
    }
}
