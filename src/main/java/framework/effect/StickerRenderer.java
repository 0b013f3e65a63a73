/*
 * Draws one GpuSticker as a textured quad placed in pixel coordinates. The constructor picks the
 * source once: a still sticker becomes Frame objects, while a GIF sticker gets a GifSource.
 * prepare then either opens the GIF decoder and allocates its texture, or uploads frame bitmaps
 * and picks the current frame. After that it fixes the sticker centre and rebuilds the
 * model-view-projection matrix. URI frames are decoded through runOnDraw and uploaded by a later
 * prepare, and setCurrentTime drives which still frame selectFrame shows.
 */
package framework.effect;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;

import framework.util2.GlUtils;
import framework.util2.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
主要负责Sticker的取样和显示
*/

public class StickerRenderer extends BaseFilter {


    /**
     * Column-major 4x4 matrices as android.opengl.Matrix uses them; mvpMatrix is projectionMatrix
     * times modelMatrix, rebuilt by updateMatrices.
     */
    private float[] mvpMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private GpuSticker sticker;
    /**
     * Drawn size in pixels, taken from the image or from sticker.mapBoundsZ; 0 until a frame or
     * GIF is measured, and read by updateMatrices and containsPoint.
     */
    private float contentWidth = 0;
    private float contentHeight = 0;
    /**
     * Still frames in display order; stays empty for a GIF sticker.
     */
    private List<Frame> frames = new ArrayList<>();
    /**
     * Position from which selectFrame searches for the next uploaded frame; wraps back to 0.
     */
    private int frameIndex = 0;
    /**
     * Time of the last frame pick, in the same units as setCurrentTime; 0 or less makes
     * selectFrame pick at once.
     */
    private long lastFrameTimeMs = 0;
    /**
     * -1 until selectFrame finds an uploaded frame.
     */
    private int currentTexture = -1;
    private long currentTimeMs;
    /**
     * Texture the GIF decoder is driven into; when positive it takes precedence in getTextureId.
     */
    private int gifTexture = -1;
    private pl.droidsonroids.gif.j gifDecoder;
    /**
     * Advanced once per draw, wrapping at the value gifDecoder.a() returns.
     */
    private int gifFrameIndex = 0;
    private GifSource gifSource;


    public StickerRenderer(GpuSticker sticker) {
        this.sticker = sticker;
        initSource();
    }

    /**
     * Only replaces the reference; frames, gifSource and the content size built from the earlier
     * sticker stay in place.
     */
    public void setSticker(GpuSticker sticker) {
        this.sticker = sticker;
    }

    private void initSource() {
        // Still stickers use the first source that applies: an unrecycled bitmap, then the file
        // list, then a resource id.
        if (!sticker.isGif(getContext())) {
            if (sticker.getBitmap() != null && !sticker.getBitmap().isRecycled()) {
                frames.add(new Frame(sticker.getBitmap()));
            } else if (sticker.getFiles() != null && sticker.getFiles().size() > 0) {
                for (File file : sticker.getFiles()) {
                    // Missing files are skipped; if every file is skipped the list stays empty and
                    // selectFrame never finds a texture.
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    // Any name ending in gif, in any letter case, is skipped because frames are
                    // decoded by BitmapFactory as single images.
                    if (file.getName().toLowerCase().endsWith("gif")) {
                        continue;
                    }
                    frames.add(new Frame(Uri.fromFile(file)));
                }
            } else if (sticker.getResId() > 0) {
                frames.add(new Frame(createResourceUri(sticker.getResId())));
            }
        } else {
            // For a GIF a resource id wins over files, and only the first file is used; with
            // neither, gifSource stays null and prepare takes the still-frame path with an empty
            // list.
            if (sticker.getResId() > 0) {
                gifSource = new GifSource(createResourceUri(sticker.getResId()));
            } else {
                if (sticker.getFiles() != null && sticker.getFiles().size() > 0) {
                    gifSource = new GifSource(Uri.fromFile(sticker.getFiles().get(0)));
                }
            }
        }

    }

    @Override
    public void prepare() {
        super.prepare();

        // The two paths are exclusive: a non-null gifSource means initSource added no frames.
        if (gifSource != null) {
            initGif();
            allocGifTexture();
        } else {
            prepareFrames();
            selectFrame();
        }
        // The centre has to be set before updateMatrices, which translates by it.
        updateStickerState();
        updateMatrices();
    }


