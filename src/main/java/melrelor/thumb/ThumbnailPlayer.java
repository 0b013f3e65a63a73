/*
 * Extracts thumbnail bitmaps from videos through FrameGrabber, a player subclass that reads each
 * rendered frame back from an ImageReader. ThumbnailPlayer only forwards settings, and each source
 * becomes a VideoDecodeRender attached to the grabber's overlay render. On prepare, the grabber
 * either spaces frameCount times evenly across the duration or keeps times given by setTimes or
 * seekTo2, then binds the reader's surface at the requested size. Each onNextPresentationTime call
 * pops the next time from the queue, and each rendered frame is copied into a Bitmap and passed to
 * the callbacks; onPlayEnd stops the grabber.
 */
package melrelor.thumb;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import com.jalnelix.android.lib.media.mediakit.v2.player.VideoPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.holder.StringHolder;
import melrelor.image.ListUtils;
import melrelor.media4.Surface2;
import melrelor.media4.Timestamped;
import melrelor.render3.GlVideoRender;
import melrelor.render3.VideoDecodeRender;
import melrelor.render3.VideoOverlayRender;
import melrelor.render3.VideoTrackRender;

public class ThumbnailPlayer implements ThumbnailControl {
    private static final String TAG = "WDVideoThumbnail";
    private FrameGrabber grabber = new FrameGrabber();

    @Override
    public void setFrameCount(int count) {
        grabber.setFrameCount(count);
    }

    @Override
    public void setHeight(int height) {
        grabber.setHeight(height);
    }

    @Override
    public void setWidth(int width) {
        grabber.setWidth(width);
    }

    @Override
    public void addCallback(FrameCallback callback) {
        grabber.addCallback(callback);
    }

    @Override
    public void removeCallback(FrameCallback callback) {
        grabber.removeCallback(callback);
    }

    @Override
    public void setTimes(List<Long> longs) {
        grabber.setTimes(longs);
    }

    @Override
    public void seekTo(long out) {
        grabber.seekTo2(out);
    }

    @Override
    public void addSource(String source) {
        // Each source gets its own decoder render, attached through the grabber to its overlay
        // render.
        VideoDecodeRender render = new VideoDecodeRender();
        render.setSource(new StringHolder(source));
        grabber.addListener(render);
    }

    @Override
    public void addSources(List<String> sources) {
        for (String source : sources) {
            VideoDecodeRender render = new VideoDecodeRender();
            render.setSource(new StringHolder(source));
            grabber.addListener(render);
        }
    }

    @Override
    public void addListener(GlVideoRender render) {
        grabber.removeListener(render);
    }

    @Override
    public void start() {
        grabber.prepare();
        grabber.start();
    }

    @Override
    public void stop2() {
        grabber.stop();
        grabber.release();
    }


    class FrameGrabber extends VideoPlayer {
        private List<FrameCallback> callbacks = new CopyOnWriteArrayList<>();
        /**
         * When positive, onPlayPrepare replaces the queued times with this many evenly spaced
         * ones; setTimes and seekTo2 set it to 0 to keep their own times.
         */
        private int frameCount = 5;
        private int width = 100;
        private int height = 100;
        /**
         * Pending seek times, consumed from the head; an empty queue stops both rendering and
         * seeking.
         */
        private LinkedList<Long> frameTimes2 = new LinkedList<>();
        /**
         * Index passed to callbacks; advanced on each next-time request and reset on prepare and
         * stop.
         */
        private int frameIndex = 0;
        private List<Long> pendingTimes = new ArrayList<>();
        private volatile boolean running3 = false;
        /**
         * Created in onPlayPrepare and closed in onPlayStop.
         */
        private ImageReader imageReader;
        private VideoTrackRender trackRender = new VideoOverlayRender();

        /**
         * The overlay render is installed as the player's track render at construction, so sources
         * can be attached before start.
         */
        public FrameGrabber() {
            setTrackRender(trackRender);
        }

        public void setFrameCount(int count) {
            if (count <= 0) return;
            frameCount = count;
            // Clearing explicit times lets onPlayPrepare compute the evenly spaced ones.
            frameTimes2.clear();
        }

        public void setTimes(List<Long> list) {
            if (list == null || list.size() <= 0) return;
            frameCount = 0;
            frameTimes2.clear();
            for (Long l : list) {
                // Reading stops at the first null, negative or repeated value, so only the entries
                // before it are kept.
                if (l == null || l < 0 || frameTimes2.contains(l)) break;
                frameTimes2.add(l);
            }
            // Sorted so the queue is consumed in ascending time order, whatever the input order.
            Collections.sort(frameTimes2);
        }

