/*
 * Draws an animated image frame by frame onto a Surface from an AnimatedImageResult. An image with
 * one frame is drawn and released directly on the calling thread. With more frames, a dedicated
 * HandlerThread runs the animation: draw posts MSG_DRAW, which posts MSG_RENDER, and each
 * MSG_RENDER draws the current frame and reposts itself after frameDelay ms. release posts
 * MSG_RELEASE to that thread. The thread drops queued messages, has finishHandler free the surface
 * and image on the constructing thread's looper, and then quits.
 */
package melrelor.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

/**
 * 动图资源绘制类
 */
public class AnimatedImageRenderer extends BaseImageRenderer {
    //动图上下文
    private AnimatedImageResult imageResult;
    private AnimatedImage animatedImage;

    //当前绘制帧id
    private int frameIndex = 0;
    //总帧数
    private int frameCount;
    //单帧时长，单位：ms
    private int frameDelay;
    //当前绘制帧缓存
    private Bitmap currentFrame;
    //当前绘制适配方式
    private String boxFit;

    private Handler renderHandler;
    private HandlerThread renderThread;

    private Handler finishHandler;

    /**
     * Size and frame count come from the AnimatedImage. frameDelay splits the total duration
     * evenly: 500 ms over 4 frames gives 125 ms. When integer division yields 0, for example 5 ms
     * over 10 frames, it falls back to 83 ms. The thread and both handlers are created only for
     * more than one frame and stay null otherwise.
     */
    public AnimatedImageRenderer(Surface surface, AnimatedImageResult imageResult) {
        super(surface);
        this.imageResult = imageResult;
        animatedImage = imageResult.getImage();
        imageWidth = animatedImage.getWidth();
        imageHeight = animatedImage.getHeight();
        frameCount = animatedImage.getFrameCount();
        frameDelay = animatedImage.getDuration() / frameCount;
        if (frameDelay == 0) {
            frameDelay = 83;
        }

        if (frameCount > 1) {
            renderThread = ShadowHandlerThread.newHandlerThread(
                    surface.toString(), GIFRES_DRAW);
            ShadowThread.setThreadName(renderThread, GIFRES_DRAW).start();
            createRenderHandler();
            createFinishHandler();
        }

    }

    /**
     * Same setup as the other constructor, but the result comes from the CloseableAnimatedImage in
     * the reference. The base class keeps that reference so releaseResources can close it. The
     * cast fails for any other image type.
     */
    public AnimatedImageRenderer(CloseableReference<CloseableImage> reference, Surface surface) {
        super(reference, surface);
        CloseableAnimatedImage animatedImage = (CloseableAnimatedImage) reference.get();
        imageResult = animatedImage.getImageResult();
        this.animatedImage = imageResult.getImage();
        imageWidth = this.animatedImage.getWidth();
        imageHeight = this.animatedImage.getHeight();
        frameCount = this.animatedImage.getFrameCount();
        frameDelay = this.animatedImage.getDuration() / frameCount;
        if (frameDelay == 0) {
            frameDelay = 83;
        }

        if (frameCount > 1) {
            renderThread = ShadowHandlerThread.newHandlerThread(
                    surface.toString(), GIFRES_DRAW);
            ShadowThread.setThreadName(renderThread, GIFRES_DRAW).start();
            createRenderHandler();
            createFinishHandler();
        }

    }

    /**
     * 销毁绘制资源
     * 渲染线程安全退出后，再销毁相关资源
     */
    @Override
    protected void release() {
        // On the multi-frame path, MSG_RELEASE runs on the render thread after any frame it is
        // drawing. Queued frame messages are removed before freeing is requested.
        if (frameCount > 1) {
            renderHandler.sendEmptyMessage(MSG_RELEASE);
        } else {
            releaseResources();
        }
    }

    @Override
    protected void draw(String fit) {
        // Kept in a field because multi-frame drawing reads it later, on the render thread.
        boxFit = fit;
        if (frameCount > 1) {
            // Each call posts its own MSG_DRAW, and each of these starts a MSG_RENDER chain that
            // keeps reposting itself.
            renderHandler.sendEmptyMessage(MSG_DRAW);
        } else {
            drawFrame(0);
        }
    }

    private static final int MSG_DRAW = 0;
    private static final int MSG_RELEASE = 1;
    private static final int MSG_RENDER = 99;      //渲染消息标记