    private void selectFrame() {
        // A new frame is picked once the time since the last pick reaches getZOrder() * 1000, or
        // when nothing has been picked yet. Example: zOrder 2, last pick 5000, current 6500 gives
        // 1500 - 2000 < 0, so the frame stays; at 7000 it advances.
        if ((currentTimeMs - lastFrameTimeMs) - (sticker.getZOrder() * 1000) >= 0 || lastFrameTimeMs <= 0) {
            // find first available texture for current frameIndex
            boolean readyToDraw = false;
            // Takes the first uploaded frame at or after frameIndex, passing over frames still
            // loading. Example: three frames, frameIndex 2 and frame 2 uploaded; it is shown and
            // frameIndex becomes 3, which is above 2, so it wraps to 0.
            for (int i = 0; i < frames.size(); i++) {
                int texture = frames.get(i).getTextureId();
                if (i >= frameIndex && texture > 0) {
                    currentTexture = texture;
                    lastFrameTimeMs = currentTimeMs;
                    frameIndex = i + 1;
                    if (frameIndex > frames.size() - 1) {
                        frameIndex = 0;
                    }
                    readyToDraw = true;
                    break;
                }
            }
            // Nothing uploaded at or after frameIndex: the search restarts from 0 on the next
            // call, while currentTexture and lastFrameTimeMs keep their old values.
            if (!readyToDraw) {
                frameIndex = 0;
            }
        }
    }

    public void setCurrentTime(long timeMs) {
        this.currentTimeMs = timeMs;
        // Also clearing lastFrameTimeMs lets playback that restarts at 0 pick a frame at once.
        // Otherwise, with a last pick at 5000, the difference would stay negative.
        if (currentTimeMs == 0)
            lastFrameTimeMs = 0;
    }

    private void prepareFrames() {
        for (Frame frame : frames) {
            // A URI frame without a bitmap is decoded on the runOnDraw queue and skipped for now;
            // the bitmap it produces is uploaded by a later prepareFrames call.
            if (frame.needsLoad()) {
                runOnDraw(() -> loadFrame(frame));
                continue;
            }
            Bitmap bitmap = frame.getBitmap();
            if (frame.getTextureId() <= 0 && bitmap != null && !bitmap.isRecycled()) {
                frame.setTextureId(GlUtils.loadTexture(bitmap));
                int imageWidth = frame.getBitmap().getWidth();
                int imageHeight = frame.getBitmap().getHeight();
                // A positive mapBoundsZ result becomes the width and the height keeps the image
                // aspect, e.g. 300 with a 600x400 image gives 300x200; otherwise the native size
                // is used. Each upload overwrites the size, so the last frame uploaded sets it.
                float scale = sticker.mapBoundsZ(getWidth());
                if (scale > 0) {
                    contentWidth = scale;
                    contentHeight = (scale * imageHeight) / imageWidth;
                } else {
                    contentWidth = imageWidth;
                    contentHeight = imageHeight;
                }
                // Bitmaps supplied by the sticker are not recycled here; after this, needsLoad
                // stays false because the texture id is positive.
                if (frame.getUri() != null) {
                    // if original bitmap loaded from uri - we should recycle it
                    bitmap.recycle();
                    frame.setBitmap(null);
                }
            }
        }
    }

