/*
 * Keeps static, capacity-sorted free lists of heap and direct ByteBuffers for reuse. A buffer
 * comes from obtainHeap or obtainDirect and goes back through recycle, which zero-fills its whole
 * capacity first. Every method is synchronized on the class, so the lists and the shared zero
 * buffer are touched under one lock.
 */
package melrelor.decode2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.image.MediaLog;

/** thread safe */
public class BufferPool {

  //为了达到0帧的目的，在内存池中保存空的ByteBuffer来覆盖之前的数据。这里第一次创建0长度的来占位
  private static ByteBuffer emptyDirectBuffer = ByteBuffer
      .allocateDirect(0)
      .order(ByteOrder.nativeOrder());

  /**
   * Keeping the lists in ascending capacity order lets the obtain methods take the first
   * large-enough buffer, which is the smallest fit.
   */
  private static Comparator<ByteBuffer> capacityOrder = (o1, o2) ->
      o1.capacity() - o2.capacity();

  private static List<ByteBuffer> heapPool = new ArrayList<>();
  private static List<ByteBuffer> directPool = new ArrayList<>();
  private static AtomicInteger heapCount = new AtomicInteger();
  private static AtomicInteger directCount = new AtomicInteger();

  private BufferPool() {
  }

  public synchronized static ByteBuffer obtainHeap(int mustCapacity) {
    ByteBuffer result = null;

    for (ByteBuffer pooled : heapPool) {
      // With pooled capacities 100, 400 and 1000, a request for 300 returns the 400 buffer with
      // its limit cut to 300.
      if (pooled.capacity() >= mustCapacity) {
        result = pooled;
        break;
      }
    }

    if (result == null) {
      // Counts buffers created, not buffers in use; it only feeds the debug log above 50 and is
      // reset by clearPools.
      heapCount.incrementAndGet();
      if (heapCount.get() > 50) {
        MediaLog.debug("HEAP_BUFFER_CACHE_COUNT:" + heapCount.get());
      }

      result = ByteBuffer.allocate(mustCapacity);
    } else {
      heapPool.remove(result);
      //需要重设limit,因为是用capacity作为limit来回收的
      ((Buffer) result).limit(mustCapacity);
    }
    return result;
  }

  public synchronized static ByteBuffer obtainDirect(int mustCapacity) {

    ByteBuffer result = null;
    for (ByteBuffer pooled : directPool) {
      if (pooled.capacity() >= mustCapacity) {
        result = pooled;
        break;
      }
    }

    if (result == null) {
      directCount.incrementAndGet();
      if (directCount.get() > 50) {
        MediaLog.debug("DIRECT_BUFFER_CACHE_COUNT:" + directCount.get());
      }

      result = ByteBuffer.allocateDirect(mustCapacity).order(ByteOrder.nativeOrder());
    } else {
      directPool.remove(result);
      //需要重设limit,因为是用capacity作为limit来回收的
      ((Buffer) result).limit(mustCapacity);
    }

    return result;
  }

  /**
   * Null is ignored. clear puts the limit back at capacity, so zeroFill wipes the whole buffer,
   * and its mark and reset leave position at 0.
   */
  public synchronized static void recycle(ByteBuffer byteBuffer) {
    if (byteBuffer == null) {
      return;
    }

    if (byteBuffer.isDirect()) {
      directPool.add(byteBuffer);
      Collections.sort(directPool, capacityOrder);
    } else {
      heapPool.add(byteBuffer);
      Collections.sort(heapPool, capacityOrder);
    }

    ((Buffer) byteBuffer).clear();

    //覆盖之前的数据
    zeroFill(byteBuffer);
  }

  public synchronized static void zeroFill(ByteBuffer byteBuffer) {
    if (byteBuffer == null) {
      return;
    }

    //避免每次重新生成同样大小的emptyBuffer
    if (emptyDirectBuffer.capacity() < byteBuffer.remaining()) {
      // Grown to twice the need, so 1000 remaining on an empty source allocates 2000 and slightly
      // larger later buffers reuse it.
      emptyDirectBuffer = ByteBuffer.allocateDirect(byteBuffer.remaining() * 2);
    }

    //重设emptyBuffer位置
    ((Buffer) emptyDirectBuffer).position(0);
    ((Buffer) emptyDirectBuffer).limit(byteBuffer.remaining());

    //替换数据
    ((Buffer) byteBuffer).mark();
    // Copies exactly remaining zero bytes; mark and reset return the target's position to where it
    // was.
    byteBuffer.put(emptyDirectBuffer);
    ((Buffer) byteBuffer).reset();
  }

  public synchronized static void clearPools() {
    heapPool.clear();
    directPool.clear();
    heapCount.set(0);
    directCount.set(0);
    emptyDirectBuffer = ByteBuffer
        .allocateDirect(0)
        .order(ByteOrder.nativeOrder());
  }
}
