/*
 * createContentView starts a dedicated handler thread and begins playback. AdvanceFrameTask
 * decodes the next file on that thread and posts DisplayFrameTask to the main looper.
 * DisplayFrameTask shows the decoded bitmap and schedules the next advance after frameDuration /
 * frameRate milliseconds. pauseAnimation only sets a flag that stops the next scheduling, and
 * startAnimation clears it and posts an advance. release stops the thread and recycles the held
 * bitmaps.
 */
package melrelor.overlay;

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

/**
 * Sticker that plays a sequence of image files as frames on a background thread.
 */
public class GifStickerElement extends BaseStickerElement {

    Bitmap currentFrame;
    Bitmap nextFrame;
    int frameIndex;
    AdvanceFrameTask frameAdvancer;
    DisplayFrameTask frameDisplayer;
    /**
     * Checked only when scheduling, so a frame already being decoded at pause time is still shown.
     */
    volatile boolean paused;
    private int frameRate;
    private int frameDuration;
    private List<String> frameFiles;
    private HandlerThread frameThread;
    private Handler frameHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PasterMaterial material;
    public ImageView imageView;

    public GifStickerElement(float x, float y, int frameRate, int frameDuration,
                             List<String> frameFiles, PasterMaterial material) {
        super(x, y);
        this.frameRate = frameRate;
        this.frameDuration = frameDuration;
        this.frameFiles = frameFiles;
        this.material = material;
    }

    @Override
    protected View createContentView() {
        imageView = new ImageView(container.getContext());
        initFrameThread();
        startAnimation();
        return imageView;
    }

    private void scheduleNextFrame() {
        if (paused) {
            return;
        }
        // Integer division: frameDuration 1000 and frameRate 12 give 83 ms between frames.
        // frameRate must be non-zero, or the division throws.
        frameHandler.postDelayed(frameAdvancer, frameDuration / frameRate);
    }

    public void startAnimation() {
        paused = false;
        // Requires initFrameThread to have run first, because that creates frameHandler and
        // frameAdvancer.
        this.frameHandler.post(this.frameAdvancer);
    }

    public void pauseAnimation() {
        paused = true;
    }

    /**
     * Clears pending advances, drops frameHandler and quits the thread before recycling both
     * bitmaps. Any exception in here is swallowed.
     */
    public void release() {
        try {
            this.frameHandler.removeCallbacks(this.frameAdvancer);
            this.frameHandler = null;
            this.frameThread.quit();
            if (this.currentFrame != null && !currentFrame.isRecycled()) {
                this.currentFrame.recycle();
            }

            if (this.nextFrame != null && !nextFrame.isRecycled()) {
                this.nextFrame.recycle();
            }
        } catch (Exception e) {

        }
    }

    private void initFrameThread() {
        this.frameThread = ShadowHandlerThread.newHandlerThread("GIFStickerElement_handlerThread", "\u200bcom.jalnelix.android.lib.media.ugckit.sticker.view.GIFStickerElement");

        ShadowThread.setThreadName(frameThread, "\u200bcom.jalnelix.android.lib.media.ugckit.sticker.view.GIFStickerElement").start();
        // HandlerThread.getLooper waits until the started thread has its looper, so this handler
        // is bound to the frame thread.
        this.frameHandler = new Handler(frameThread.getLooper());
        this.frameAdvancer = new AdvanceFrameTask();
        this.frameDisplayer = new DisplayFrameTask();
    }


    public PasterMaterial getMaterial() {
        return this.material;
    }

    final class DisplayFrameTask implements Runnable {
        @Override
        public void run() {
            // Wraps the newest decoded bitmap, while currentFrame still references the one shown
            // before.
            BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), nextFrame);
            imageView.setImageDrawable(drawable);
            GifStickerElement.this.scheduleNextFrame();
        }
    }

    final class AdvanceFrameTask implements Runnable {
        @Override
        public void run() {

            // Modulo wraps playback: with 3 files, frameIndex 0, 1, 2, 3 reads files 0, 1, 2, 0.
            // Storing index + 1 keeps frameIndex at or below the list size. frameFiles must not be
            // empty, or the modulo throws.
            int index = frameIndex % frameFiles.size();
            String framePath = frameFiles.get(index);

            // The old next frame becomes current before decoding, keeping a reference to the last
            // bitmap handed to the display.
            GifStickerElement.this.currentFrame = GifStickerElement.this.nextFrame;

            GifStickerElement.this.nextFrame = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(),
                    framePath);

            GifStickerElement.this.mainHandler.post(GifStickerElement.this.frameDisplayer);

            frameIndex = index + 1;
        }
    }
}
