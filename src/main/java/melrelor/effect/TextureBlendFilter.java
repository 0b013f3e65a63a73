/*
 * Feeds a blend shader up to two extra textures beside the input: an overlay on unit 1 and a mask
 * on unit 2, each with its own intensity, plus a split-line position. Each image can be given as a
 * Bitmap or a Uri; setters drop the old texture, and onPreDraw loads any missing one, uploading a
 * bitmap directly or decoding a Uri on a worker and applying it back on the GL thread. onDraw
 * sends the float uniforms and a 0 or 1 flag per texture telling the shader whether it is present.
 */
package melrelor.effect;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;

import melrelor.image.BitmapUtils;
import melrelor.image.FileUtils2;
import melrelor.image.GlUtils;

public class TextureBlendFilter extends BaseFilter {
    private int texture2Location;
    private int intensityLocation;
    private int horizontalPointLocation;
    private int texture2EmptyLocation;
    private int texture3Location;
    private int texture3EmptyLocation;
    private int maskIntensityLocation;
    /**
     * -1 means no texture; any id above 0 counts as loaded in onDraw and in the load methods.
     */
    private int overlayTextureId = -1;
    private Bitmap overlayBitmap;
    private Uri overlayUri;

    /**
     * Both floats stay within 0 to 1, because the setters ignore values outside that range.
     */
    private float intensity = 0.8f;
    private float horizontalPoint = 1.0f;

    private int maskTextureId = -1; // 蒙版纹理
    private Bitmap maskBitmap;  // 蒙版位图
    private Uri maskUri;        // 蒙版URI
    private float maskIntensity = 0.8f; // 蒙版强度

    public TextureBlendFilter() {
        setFragmentShaderPath("shader/filter_fragment.glsl");
    }

    @Override
    public void onInit(int program) {
        super.onInit(program);

        texture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity"); // 通道值
        texture2EmptyLocation = GLES20.glGetUniformLocation(program, "texture2Empty"); // 是否有输入
        // 蒙版
        texture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3"); // 蒙版纹理
        maskIntensityLocation = GLES20.glGetUniformLocation(program, "maskIntensity"); // 蒙版强度
        texture3EmptyLocation = GLES20.glGetUniformLocation(program, "texture3Empty"); // 是否有输入
        // 分镜
        horizontalPointLocation = GLES20.glGetUniformLocation(program, "horizontalPoint"); // 分镜线的位置
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        loadOverlayTexture();
        loadMaskTexture();
    }

