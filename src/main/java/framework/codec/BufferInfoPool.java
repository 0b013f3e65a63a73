/*
 * Recycles MediaCodec.BufferInfo objects through a thread-safe queue and hands out a fresh one
 * when the pool is empty.
 */
package framework.codec;

import android.media.MediaCodec;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BufferInfoPool {

    private Queue<MediaCodec.BufferInfo> infos;

    public BufferInfoPool() {
        infos = new ConcurrentLinkedQueue<>();
    }

    public MediaCodec.BufferInfo obtain() {
        MediaCodec.BufferInfo info = infos.poll();
        if (info == null) {
            info = new MediaCodec.BufferInfo();
        }
        return info;
    }

    /**
     * Fields are zeroed before pooling, so an obtained info never carries old values. A null
     * argument is ignored.
     */
    public void recycle(MediaCodec.BufferInfo info) {
        if (info == null) return;
        info.offset = 0;
        info.presentationTimeUs = 0;
        info.size = 0;
        info.flags = 0;
        infos.offer(info);
    }

    public void clear() {
        infos.clear();
    }

    /**
     * Copies all four fields and does nothing if either side is null.
     */
    public void copyInto(MediaCodec.BufferInfo src, MediaCodec.BufferInfo dest) {
        if (src == null || dest == null) return;
        dest.flags = src.flags;
        dest.size = src.size;
        dest.presentationTimeUs = src.presentationTimeUs;
        dest.offset = src.offset;
    }
}
