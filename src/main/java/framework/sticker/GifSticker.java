/*
 * Plays a list of image files as an animated sticker in an ImageView. Creating the content view
 * starts a dedicated handler thread, which decodes the next file and posts the bitmap to the main
 * thread. The main thread shows the bitmap and, unless paused, schedules the next decode after
 * duration / frameRate milliseconds, so decoding and display alternate and the frames loop through
 * the list. pauseAnimation stops the chain after the current frame, startAnimation restarts it,
 * and release stops the thread and recycles the two most recent bitmaps.
 */
package framework.sticker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;

import java.util.List;

public class GifSticker extends StickerElement {

    public ImageView imageView;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private int frameRate;
    private int duration;
    private List<String> imagePaths;
    private Handler frameHandler;
    private HandlerThread frameThread;
    /**
     * 上一帧Bitmap
     */
    Bitmap previousFrame;
    /**
     * 当前Bitmap
     */
    Bitmap currentFrame;
    int frameIndex;
    DecodeFrameRunnable nextFrameTask;
    SetFrameRunnable setFrameTask;
    /**
     * Volatile because callers write it while scheduleNextFrame reads it on the main thread.
     */
    volatile boolean paused;
    private PasterMaterial material;

    public GifSticker(float tx, float ty, int frameRate, int duration, List<String> paths, PasterMaterial material) {
        super(tx, ty);
        this.frameRate = frameRate;
        this.duration = duration;
        this.imagePaths = paths;
        this.material = material;
    }

    @Override
    protected View createContentView() {
        imageView = new ImageView(parentLayout.getContext());
        // The thread and both tasks must exist before startAnimation posts the first decode.
        initThread();
        startAnimation();
        return imageView;
    }

    final class DecodeFrameRunnable implements Runnable {

        @Override
        public void run() {
            // The index wraps by the list size: with 3 paths it runs 0, 1, 2, 0, and frameIndex
            // never goes above 3.
            int relativeIdx = frameIndex % imagePaths.size(); // for play in loop
            String path = imagePaths.get(relativeIdx);
            // The outgoing bitmap is kept so that release can recycle it.
            previousFrame = currentFrame;
            currentFrame = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path);
            mainHandler.post(setFrameTask);
            frameIndex = relativeIdx + 1; // wrap around to loop and avoid overflow
        }

    }

    final class SetFrameRunnable implements Runnable {

        @Override
        public void run() {
            BitmapDrawable bd = new BitmapDrawable(imageView.getResources(), currentFrame);
            imageView.setImageDrawable(bd);
            scheduleNextFrame();
        }

    }

    private void scheduleNextFrame() {
        if (paused) {
            return;
        }
        // Integer division: a duration of 2000 with a frameRate of 25 gives an 80 ms delay.
        frameHandler.postDelayed(nextFrameTask, duration / frameRate);
    }

    public void startAnimation() {
        paused = false;
        frameHandler.post(nextFrameTask);
    }

    public void pauseAnimation() {
        // Only stops scheduling; a decode that is already queued still runs and shows its frame.
        paused = true;
    }

    public void release() {
        try {
            frameHandler.removeCallbacks(nextFrameTask);
            frameHandler = null;
            frameThread.quit();
            if (previousFrame != null && !previousFrame.isRecycled()) {
                previousFrame.recycle();
            }
            if (currentFrame != null && !currentFrame.isRecycled()) {
                currentFrame.recycle();
            }
        } catch (Exception ex) {
            // do nothing
        }
    }

    private void initThread() {
        frameThread = ShadowHandlerThread.newHandlerThread("GIFStickerElement_handlerThread", "\u200bcom.jalnelix.android.lib.media.ugckit.sticker.view.GIFStickerElement");
        ShadowThread.setThreadName(frameThread, "\u200bcom.jalnelix.android.lib.media.ugckit.sticker.view.GIFStickerElement").start();
        frameHandler = new Handler(frameThread.getLooper());
        nextFrameTask = new DecodeFrameRunnable();
        setFrameTask = new SetFrameRunnable();
    }

    public PasterMaterial getMaterial() {
        return material;
    }

}