    @Override
    public void onDraw() {
        super.onDraw();

        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(maskIntensityLocation, maskIntensity);
        // The flags are cleared every frame and set to 1 below only for textures actually loaded,
        // so a deleted texture is never reported as present.
        GLES20.glUniform1f(texture3EmptyLocation, 0f);
        GLES20.glUniform1f(texture2EmptyLocation, 0f);
        GLES20.glUniform1f(horizontalPointLocation, horizontalPoint);
        // 设置第2个纹理
        if (overlayTextureId > 0) {
            GLES20.glUniform1f(texture2EmptyLocation, 1f);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId); // 先开启再绑定
            GLES20.glUniform1i(texture2Location, 1);
        }
        // 设置第3个纹理
        if (maskTextureId > 0) {
            GLES20.glUniform1f(texture3EmptyLocation, 1f); // 有输入
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId); // 先开启再绑定
            GLES20.glUniform1i(texture3Location, 2);
        }
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // Resetting to -1 lets the next onPreDraw rebuild each texture from the kept bitmap or
        // Uri.
        GlUtils.deleteTexture(overlayTextureId);
        overlayTextureId = -1;
        GlUtils.deleteTexture(maskTextureId);
        maskTextureId = -1;
    }

    // 设置覆盖图像
    public void setOverlayBitmap(Bitmap bitmap) {
        overlayUri = null;
        GlUtils.deleteTexture(overlayTextureId);
        overlayTextureId = -1;
        // No texture is made here; loadOverlayTexture creates it on the next pre-draw, on the GL
        // thread.
        overlayBitmap = bitmap;
    }

    // 加载覆盖纹理
    private void loadOverlayTexture() {
        if (overlayTextureId > 0) return;

        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            // A kept bitmap is reused after onRestore as long as it has not been recycled.
            overlayTextureId = GlUtils.createTextureFromBitmap(overlayBitmap);
        } else if (overlayUri != null) {
            runAsync(this::decodeOverlayUri);
        }
    }

    private void decodeOverlayUri() {
        // The Uri is captured before decoding so the result is discarded, and its bitmap recycled,
        // when setOverlayUri has changed it meanwhile.
        final Uri uri = overlayUri;
        final Bitmap bitmap = FileUtils2.decodeBitmap(uri);
        runOnGlThread(() -> {
            if (uri != overlayUri) {
                BitmapUtils.recycleSafely(bitmap);
                return;
            }
            applyOverlayBitmap(bitmap);
        });
    }

    private void applyOverlayBitmap(Bitmap bitmap) {
        GlUtils.deleteTexture(overlayTextureId);
        overlayTextureId = GlUtils.createTextureFromBitmap(bitmap);
        // The decoded bitmap is recycled right after upload, so after onRestore the Uri is decoded
        // again.
        BitmapUtils.recycleSafely(bitmap);
    }

    public void setOverlayUri(Uri uri) {
        overlayBitmap = null;
        GlUtils.deleteTexture(overlayTextureId);
        overlayTextureId = -1;
        overlayUri = uri;
    }

    // 设置强度
    public void setIntensity(float value) {
        if (value < 0.0f || value > 1.0f) return;

        this.intensity = value;
    }

    // 设置分镜线
    public void setHorizontalPoint(float value) {
        if (value < 0.0f || value > 1.0f) return;

        this.horizontalPoint = value;
    }

    // 设置遮罩图像
    public void setMaskBitmap(Bitmap bitmap) {
        maskUri = null;
        GlUtils.deleteTexture(maskTextureId);
        maskTextureId = -1;
        maskBitmap = bitmap;
        // Unlike setOverlayBitmap, this creates the GL texture at once, so it must be called on
        // the GL thread.
        maskTextureId = GlUtils.createTextureFromBitmap(maskBitmap);
    }

    // 设置遮罩URI
    public void setMaskUri(Uri uri) {
        maskBitmap = null;
        GlUtils.deleteTexture(maskTextureId);
        maskTextureId = -1;
        maskUri = uri;
        // Starts the decode immediately instead of waiting for the next pre-draw.
        runAsync(this::decodeMaskUri);
    }

    private void decodeMaskUri() {
        final Bitmap bitmap = FileUtils2.decodeBitmap(maskUri);
        runOnGlThread(() -> applyMaskBitmap(bitmap));
    }

    private void applyMaskBitmap(Bitmap bitmap) {
        GlUtils.deleteTexture(maskTextureId);
        // Replaces whatever mask texture exists and recycles the decoded bitmap.
        maskTextureId = GlUtils.createTextureFromBitmap(bitmap);
        BitmapUtils.recycleSafely(bitmap);
    }

    private void loadMaskTexture() {
        if (maskTextureId > 0) return;

        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskTextureId = GlUtils.createTextureFromBitmap(maskBitmap);
        } else if (maskUri != null) {
            // Reached when a restore cleared the texture and only a Uri remains.
            runAsync(this::decodeMaskUriAsync);
        }
    }

    private void decodeMaskUriAsync() {
        final Bitmap bitmap = FileUtils2.decodeBitmap(maskUri);
        runOnGlThread(() -> applyMaskBitmapAsync(bitmap));
    }

    private void applyMaskBitmapAsync(Bitmap bitmap) {
        GlUtils.deleteTexture(maskTextureId);
        maskTextureId = GlUtils.createTextureFromBitmap(bitmap);
        BitmapUtils.recycleSafely(bitmap);
    }

    // 设置遮罩透明度
    public void setMaskIntensity(float value) {
        // For example, 1.5 is ignored and the previous strength stays.
        if (value < 0.0f || value > 1.0f) return;

        this.maskIntensity = value;
    }
}