    private static final String GIFRES_DRAW = "\u200bcom.jalnelix.flutter.vd_texture.surface.GifResDraw";
    /**
     * 渲染线程消息处理
     */
    private void createRenderHandler() {
        // This handler is bound to the render thread's looper, so requestFrame, advanceFrame and
        // every multi-frame drawFrame run on that thread in message order.
        renderHandler = new Handler(renderThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_DRAW:
                        requestFrame();
                        break;
                    case MSG_RELEASE:
                        stopPendingMessages();
                        //通知主线程释放相关资源
                        finishHandler.sendEmptyMessage(MSG_DRAW);
                        // quitSafely stops the looper once messages already due are handled, so
                        // anything posted later is never processed.
                        renderThread.quitSafely();
                        break;
                    case MSG_RENDER:
                        advanceFrame();
                        break;
                }
            }
        };
    }

    /**
     * 主线程消息处理
     */
    private void createFinishHandler() {
        // A Handler built without arguments binds to the looper of the thread running the
        // constructor, so releaseResources runs there and not on the render thread.
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_DRAW) {
                    releaseResources();
                }
            }
        };
    }

    /**
     * Frees the surface, the image reference, the AnimatedImage and the AnimatedImageResult in
     * that order. Each field is set to null, so a second call does nothing.
     */
    private void releaseResources() {
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (imageReference != null) {
            CloseableReference.closeSafely(imageReference);
            imageReference = null;
        }

        if (animatedImage != null) {
            animatedImage.dispose();
            animatedImage = null;
        }

        if (imageResult != null) {
            imageResult.dispose();
            imageResult = null;
        }
    }

    /**
     * 请求渲染帧
     */
    private void requestFrame() {
        renderHandler.sendEmptyMessage(MSG_RENDER);
    }

    /**
     * 绘制帧
     */
    private void advanceFrame() {
        // Draws frameIndex, steps it and wraps it to 0 after the last frame, then schedules the
        // next MSG_RENDER; with 3 frames the indices run 0, 1, 2, 0. A zero count, or an index at
        // or past the count, ends the chain because nothing is reposted.
        if (frameCount <= 0) {
            return;
        }
        if (frameCount > frameIndex) {
            drawFrame(frameIndex);
        } else {
            return;
        }
        ++frameIndex;

        if (frameIndex > frameCount - 1) {
            frameIndex = 0;
        }

        if (renderHandler != null) {
            renderHandler.sendEmptyMessageDelayed(MSG_RENDER, frameDelay);
        }

    }

    /**
     * Locks the whole surface and draws the decoded frame. With "BoxFit.cover" and a valid view
     * size, the centered crop from computeFitRect is scaled into an image-sized rectangle;
     * otherwise the frame is drawn unscaled at the origin. Exceptions are logged, and the frame
     * reference is closed in finally on every path, including the early returns.
     */
    private void drawFrame(int frame) {
        // Read once: RendererTexture may detach the surface from another thread.
        Surface surface = this.surface;
        if (surface == null || !surface.isValid()) {
            return;
        }
        CloseableReference<Bitmap> frameRef = null;
        try {
            frameRef = imageResult.getDecodedFrame(frame);

            if (frameRef == null || !frameRef.isValid()) {
                return;
            }
            currentFrame = frameRef.get();
            if (currentFrame == null) {
                return;
            }

            // The destination matches the image size, which RendererTexture sets as the buffer
            // size, so the cover crop fills the buffer.
            Rect dst = new Rect(0, 0, imageWidth, imageHeight);
            Canvas canvas = surface.lockCanvas(null);
            if (TextUtils.equals(boxFit, "BoxFit.cover") && hasValidViewSize()) {
                Rect src = computeFitRect(imageWidth, imageHeight, viewWidth, viewHeight);
                canvas.drawBitmap(currentFrame, src, dst, null);
            } else {
                canvas.drawBitmap(currentFrame, 0, 0, null);
            }
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PlatformException", "drawBitmapRes: " + e.getMessage());
        } finally {
            CloseableReference.closeSafely(frameRef);
        }
    }

    /**
     * Removing all three codes stops the frame loop, since advanceFrame only continues through a
     * queued MSG_RENDER.
     */
    private void stopPendingMessages() {
        if (renderHandler != null) {
            renderHandler.removeMessages(MSG_DRAW);
            renderHandler.removeMessages(MSG_RELEASE);
            renderHandler.removeMessages(MSG_RENDER);
        }
    }

    /**
     * Bitmap合并
     */
    private Bitmap mergeBitmaps(Bitmap base, Bitmap overlay, int width, int height) {
        if (base == null || base.isRecycled() || overlay == null || overlay.isRecycled()) {
            return null;
        } else {
            Bitmap mergeBitmap = base.copy(Bitmap.Config.ARGB_8888, true);
            Canvas mergeCanvas = new Canvas(mergeBitmap);
            Rect dst = new Rect(0, 0, base.getWidth(), base.getHeight());
            mergeCanvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), dst, null);
            return mergeBitmap;
        }
    }
}