    private void loadFrame(Frame frame) {
        InputStream stream = null;
        try {
            stream = getContext().getContentResolver().openInputStream(frame.getUri());
            // decodeStream returns null for data it cannot decode; the frame then still needs
            // loading and is queued again by the next prepareFrames.
            frame.setBitmap(BitmapFactory.decodeStream(stream));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // a decoded bitmap is uploaded as a texture by prepareFrames()
    }

    private void updateStickerState() {
        // The centre is derived from the bounds and view size only while unset; after that moveBy
        // and the sticker's setters own it.
        if (!sticker.isCenterSet()) {
            sticker.setCenterX(sticker.getBounds().mapBoundsX(getWidth()));
            sticker.setCenterY(sticker.getBounds().mapBoundsY(getHeight()));
        }
    }

    private void initGif() {
        // Opens the decoder only while none exists; release sets gifDecoder to null, so the next
        // prepare opens it again.
        if (gifDecoder == null && gifSource != null) {
            try {
                if (gifSource.getUri() != null) {
                    gifDecoder = new pl.droidsonroids.gif.j(new pl.droidsonroids.gif.l.i(getContext().getContentResolver(), gifSource.getUri()), new pl.droidsonroids.gif.h());
                }

                int imageWidth = gifDecoder.f();
                int imageHeight = gifDecoder.g();
                float scale = sticker.mapBoundsZ(getWidth());

                gifFrameIndex = 0;
                // Same sizing rule as prepareFrames, with the values f() and g() return used as
                // image width and height.
                if (scale > 0) {
                    contentWidth = scale;
                    contentHeight = (scale * imageHeight) / imageWidth;
                } else {
                    contentWidth = imageWidth;
                    contentHeight = imageHeight;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // The arguments become the right and top of an orthographic projection from (0,0), so
        // sticker coordinates are pixels in an area x wide and y high. updateMatrices must run
        // afterwards for the change to reach mvpMatrix.
        Matrix.orthoM(projectionMatrix, 0, 0, x, 0, y, -1, 1);
    }

    @Override
    public void draw() {
        super.draw();
        // The GIF step runs after the base draw and advances one frame per draw call, so GIF speed
        // follows the draw rate rather than setCurrentTime.
        if (gifDecoder != null) {
            gifDecoder.b(gifFrameIndex);
            gifDecoder.b(GLES20.GL_TEXTURE_2D, 0);
            gifFrameIndex = (gifFrameIndex + 1) % gifDecoder.a();
        }
    }

    @Override
    public int getTextureId() {
        // An allocated GIF texture takes precedence over still frames.
        if (gifTexture > 0) {
            return gifTexture;
        }
        return currentTexture;
    }

    private void allocGifTexture() {
        // Allocates once, and only after initGif opened a decoder.
        if (gifTexture > 0 || gifDecoder == null) {
            return;
        }
        gifTexture = GlUtils.createTexture();
        // glTexImage2D with null data reserves storage for whatever texture is bound to
        // GL_TEXTURE_2D, so this sizes gifTexture only if createTexture left it bound.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, gifDecoder.f(), gifDecoder.g(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    private void updateMatrices() {
        // Vertices receive these steps in reverse order: scale to half the content size, rotate by
        // getRotation() degrees about z, shift by half the size, then move to the centre. For a
        // quad spanning -1..1, a 200x100 sticker at (50,80) covers x 50..250 and y 80..180.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0,
                sticker.getCenterX(),
                sticker.getCenterY(),
                0
        );
        Matrix.translateM(modelMatrix, 0,
                contentWidth / 2,
                contentHeight / 2,
                0
        );
        Matrix.rotateM(modelMatrix, 0,
                sticker.getRotation(),
                0,
                0,
                1
        );
        Matrix.scaleM(modelMatrix, 0,
                contentWidth / 2,
                contentHeight / 2,
                1
        );
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        setMatrix(mvpMatrix);
    }

    public void moveBy(float dx, float dy) {
        // Only moves the sticker's centre; the drawn position follows on the next prepare, which
        // rebuilds the matrices.
        sticker.setCenterY(sticker.getCenterY() + dy);
        sticker.setCenterX(sticker.getCenterX() + dx);
    }

    public boolean containsPoint(float x, float y) {
        // Hit test against the unrotated rectangle from the centre point to centre plus content
        // size. An empty RectF contains nothing, so this is false while the size is still 0.
        RectF rect = new RectF(
                sticker.getCenterX(),
                sticker.getCenterY(),
                sticker.getCenterX() + contentWidth,
                sticker.getCenterY() + contentHeight
        );
        boolean contains = rect.contains(x, y);
        return contains;
    }

    public GpuSticker getSticker() {
        return sticker;
    }

    /**
     * Overrides clear with no action, so BaseFilter's clear does not run for stickers.
     */
    @Override
    public void clear() {
    }

    @Override
    public void release() {
        super.release();
        // Deletes textures but keeps frames and gifSource, so a later prepare re-uploads. Bitmap
        // frames come again from the sticker's bitmap, and URI frames are decoded again because
        // their bitmaps were recycled.
        GlUtils.deleteTexture(gifTexture);
        for (Frame frame : frames) {
            GlUtils.deleteTexture(frame.getTextureId());
            frame.setTextureId(-1);
        }
        gifTexture = -1;
        currentTexture = -1;
        frameIndex = 0;
        try {
            if (gifDecoder != null) {
                gifDecoder.e();
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
        gifDecoder = null;
        // Zeroing both times makes selectFrame pick immediately after the next prepare.
        lastFrameTimeMs = 0;
        currentTimeMs = 0;
    }

    @Override
    public void reset() {
        super.reset();
        // Unlike release, this drops the frame list itself; initSource runs only in the
        // constructor, so no still frames remain afterwards, while gifSource is kept.
        for (Frame frame : frames) {
            frame.recycle();
        }
        frames.clear();
    }

    /**
     * One still image: a bitmap from the sticker or a URI decoded later, plus its texture id, 0 or
     * less until uploaded. Bitmap access is synchronized because loadFrame may set it from the
     * runOnDraw queue.
     */
    class Frame {
        private int textureId;
        private Bitmap bitmap;
        private Uri uri;

        public Frame(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Frame(Uri uri) {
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

        /**
         * Recycles only bitmaps decoded from a URI; a sticker-supplied bitmap is left untouched.
         */
        public synchronized void recycle() {
            if (uri != null
                    && bitmap != null
                    && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        public int getTextureId() {
            return textureId;
        }

        public boolean needsLoad() {
            // True only for a URI frame with no texture and no usable bitmap.
            return textureId <= 0 && (getBitmap() == null || getBitmap().isRecycled()) && getUri() != null;
        }
    }

    private Uri createResourceUri(int resId) {
        Resources resources = getContext().getResources();
        // An android.resource URI of package, type and entry name lets resources open through the
        // same ContentResolver call as files; an unknown id makes the Resources lookups throw
        // NotFoundException.
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId))
                .build();
        return uri;
    }

    public boolean isLocked() {
        return sticker.isFlipped();
    }

    /**
     * Holds the URI that initGif opens with the GIF decoder.
     */
    class GifSource {
        Uri uri;

        public GifSource(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
