/*
 * Captures the current GL framebuffer once per batch and writes that one image to every pending
 * request. Callers queue requests with enqueue and set the read size with setSize. processRequests
 * then reads the pixels, flips them into an upright bitmap and drains the queue, compressing the
 * same bitmap to each request's path. Results go back through callbacks posted to the main looper,
 * so they run on the main thread and not on the caller's thread. A failed read is reported as an
 * error to every request in that batch.
 */
package melrelor.kv;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.wdb.ar.sence.TakeCallback;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Reads the current GL frame and writes it as a PNG file for every queued request.
 */
public class ScreenshotTaker {

    /**
     * Served first in, first out; each polled request gets exactly one finish or one error
     * callback.
     */
    private Queue<TakeCallback.TakeResult> requests = new LinkedList<TakeCallback.TakeResult>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private int width;
    private int height;

    public void enqueue(TakeCallback.TakeResult req) {
        requests.offer(req);
    }

    /**
     * The read starts at the framebuffer's lower-left corner with this size; a zero size makes
     * bitmap creation throw, which is reported to every request.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void processRequests() {
        // With nothing queued, no pixels are read, so frames without requests cost nothing.
        if (requests.size() <= 0) {
            return;
        }
        Bitmap bitmap = null;
        Exception take = null;
        Bitmap source = null;
        try {
            // Four bytes per pixel for RGBA unsigned bytes, e.g. 1080 x 1920 needs 8,294,400
            // bytes.
            final ByteBuffer buffer = ByteBuffer.wrap(new byte[width * height * 4]);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // ARGB_8888 stores pixels in memory in RGBA byte order, so the GL bytes are copied
            // without conversion.
            source.copyPixelsFromBuffer(buffer);
            // GL rows start at the bottom, so the image is flipped vertically.
            final Matrix matrix = new Matrix();
            matrix.preScale(1.0f, -1.0f);
            // The flip produces a new bitmap, and only that copy is written out.
            bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
            source.recycle();
        } catch (Exception e) {
            take = e;
        } finally {
            try {
                // Covers a failure after the source was created; the isRecycled check skips a
                // source that was already recycled.
                if (source != null && !source.isRecycled()) {
                    source.recycle();
                }
            } catch (Exception ignored) {
            }
        }
        // Every request in the batch gets the same bitmap, so they all receive identical images.
        while (!requests.isEmpty()) {
            final TakeCallback.TakeResult result = requests.poll();
            // A failed read gives each queued request the same exception and skips the file write.
            if (take != null) {
                notifyError(result, take);
                continue;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(result.path);
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                notifyFinish(result);
            } catch (Exception ex) {
                notifyError(result, ex);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception ignored) {

                }
            }
        }
        try {
            // Recycled only after the loop, since every request writes from it.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception ignored) {
        }
    }

    private void notifyFinish(final TakeCallback.TakeResult req) {
        // Runs later on the main thread, possibly after processRequests has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                req.callback.onTakeFinish(req.path);
            }
        });
    }

    private void notifyError(final TakeCallback.TakeResult req, final Exception ex) {
        // The exception is handed over as is, whether it came from the pixel read or from this
        // request's write.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                req.callback.onTakeError(ex);
            }
        });
    }
}
