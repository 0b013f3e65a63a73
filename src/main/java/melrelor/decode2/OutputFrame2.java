/*
 * Pooled holder for one codec sample. obtain takes a frame from a static queue and gives it a
 * direct buffer from BufferPool, and copyFrom copies a MediaCodec buffer window and its info into
 * it. recycle returns the buffer to BufferPool and the frame to the queue.
 */
package melrelor.decode2;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.image.MediaLog;

public class OutputFrame2 extends TimedResource {

  public static final int FLAG_KEY_FRAME = 1;
  public static final int FLAG_CODEC_CONFIG = 2;

  private static final Queue<OutputFrame2> pool = new ConcurrentLinkedQueue<>();
  private static AtomicInteger createdCount = new AtomicInteger();

  private int index;
  private ByteBuffer buffer;
  private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

  private OutputFrame2() {
  }

  /**
   * The destination needs room for bufferInfo.offset plus fromInfo.size bytes, or setting its
   * limit throws. Afterwards both buffers sit on their data window, the source back at
   * fromInfo.offset.
   */
  public void copyFrom(ByteBuffer fromBuffer, MediaCodec.BufferInfo fromInfo) {
    ((Buffer) fromBuffer).position(fromInfo.offset);
    //为了其他人没用在call前把limit重设到offset
    ((Buffer) fromBuffer).limit(fromInfo.offset + fromInfo.size);
    //为了保存之前的位置信息以便于对外部再次使用
    ((Buffer) fromBuffer).mark();

    ((Buffer) buffer).position(bufferInfo.offset);
    ((Buffer) buffer).limit(bufferInfo.offset + fromInfo.size);
    buffer.put(fromBuffer);

    ((Buffer) buffer).position(bufferInfo.offset);
    ((Buffer) buffer).limit(bufferInfo.offset + fromInfo.size);

    ((Buffer) fromBuffer).reset();
    bufferInfo.presentationTimeUs = fromInfo.presentationTimeUs;
    bufferInfo.size = fromInfo.size;
    bufferInfo.flags = fromInfo.flags;
    setMicros(fromInfo.presentationTimeUs);
  }

  public MediaCodec.BufferInfo getBufferInfo() {
    return bufferInfo;
  }

  public ByteBuffer getBuffer() {
    return buffer;
  }

  public static OutputFrame2 obtain(int mustCapacity) {
    OutputFrame2 frame = pool.poll();
    if (frame == null) {
      frame = new OutputFrame2();
      createdCount.incrementAndGet();
      if (createdCount.get() > 50) {
        MediaLog.debug("OUTPUT_FRAME_CACHE_COUNT:" + createdCount.get());
      }
    }

    // Cleared first because a recycled frame rejects the time setters.
    frame.setRecycled(false);
    frame.buffer = BufferPool.obtainDirect(mustCapacity);
    // Holds the requested capacity until copyFrom stores the real sample size.
    frame.bufferInfo.size = mustCapacity;

    return frame;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  void reset3() {
    super.reset3();
    BufferPool.recycle(buffer);
    buffer = null;
    bufferInfo.presentationTimeUs = 0;
    bufferInfo.size = 0;
    bufferInfo.flags = 0;
    bufferInfo.offset = 0;
    index = 0;
    // Reached from recycle; the queued frame has no buffer until obtain assigns one.
    pool.offer(this);
  }
}