        public void seekTo2(long time) {
            if (time < 0) return;
            // A single explicit time replaces the queue and disables the frame count.
            frameCount = 0;
            frameTimes2.clear();
            frameTimes2.add(time);
        }

        public void setHeight(int height) {
            if (height <= 0) return;
            this.height = height;
        }

        public void setWidth(int width) {
            if (width <= 0) return;
            this.width = width;
        }

        public void addCallback(FrameCallback callback) {
            ListUtils.addIfAbsent(callbacks, callback);
        }

        public void removeCallback(FrameCallback callback) {
            ListUtils.removeItem(callbacks, callback);
        }

        public void addListener(GlVideoRender render) {
            trackRender.attach(render);
        }

        public void removeListener(GlVideoRender render) {
            trackRender.removeTrack(render);
        }

        /**
         * Reads the current width, height and frame count, so size changes made after this do not
         * affect the running reader.
         */
        @Override
        protected void onPlayPrepare() {
            super.onPlayPrepare();
            // 宽高变化
            trackRender.setWidth(width);
            trackRender.isUnknownType(height);
            // 计算时间戳
            frameIndex = 0;
            long duration = ((VideoTrackRender) getTrackRender()).getName();
            // Example: duration 10000 and frame count 5 give 0, 2000, 4000, 6000 and 8000. The
            // step is integer-divided first, so the last time falls one step before the end.
            // Without a known duration the existing times are kept.
            if (frameCount > 0 && duration > 0) {
                frameTimes2.clear();
                for (int i = 0; i < frameCount; i++) {
                    frameTimes2.add(duration / frameCount * i);
                }
            }
            // 创建 ImageReader
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
            // 绑定 Surface
            bindSurface(imageReader.getSurface())
                    .setSurfaceSize(width, height);
        }

        @Override
        protected void onFrameProcess(long frameTime, Timestamped frameData) {
            renderFrame(frameTime, (Surface2) frameData);
        }

        @Override
        protected void renderFrame(long time, Surface2 surface) {
            // With no pending times, nothing is drawn or read back.
            if (frameTimes2.isEmpty()) {
                // 不渲染
                return;
            }
            super.renderFrame(time, surface);
            if (frameTimes2.size() > 0) {
                // 获取数据
                Image image = imageReader.acquireNextImage();
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                // 获取第一个平面
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int pixelStride = plane.getPixelStride(); // 每个像素字节数（RGBA=4）
                int rowStride = plane.getRowStride(); // 每行字节数

                // 1. 创建足够大的 Bitmap
                Bitmap bitmap = Bitmap.createBitmap(rowStride / pixelStride, imageHeight, Bitmap.Config.ARGB_8888);
                // 2. 从 Buffer 复制数据
                bitmap.copyPixelsFromBuffer(buffer);
                // 3. 裁剪回 width*height（去掉填充部分）
                if (rowStride / pixelStride > imageWidth) {
                    // Every callback then receives this same Bitmap instance.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
                }
                // 回调 bitmap
                for (FrameCallback callback : callbacks)
                    callback.onFrame(frameIndex, time, bitmap);
                // 释放
                image.close();
            }
            Log.i(TAG, " next pts seek: create bitmap consume: " + surface.getTimestamp() / 1000 + " listTime: " + Arrays.toString(frameTimes2.toArray()));
        }

        @Override
        protected void onPlayStart() {
            super.onPlayStart();
        }

        @Override
        protected void onPlayStop() {
            super.onPlayStop();
            // The surface is unbound before the reader that owns it is closed; the reader stays
            // null until the next prepare.
            unbindSurface(imageReader.getSurface());
            // 释放资源
            imageReader.close();
            imageReader = null;
            frameIndex = 0;
        }

        @Override
        protected void onPlayEnd() {
            super.onPlayEnd();
            // The grabber stops itself when playback ends.
            stop();
        }

        @Override
        protected long onNextPresentationTime(long frameTime) {
            // The player's frame time is ignored; the next time comes only from the queue.
            return updateDisplaySize();
        }

        private long updateDisplaySize() {
            // The index advances even when the queue is empty and -1 is returned.
            frameIndex++;
            if (frameTimes2.isEmpty()) return -1;
            long offset = frameTimes2.removeFirst();
            // 判断是否超过时长
            long duration = ((VideoTrackRender) getTrackRender()).getName();
            // A queued time that is negative or beyond the duration gives -1 and has still been
            // removed from the queue.
            if (offset < 0 || offset > duration) {
                return -1;
            }
            return offset;
        }

    }

}
