/*
 * Draws one still Bitmap onto the Surface, taken either directly or from a CloseableBitmap
 * reference. Each draw call draws synchronously on the calling thread. release frees the surface
 * and closes the reference but does not touch the Bitmap itself.
 */
package melrelor.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * 静态图片绘制类
 */
public class BitmapRenderer extends BaseImageRenderer {

    private Bitmap bitmap;

    public BitmapRenderer(Surface surface, Bitmap bitmap) {
        super(surface);
        this.bitmap = bitmap;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    public BitmapRenderer(CloseableReference<CloseableImage> reference, Surface surface) {
        super(reference, surface);
        // The cast requires the reference to hold a CloseableBitmap.
        bitmap = ((CloseableBitmap) reference.get()).getUnderlyingBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    @Override
    protected void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (imageReference != null) {
            CloseableReference.closeSafely(imageReference);
            imageReference = null;
        }
    }

    @Override
    protected void draw(String fit) {
        if (bitmap == null) {
            return;
        }
        try {
            Rect dst = new Rect(0, 0, imageWidth, imageHeight);
            // Locking with dst limits the dirty region to the image area. With a null surface, for
            // example after RendererTexture has detached this renderer, the call throws and the
            // catch only logs it.
            Canvas canvas = surface.lockCanvas(dst);
            if (TextUtils.equals(fit, "BoxFit.cover") && hasValidViewSize()) {
                Rect src = computeFitRect(imageWidth, imageHeight, viewWidth, viewHeight);
                canvas.drawBitmap(bitmap, src, dst, null);
            } else {
                // A null source rectangle draws the whole bitmap into dst, which has the image
                // size, so nothing is scaled.
                canvas.drawBitmap(bitmap, null, dst, null);
            }
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PlatformException", "drawBitmapRes: " + e.getMessage());
        }

    }

}
