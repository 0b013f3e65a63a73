/*
 * Draws one sticker as a textured quad, either from a sequence of still frames or from a GIF
 * source. The constructor picks the sources once. Each update uploads textures, advances the still
 * frame by elapsed time, and rebuilds the MVP matrix from the sticker's translation, rotation and
 * size against the orthographic projection set in onSizeChanged. reset frees the GL textures and
 * drops gifDrawable, so a later update recreates them from the kept sources; destroy recycles
 * URI-loaded bitmaps and empties the frame list.
 */
package melrelor.effect;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import melrelor.image.GlUtils;
import melrelor.image.MediaLog;

public class StickerRenderer extends BaseFilter {
    private GpuSticker sticker;

    private float[] mvpMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] modelMatrix = new float[16];

    /**
     * Pixel size of the drawn quad, taken from the last uploaded frame or from the GIF; used by
     * both updateMatrix and hitTest.
     */
    private float stickerWidth = 0;
    private float stickerHeight = 0;

    private List<StickerFrame> frames = new ArrayList<>();
    /**
     * Position from which advanceFrame searches for the next frame that has a texture.
     */
    private int frameIndex = 0;

    /**
     * Zero means no frame has been shown yet, so the next advanceFrame shows one without waiting.
     */
    private long lastFrameTime = 0;
    private int textureId = -1;

    /**
     * Created lazily in prepareGif from gifSource and cleared in reset.
     */
    private pl.droidsonroids.gif.j gifDrawable;
    private UriSource gifSource;
    /**
     * Allocated once in allocGifTexture; while positive, getTextureId returns it instead of
     * textureId.
     */
    private int gifTextureId = -1;
    private int gifFrameIndex = 0;
    /**
     * Set through setTime; advanceFrame measures frame duration against it.
     */
    private long currentTime;


    public StickerRenderer(GpuSticker sticker) {
        this.sticker = sticker;
        loadSources();
    }

    public void setSticker(GpuSticker sticker) {
        this.sticker = sticker;
    }

    /**
     * For a non-GIF sticker, a live bitmap wins over the file list, and the file list wins over a
     * resource id. For a GIF, a resource id wins over the file list, and only the first file is
     * used. A GIF sticker therefore gets no still frames, and a still sticker gets no gifSource.
     */
    private void loadSources() {
        if (!sticker.isGif(getContext())) {
            if (sticker.getBitmap() != null && !sticker.getBitmap().isRecycled()) {
                frames.add(new StickerFrame(sticker.getBitmap()));
            } else if (sticker.getFileList() != null && sticker.getFileList().size() > 0) {
                for (File f : sticker.getFileList()) {
                    if (f == null || !f.exists()) continue;
                    // Names ending in "gif" (any case) are skipped, so a mixed list yields only
                    // still frames.
                    if (f.getName().toLowerCase().endsWith("gif")) continue;
                    frames.add(new StickerFrame(Uri.fromFile(f)));
                }
            } else if (sticker.getResId() > 0) {
                frames.add(new StickerFrame(resourceUri(sticker.getResId())));
            }
        } else {
            if (sticker.getResId() > 0) {
                gifSource = new UriSource(resourceUri(sticker.getResId()));
            } else if (sticker.getFileList() != null && sticker.getFileList().size() > 0) {
                gifSource = new UriSource(Uri.fromFile(sticker.getFileList().get(0)));
            }
        }
    }

    @Override
    public void update() {
        // Textures and sizes are prepared before updateMatrix, because the matrix uses
        // stickerWidth and stickerHeight.
        super.update();
        if (gifSource != null) {
            prepareGif();
            allocGifTexture();
        } else {
            prepareFrames();
            advanceFrame();
        }
        initTranslate();
        updateMatrix();
    }

    /**
     * Shows the first frame at or after frameIndex that already has a texture, then moves
     * frameIndex past it.
     */
    private void advanceFrame() {
        long elapsedTime = currentTime - lastFrameTime;

        // Holds the current frame for getFrameGifSpeed() * 1000 time units. For example, with
        // speed 0.1 and lastFrameTime 500, currentTime 550 returns early and 600 advances.
        if ((sticker.getFrameGifSpeed() * 1000 - elapsedTime) > 0 && lastFrameTime > 0) {
            return;
        }

        boolean advanced = false;

        for (int i = 0; i < frames.size(); i++) {
            int tId = frames.get(i).getTextureId();
            if (i >= frameIndex && tId > 0) {
                advanced = true;
                this.textureId = tId;
                lastFrameTime = currentTime;
                frameIndex = i + 1;
                // Wraps after the last frame: with three frames, showing index 2 sets frameIndex
                // to 3, which becomes 0.
                if (frameIndex > frames.size() - 1) {
                    frameIndex = 0;
                }
                break;
            }
        }
        // No frame at or after frameIndex has a texture yet, so the next search restarts from 0;
        // textureId keeps the frame already shown.
        if (!advanced) {
            frameIndex = 0;
        }
    }

    public void setTime(long currentTime) {
        this.currentTime = currentTime;
        // A time of 0 restarts playback, so the first frame is shown at once instead of waiting
        // out the hold.
        if (currentTime == 0) lastFrameTime = 0;
    }

    /**
     * Frames with neither a texture nor a live bitmap are decoded in a task queued with
     * runOnGlThread, and a later update uploads them.
     */
    private void prepareFrames() {
        for (final StickerFrame f : frames) {
            if (f.needsLoading()) {
                runOnGlThread(() -> loadBitmap(f));
                continue;
            }
            Bitmap b = f.getBitmap();
            if (f.getTextureId() <= 0 && b != null && !b.isRecycled()) {
                f.setTextureId(GlUtils.createTextureFromBitmap(b));

                int w = f.getBitmap().getWidth();
                int h = f.getBitmap().getHeight();

                // A positive sticker width fixes the width and keeps the aspect ratio; for
                // example, width 300 and a 200x100 bitmap give 300x150. Otherwise the bitmap's
                // pixel size is used.
                float sw = sticker.getWidth(getScreenWidth());
                if (sw > 0) {
                    stickerWidth = sw;
                    stickerHeight = sw * h / w;
                } else {
                    stickerWidth = w;
                    stickerHeight = h;
                }

                // Only URI-backed bitmaps are recycled after upload, because they can be decoded
                // again. A bitmap taken from the sticker is never recycled here or in recycle().
                if (f.getUri() != null) {
                    b.recycle();
                    f.setBitmap(null);
                }
            }
        }
    }

    /**
     * If opening or decoding fails, the bitmap stays null or unusable, so needsLoading stays true
     * and the next prepareFrames queues another attempt.
     */
    private void loadBitmap(StickerFrame frame) {
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(frame.getUri());
            frame.setBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * While isInitTranslate() is false, every update recomputes the position from the sticker rect
     * and the screen size. That overwrites any translateBy offset until the flag changes.
     */
    private void initTranslate() {
        if (!sticker.isInitTranslate()) {
            sticker.setTranslateX(sticker.getRect().getX(getScreenWidth()));
            sticker.setTranslateY(sticker.getRect().getY(getScreenHeight()));
        }
    }

    /**
     * Runs its body only while gifDrawable is null, resets gifFrameIndex, and sizes the quad by
     * the same width rule as the still frames, using f() and g() as width and height.
     */
    private void prepareGif() {
        if (gifDrawable == null && gifSource != null) {
            try {
                if (gifSource.getUri() != null) {
                    gifDrawable = new pl.droidsonroids.gif.j(
                            new pl.droidsonroids.gif.l.i(
                                    getContext().getContentResolver(),
                                    gifSource.getUri()
                            ),
                            new pl.droidsonroids.gif.h()
                    );
                }
                int w = gifDrawable.f();
                int h = gifDrawable.g();
                float sw = sticker.getWidth(getScreenWidth());
                gifFrameIndex = 0;
                if (sw > 0) {
                    stickerWidth = sw;
                    stickerHeight = sw * h / w;
                } else {
                    stickerWidth = w;
                    stickerHeight = h;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        // Maps x from 0 to w and y from 0 to h with y pointing up. Translation, size and hitTest
        // coordinates are therefore all in pixels.
        Matrix.orthoM(projectionMatrix, 0, 0, w, 0, h, -1, 1);
    }

    @Override
    public void onDraw() {
        super.onDraw();
        // After the base draw, passes gifFrameIndex to b(), then steps the index and wraps it
        // modulo a().
        if (gifDrawable != null) {
            gifDrawable.b(gifFrameIndex);
            gifDrawable.b(GLES20.GL_TEXTURE_2D, 0);
            gifFrameIndex = (gifFrameIndex + 1) % gifDrawable.a();
        }
    }

    @Override
    public int getTextureId() {
        // The GIF texture takes precedence once it is allocated.
        return gifTextureId > 0 ? gifTextureId : this.textureId;
    }

    private void allocGifTexture() {
        // Called on every update but allocates only once. glTexImage2D with null data reserves
        // storage on the texture currently bound to GL_TEXTURE_2D.
        if (gifTextureId <= 0 && gifDrawable != null) {
            gifTextureId = GlUtils.createTexture();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, gifDrawable.f(), gifDrawable.g(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /**
     * Reading the transforms from the last one: the quad is scaled to half its size, rotated about
     * its centre, moved so the centre sits half a size from the origin, then moved by the
     * translation. With rotation 0, vertex (-1,-1) lands at (translateX, translateY).
     */
    private void updateMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, sticker.getTranslateX(), sticker.getTranslateY(), 0);
        Matrix.translateM(modelMatrix, 0, stickerWidth / 2, stickerHeight / 2, 0);
        Matrix.rotateM(modelMatrix, 0, sticker.getRotate(), 0, 0, 1);
        Matrix.scaleM(modelMatrix, 0, stickerWidth / 2, stickerHeight / 2, 1);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        setMvpMatrix(mvpMatrix);
    }

    public void translateBy(float x, float y) {
        sticker.setTranslateY(sticker.getTranslateY() + y);
        sticker.setTranslateX(sticker.getTranslateX() + x);
    }

    /**
     * Tests the unrotated box from the translation point over the current width and height, in the
     * same pixel space as the projection.
     */
    public boolean hitTest(float x, float y) {
        RectF rect = new RectF(sticker.getTranslateX(), sticker.getTranslateY(), sticker.getTranslateX() + stickerWidth, sticker.getTranslateY() + stickerHeight);
        return rect.contains(x, y);
    }

    public GpuSticker getSticker() {
        return sticker;
    }

    /**
     * Does nothing and does not call super.onStop.
     */
    @Override
    public void onStop() {
    }

    /**
     * Bitmap frames keep their bitmaps and are uploaded again. URI frames, whose bitmaps were
     * recycled, reload through needsLoading. gifSource is kept, so prepareGif recreates
     * gifDrawable.
     */
    @Override
    public void reset() {
        super.reset();

        GlUtils.deleteTexture(gifTextureId);
        for (StickerFrame f : frames) {
            GlUtils.deleteTexture(f.getTextureId());
            f.setTextureId(-1);
        }

        gifTextureId = -1;
        textureId = -1;

        frameIndex = 0;

        try {
            // Errors from e() are logged, and gifDrawable is cleared either way.
            if (gifDrawable != null) gifDrawable.e();
        } catch (Exception e) {
            MediaLog.error(e);
        }
        gifDrawable = null;
        lastFrameTime = 0;
        currentTime = 0;
    }

    @Override
    public void destroy() {
        super.destroy();

        // recycle only frees bitmaps that came from a URI; after the list is cleared, update has
        // no still frames to draw.
        for (StickerFrame f : frames) {
            f.recycle();
        }
        frames.clear();
    }

    /**
     * Builds an android.resource URI (package, type, entry) so ContentResolver can open the
     * resource like a file.
     */
    private Uri resourceUri(int resId) {
        Resources res = getContext().getResources();
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(resId))
                .appendPath(res.getResourceTypeName(resId))
                .appendPath(res.getResourceEntryName(resId))
                .build();
    }

    public boolean isMix() {
        return sticker.isMix();
    }

    /**
     * Holds either a bitmap or a URI plus its texture id. Bitmap access is synchronized because
     * loadBitmap sets it from a queued task.
     */
    class StickerFrame {
        private Bitmap bitmap;
        private Uri uri;
        /**
         * Defaults to 0, which the "<= 0" checks treat as no texture.
         */
        private int textureId;

        public StickerFrame(Bitmap b) {
            this.bitmap = b;
        }

        public StickerFrame(Uri uri) {
            this.uri = uri;
        }

        public synchronized Bitmap getBitmap() {
            return bitmap;
        }

        public synchronized void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setTextureId(int textureId) {
            this.textureId = textureId;
        }

        public Uri getUri() {
            return uri;
        }

        public synchronized void recycle() {
            if (uri != null && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        public int getTextureId() {
            return textureId;
        }

        /**
         * True only for a URI frame that has no texture and no live bitmap.
         */
        public boolean needsLoading() {
            return textureId <= 0 && (getBitmap() == null || getBitmap().isRecycled()) && uri != null;
        }
    }

    /**
     * Holds the GIF URI; a null gifSource field selects the still-frame path in update.
     */
    class UriSource {
        Uri uri;

        public UriSource(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

}
