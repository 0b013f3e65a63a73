/*
 * Extracts thumbnail bitmaps from one or more video files by driving a player over a timeline of
 * chosen times. Each data source becomes a VideoGlRender track added to an overlay video render
 * inside the inner ThumbnailPlayer. On prepare the player sizes the render, picks the times
 * (spread evenly or given explicitly) and routes output to an ImageReader surface. Each request
 * for the next presentation time takes one queued time, and each delivered frame is copied from
 * the reader into a Bitmap for every callback. Reaching the end stops the player.
 */
package framework.thumbnail;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.v2.player.VideoPlayer;

import framework.frame.Quad;
import framework.frame.Timestamped;
import framework.render2.OverlayVideoRender;
import framework.render2.VideoEncodeRender;
import framework.render2.VideoGlRender;
import framework.render2.VideoTrackRender;
import framework.source.PathImageSource;
import framework.util2.ListUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoThumbnailExtractor implements ThumbnailSource {

  private static final String TAG = "WDVideoThumbnail";

  private ThumbnailPlayer player = new ThumbnailPlayer();

  @Override
  public void setFrameCount(int frameCount) {
    player.setFrameCount(frameCount);
  }

  @Override
  public void setHeight(int height) {
    player.setHeight(height);
  }

  @Override
  public void setWidth(int width) {
    player.setWidth(width);
  }

  @Override
  public void addFrameCallback(FrameCallback frameCallback) {
    player.addFrameCallback(frameCallback);
  }

  @Override
  public void removeFrameCallback(FrameCallback frameCallback) {
    player.removeFrameCallback(frameCallback);
  }

  @Override
  public void setTimestamps(List<Long> timestamps) {
    player.setTimestamps(timestamps);
  }

  @Override
  public void setTimestamp(long timestamp) {
    player.setTimestamp(timestamp);
  }

  @Override
  public void setDataSource(String dataSource) {
    // Each call adds one more track rather than replacing earlier sources.
    VideoGlRender render = new VideoGlRender();
    PathImageSource info = new PathImageSource(dataSource);
    render.setInfo(info);
    player.addTrackListener(render);
  }

  @Override
  public void setDataSources(List<String> dataSources) {
    for (String source : dataSources) {
      VideoGlRender render = new VideoGlRender();
      PathImageSource info = new PathImageSource(source);
      render.setInfo(info);
      player.addTrackListener(render);
    }
  }

  @Override
  public void removeTrackListener(VideoEncodeRender trackListener) {
    player.removeTrackListener(trackListener);
  }

  @Override
  public void start() {
    player.prepare();
    player.start();
  }

  @Override
  public void release() {
    player.stop();
    player.release();
  }

  class ThumbnailPlayer extends VideoPlayer {

    private ImageReader imageReader;

    private List<FrameCallback> frameCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Defaults: five evenly spread frames at 100 by 100 pixels.
     */
    private int frameCount = 5;
    private int width = 100;
    private int height = 100;

    /**
     * Queued capture times, consumed front first by nextPendingTime; while frameCount is above 0
     * they are regenerated at prepare.
     */
    private LinkedList<Long> timestamps = new LinkedList<>();
    private int frameIndex = 0;

    private List<Long> pendingTimes = new ArrayList<>();

    private VideoTrackRender trackRender = new OverlayVideoRender();

    private volatile boolean running = false;

    public ThumbnailPlayer() {
      setTrackRender(trackRender);
    }

    public void setFrameCount(int frameCount) {
      // Clearing explicit times switches back to evenly spread frames.
      if (frameCount <= 0) {
        return;
      }
      this.frameCount = frameCount;
      timestamps.clear();
    }

    public void setTimestamps(List<Long> timestamps) {
      if (timestamps == null || timestamps.size() <= 0) {
        return;
      }
      // frameCount 0 keeps onPlayPrepare from overwriting the explicit times. Reading stops at the
      // first null, negative or repeated value and keeps only the entries before it, which are
      // then sorted ascending.
      frameCount = 0;
      this.timestamps.clear();
      for (Long timestamp : timestamps) {
        if (timestamp == null || timestamp < 0 || this.timestamps.contains(timestamp)) {
          break;
        }
        this.timestamps.add(timestamp);
      }
      Collections.sort(this.timestamps);
    }

    public void setTimestamp(long timestamp) {
      if (timestamp < 0) {
        return;
      }
      frameCount = 0;
      this.timestamps.clear();
      this.timestamps.add(timestamp);
    }

    public void setHeight(int height) {
      if (height <= 0) {
        return;
      }
      this.height = height;
    }

    public void setWidth(int width) {
      if (width <= 0) {
        return;
      }
      this.width = width;
    }

    public void addFrameCallback(FrameCallback frameCallback) {
      ListUtils.add(frameCallbacks, frameCallback);
    }

    public void removeFrameCallback(FrameCallback frameCallback) {
      ListUtils.remove(frameCallbacks, frameCallback);
    }

    public void addTrackListener(VideoEncodeRender trackListener) {
      trackRender.addTrack(trackListener);
    }

    public void removeTrackListener(VideoEncodeRender trackListener) {
      trackRender.removeTrack(trackListener);
    }

    @Override
    protected void onPlayPrepare() {
      super.onPlayPrepare();
      trackRender.setWidth(width);
      trackRender.setHeight(height);
      frameIndex = 0;
      long duration = ((VideoTrackRender) getTrackRender()).getDuration();

      // spread the requested number of frames evenly over the duration
      if (frameCount > 0 && duration > 0) {
        timestamps.clear();
        for (int i = 0; i < frameCount; i++) {
          // Integer division: a 10000000 duration with 4 frames gives 0, 2500000, 5000000 and
          // 7500000, so the last frame lands before the end.
          timestamps.add((duration / frameCount) * i);
        }
      }

      // The reader holds a single image at the requested size, so each acquired image must be
      // closed before the next one can be acquired.
      imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
      Surface mSurface = imageReader.getSurface();

      createRenderSurface(mSurface).setSize(width, height);
    }


    @Override
    protected void onFrameProcess(long pts, Timestamped video) {
      deliverFrame(pts, (Quad) video);
    }

    @Override
    protected void deliverFrame(long pts, Quad video) {
      if (timestamps.isEmpty()) {
        return;
      }
      super.deliverFrame(pts, video);
      if (timestamps.size() > 0) {

        // The image is taken only after super.deliverFrame has returned.
        Image image = imageReader.acquireNextImage();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        int pixelStride = image.getPlanes()[0].getPixelStride();
        int rowStride = image.getPlanes()[0].getRowStride();
        // Example: width 100, pixelStride 4 and rowStride 448 give 112 - 100 = 12 padding pixels,
        // so the bitmap is built 112 wide and then cropped to 100.
        int rowPadding = rowStride / pixelStride - imageWidth;


        Bitmap bm = Bitmap
            .createBitmap(imageWidth + rowPadding, imageHeight, Bitmap.Config.ARGB_8888);
        bm.copyPixelsFromBuffer(buffer);

        // crop away the row padding
        if (rowPadding > 0) {
          bm = Bitmap.createBitmap(bm, 0, 0, imageWidth, imageHeight);
        }

        // Every callback receives the same Bitmap instance, and the image is closed only after all
        // callbacks return.
        for (FrameCallback frameCallback : frameCallbacks) {
          frameCallback.onFrameAvailable(frameIndex, pts, bm);
        }
        image.close();
      }
      Log.i(TAG,
          " next pts seek: create bitmap consume: " + video.getTimestamp() / 1000 + " listTime: "
              + Arrays.toString(timestamps.toArray()));
    }


    @Override
    protected void onPlayStart() {
      super.onPlayStart();
    }

    @Override
    protected void onPlayStop() {
      super.onPlayStop();
      // The reader is closed and cleared so the next onPlayPrepare builds one at the current size,
      // and frameIndex restarts.
      Surface mSurface = imageReader.getSurface();
      attachSurface(mSurface);
      imageReader.close();
      imageReader = null;
      frameIndex = 0;
    }

    @Override
    protected void onPlayEnd() {
      super.onPlayEnd();
      stop();
    }

    @Override
    protected long onNextPresentationTime(long pts) {
      // The next time comes only from the queued list, whatever pts is passed in.
      return nextPendingTime();
    }

    private long nextPendingTime() {
      // frameIndex advances on every request, also when no time is left, and it is the index given
      // to callbacks.
      frameIndex++;
      if (timestamps.isEmpty()) {
        return -1L;
      }
      long pendingPts = timestamps.removeFirst();
      long duration = ((VideoTrackRender) getTrackRender()).getDuration();
      // A time beyond the duration is still consumed and answered with -1, as is an empty queue.
      if (pendingPts >= 0 && pendingPts <= duration) {
        return pendingPts;
      }
      return -1L;
    }
  }
}
