/*
 * Feeds a blend shader two optional extra images and a horizontal split point: a second texture
 * with an intensity, and a third texture with a mask intensity. Each image comes either from a
 * bitmap or from a Uri that is decoded in the background and uploaded later on the GL thread.
 * prepare creates whichever texture is missing before drawing. draw tells the shader through the
 * texture2Empty and texture3Empty flags which textures are bound. The float setters ignore values
 * outside [0, 1].
 */
package framework.effect;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;

import framework.util2.BitmapUtils;
import framework.util2.FileUtils;
import framework.util2.GlUtils;

public class TextureBlendFilter extends BaseFilter {

    private int inputTexture2Location;
    private int intensityLocation;
    private int inputTexture3Location;
    private int maskIntensityLocation;
    private int texture2EmptyLocation;
    private int texture3EmptyLocation;
    private int horizontalPointLocation;

    private Bitmap bitmap2;
    /**
     * -1 means no texture; draw binds only ids above 0.
     */
    private int texture2Id = -1;
    private float intensity = 0.8f;
    private float horizontalPoint = 1f;

    private Bitmap bitmap3;
    private int texture3Id = -1;
    private float maskIntensity = 0.8f;
    private Uri uri2;
    private Uri uri3;

    public TextureBlendFilter() {
        setFragmentShaderAsset("shader/filter_fragment.glsl");
    }

    @Override
    public void init(int program) {
        super.init(program);
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        texture2EmptyLocation = GLES20.glGetUniformLocation(program, "texture2Empty");
        inputTexture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");
        maskIntensityLocation = GLES20.glGetUniformLocation(program, "maskIntensity");
        texture3EmptyLocation = GLES20.glGetUniformLocation(program, "texture3Empty");
        horizontalPointLocation = GLES20.glGetUniformLocation(program, "horizontalPoint");
    }

    @Override
    public void prepare() {
        super.prepare();
        // Called on every prepare, but both ensure methods return at once when their texture
        // already exists.
        ensureTexture2();
        ensureTexture3();
    }

    @Override
    public void draw() {
        super.draw();
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(maskIntensityLocation, maskIntensity);
        // Both flags are cleared first and set to 1 only for textures actually bound, so a missing
        // image reads as 0 in the shader.
        GLES20.glUniform1f(texture3EmptyLocation, 0f);
        GLES20.glUniform1f(texture2EmptyLocation, 0f);
        GLES20.glUniform1f(horizontalPointLocation, horizontalPoint);
        if (texture2Id > 0) {
            GLES20.glUniform1f(texture2EmptyLocation, 1f);
            // The extra images use units 1 and 2, and the sampler indices passed to glUniform1i
            // must match those units.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
            GLES20.glUniform1i(inputTexture2Location, 1);
        }
        if (texture3Id > 0) {
            GLES20.glUniform1f(texture3EmptyLocation, 1f);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3Id);
            GLES20.glUniform1i(inputTexture3Location, 2);
        }
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(texture2Id);
        texture2Id = -1;
        GlUtils.deleteTexture(texture3Id);
        texture3Id = -1;
    }

    public void setTexture2(Bitmap bitmap) {
        // Bitmap and Uri sources exclude each other: setting one clears the other and drops the
        // old texture, so the next prepare uploads from the new source.
        uri2 = null;
        GlUtils.deleteTexture(texture2Id);
        texture2Id = -1;
        bitmap2 = bitmap;
    }

    private void ensureTexture2() {
        if (texture2Id > 0) {
            return;
        }
        // A bitmap source is uploaded right away on this thread; a recycled bitmap falls through
        // to the Uri check.
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            texture2Id = GlUtils.createTexture(bitmap2);
            return;
        }
        if (uri2 != null) {
            // Decoding runs off the GL thread, and texture2Id stays -1 until the upload task has
            // run.
            runInBackground(this::decodeTexture2);
        }
    }

    private void decodeTexture2() {
        // Captures the Uri in use when decoding starts. The GL-thread task compares it by
        // reference with uri2 and recycles the bitmap if setTexture2Uri or setTexture2 changed the
        // source in the meantime.
        Uri uri = uri2;
        Bitmap bitmap = FileUtils.loadBitmap(uri);
        runOnGlThread(() -> {
            if (uri != uri2) {
                BitmapUtils.recycle(bitmap);
                return;
            }
            uploadTexture2(bitmap);
        });
    }

    private void uploadTexture2(Bitmap bitmap) {
        GlUtils.deleteTexture(texture2Id);
        texture2Id = GlUtils.createTexture(bitmap);
        // The decoded bitmap is recycled once uploaded, so only the GL texture remains.
        BitmapUtils.recycle(bitmap);
    }

    public void setTexture2Uri(Uri uri2) {
        bitmap2 = null;
        GlUtils.deleteTexture(texture2Id);
        texture2Id = -1;
        this.uri2 = uri2;
    }

    public void setIntensity(float intensity) {
        if (intensity < 0 || intensity > 1) {
            return;
        }
        this.intensity = intensity;
    }

    public void setHorizontalPoint(float horizontalPoint) {
        if (horizontalPoint < 0 || horizontalPoint > 1) {
            return;
        }
        this.horizontalPoint = horizontalPoint;
    }

    public void setTexture3(Bitmap bitmap) {
        uri3 = null;
        GlUtils.deleteTexture(texture3Id);
        texture3Id = -1;
        bitmap3 = bitmap;
        // Unlike setTexture2, this uploads at once, so it has to be called with the GL context
        // current.
        texture3Id = GlUtils.createTexture(bitmap3);
    }

    public void setTexture3Uri(Uri uri) {
        bitmap3 = null;
        GlUtils.deleteTexture(texture3Id);
        texture3Id = -1;
        uri3 = uri;
        // Queues the decode right away instead of waiting for the next prepare.
        runInBackground(this::decodeTexture3);
    }

    private void decodeTexture3() {
        Bitmap bitmap = FileUtils.loadBitmap(uri3);
        runOnGlThread(() -> uploadTexture3(bitmap));
    }

    private void uploadTexture3(Bitmap bitmap) {
        GlUtils.deleteTexture(texture3Id);
        texture3Id = GlUtils.createTexture(bitmap);
        BitmapUtils.recycle(bitmap);
    }

    private void ensureTexture3() {
        if (texture3Id > 0) {
            return;
        }
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            // As with texture 2, a live bitmap is uploaded directly and a recycled one falls
            // through to the Uri.
            texture3Id = GlUtils.createTexture(bitmap3);
            return;
        }
        if (uri3 != null) {
            // Decodes in the background and uploads on the GL thread, the same way setTexture3Uri
            // does.
            runInBackground(this::decodeTexture3Uri);
        }
    }

    private void decodeTexture3Uri() {
        Bitmap bitmap = FileUtils.loadBitmap(uri3);
        runOnGlThread(() -> uploadTexture3Uri(bitmap));
    }

    private void uploadTexture3Uri(Bitmap bitmap) {
        GlUtils.deleteTexture(texture3Id);
        texture3Id = GlUtils.createTexture(bitmap);
        BitmapUtils.recycle(bitmap);
    }

    public void setMaskIntensity(float maskIntensity) {
        if (maskIntensity < 0 || maskIntensity > 1) {
            return;
        }
        this.maskIntensity = maskIntensity;
    }
}
